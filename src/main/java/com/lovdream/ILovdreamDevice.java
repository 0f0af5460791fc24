package com.lovdream;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the "lovd_device" service, which writes string values to device nodes.
 */
public interface ILovdreamDevice extends IInterface {
    void writeToFile(String str, String str2) throws RemoteException;

    public static abstract class Stub extends Binder implements ILovdreamDevice {
        private static final String DESCRIPTOR = "com.lovdream.ILovdreamDevice";
        static final int TRANSACTION_writeToFile = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == TRANSACTION_writeToFile) {
                parcel.enforceInterface(DESCRIPTOR);
                writeToFile(parcel.readString(), parcel.readString());
                parcel2.writeNoException();
                return true;
            }
            return super.onTransact(i, parcel, parcel2, i2);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements ILovdreamDevice {
            public IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void writeToFile(String str, String str2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    mRemote.transact(TRANSACTION_writeToFile, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
