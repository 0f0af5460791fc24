package com.weldazo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for reading and writing string values through a remote service; every method
 * can throw RemoteException when the call crosses processes.
 */
public interface IMmiDevice extends IInterface {
    String readBackNode(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements IMmiDevice {
        private static final String DESCRIPTOR = "com.weldazo.IMmiDevice";
        /**
         * These codes must match the case labels in onTransact; the Proxy sends them and the Stub
         * dispatches on them.
         */
        static final int TRANSACTION_readBackNode = 1;
        static final int TRANSACTION_readToFile = 2;
        static final int TRANSACTION_writeForBackNode = 3;
        static final int TRANSACTION_writeToFile = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMmiDevice asInterface(IBinder iBinder) {
            // A null binder gives null, so callers must check the result before calling through
            // it.
            if (iBinder == null) {
                return null;
            }

            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A local object that does not implement IMmiDevice is treated like a remote binder
            // and wrapped in a Proxy rather than cast.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IMmiDevice)) {
                return new Proxy(iBinder);
            }

            return (IMmiDevice) queryLocalInterface;
        }

        public static IMmiDevice getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String readToFile;
            switch (i) {
                case 1:
                    // Each case checks the interface token first; a parcel written for another
                    // descriptor makes enforceInterface throw before any argument is read.
                    parcel.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the same order the Proxy writes them, so the order of
                    // writeString calls in the Proxy and readString calls here must stay matched.
                    String readBackNode = readBackNode(parcel.readString());
                    // The no-exception header must come before the result, since the Proxy calls
                    // readException before reading the string.
                    parcel2.writeNoException();
                    parcel2.writeString(readBackNode);
                    return true;
                case 2:
                    parcel.enforceInterface(DESCRIPTOR);
                    readToFile = readToFile(parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeString(readToFile);
                    return true;
                case 3:
                    parcel.enforceInterface(DESCRIPTOR);
                    // The first string read is the first argument; swapping the two readString
                    // calls would swap the arguments.
                    writeForBackNode(parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case 4:
                    parcel.enforceInterface(DESCRIPTOR);
                    writeToFile(parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case 1598968902:
                    // INTERFACE_TRANSACTION: reply with the interface descriptor
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        /**
         * Only one default implementation can ever be installed: a second call throws, and passing
         * null returns false without changing anything.
         */
        public static boolean setDefaultImpl(IMmiDevice iMmiDevice) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iMmiDevice == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iMmiDevice;
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IMmiDevice {
            /**
             * Shared by every Proxy instance; stays null until setDefaultImpl succeeds.
             */
            public static IMmiDevice sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String readBackNode(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(str);
                    // When transact returns false and a default implementation is set, the call
                    // goes to that implementation, so its result may not come from the remote side
                    // at all.
                    if (mRemote.transact(TRANSACTION_readBackNode, obtain, obtain2, 0)
                            || getDefaultImpl() == null) {
                        // readException rethrows any exception the remote side reported before the
                        // reply string is read.
                        obtain2.readException();
                        return obtain2.readString();
                    }
                    return getDefaultImpl().readBackNode(str);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public String readToFile(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(str);
                    if (mRemote.transact(TRANSACTION_readToFile, obtain, obtain2, 0)
                            || getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readString();
                    }
                    return getDefaultImpl().readToFile(str);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void writeForBackNode(String str, String str2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    if (mRemote.transact(TRANSACTION_writeForBackNode, obtain, obtain2, 0) ||
                            getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        getDefaultImpl().writeForBackNode(str, str2);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void writeToFile(String str, String str2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    if (mRemote.transact(TRANSACTION_writeToFile, obtain, obtain2, 0) ||
                            getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        getDefaultImpl().writeToFile(str, str2);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    String readToFile(String str) throws RemoteException;

    void writeForBackNode(String str, String str2) throws RemoteException;

    void writeToFile(String str, String str2) throws RemoteException;

    /**
     * No-op implementation: reads return null, writes do nothing, and asBinder returns null, so it
     * has no binder to pass across processes.
     */
    public static class Default implements IMmiDevice {
        @Override // com.weldazo.IMmiDevice
        public String readBackNode(String str) {
            return null;
        }

        @Override // com.weldazo.IMmiDevice
        public String readToFile(String str) {
            return null;
        }

        @Override // com.weldazo.IMmiDevice
        public void writeForBackNode(String str, String str2) {
        }

        @Override // com.weldazo.IMmiDevice
        public void writeToFile(String str, String str2) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
