/*
 * A hand-written binder interface with a single call. Stub is the receiving side: it unpacks a
 * transaction and runs writeToFile. Proxy is the calling side: it packs a call into a transaction.
 * Both sides use the same descriptor and the same order: interface token, path, value.
 */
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
    void writeToFile(String path, String value) throws RemoteException;

    public static abstract class Stub extends Binder implements ILovdreamDevice {
        private static final String DESCRIPTOR = "com.lovdream.ILovdreamDevice";
        /**
         * Code 1 equals IBinder.FIRST_CALL_TRANSACTION; both sides must use the same code.
         */
        static final int TRANSACTION_writeToFile = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_writeToFile) {
                // Checks the token that Proxy writes with writeInterfaceToken; a parcel with
                // another descriptor is rejected.
                data.enforceInterface(DESCRIPTOR);
                // Reads path, then value, in the order Proxy writes them.
                writeToFile(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements ILovdreamDevice {
            /**
             * No constructor sets this, so it must be assigned before writeToFile is called.
             */
            public IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void writeToFile(String path, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    data.writeString(value);
                    mRemote.transact(TRANSACTION_writeToFile, data, reply, 0);
                    // Rethrows here any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool, also when the transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
