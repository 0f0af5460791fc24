/*
 * Defines a Binder interface of four string-based calls, along with the standard plumbing that
 * carries those calls across processes. Stub receives incoming transactions, reads the arguments
 * from the Parcel, calls the abstract methods and writes back a no-exception header plus any
 * result. Proxy does the reverse for a remote binder: it writes the interface token and arguments,
 * calls transact, then reads the reply. asInterface picks between the local Stub and a new Proxy.
 * A process-wide default implementation, set once through setDefaultImpl, serves any call the
 * remote side reports it did not handle. Default is an implementation that does nothing.
 */
package com.weldazo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMmiDevice extends IInterface {
    String readBackNode(String path) throws RemoteException;

    public static abstract class Stub extends Binder implements IMmiDevice {
        private static final String DESCRIPTOR = "com.weldazo.IMmiDevice";
        /**
         * The codes 1 to 4 are the wire contract between Proxy and onTransact, so both sides must
         * use the same number for each method; renumbering only one side routes calls to the wrong
         * method.
         */
        static final int TRANSACTION_readBackNode = 1;
        static final int TRANSACTION_readToFile = 2;
        static final int TRANSACTION_writeForBackNode = 3;
        static final int TRANSACTION_writeToFile = 4;

        /**
         * attachInterface registers this object under the descriptor, so queryLocalInterface in
         * asInterface finds it within the same process and skips the Parcel round trip.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMmiDevice asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // Within the same process this returns the Stub itself, which is used directly;
            // otherwise a Proxy wraps the binder and every call becomes a transaction.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IMmiDevice)) {
                return new Proxy(binder);
            }

            return (IMmiDevice) localInterface;
        }

        public static IMmiDevice getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String result;
            switch (code) {
                case TRANSACTION_readBackNode:
                    // enforceInterface checks the token the Proxy wrote with writeInterfaceToken
                    // and throws on a mismatch, so a caller of a different interface sending the
                    // same code is rejected.
                    data.enforceInterface(DESCRIPTOR);
                    result = readBackNode(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case TRANSACTION_readToFile:
                    data.enforceInterface(DESCRIPTOR);
                    result = readToFile(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case TRANSACTION_writeForBackNode:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order Proxy writes them, path first and then
                    // value; changing the order on one side alone swaps the two.
                    writeForBackNode(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_writeToFile:
                    data.enforceInterface(DESCRIPTOR);
                    writeToFile(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    // Reply with the interface descriptor
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder, which reports them as unhandled; the calling
                    // Proxy then falls back to the default implementation if one is set.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Only the first non-null implementation is stored. A null argument returns false without
         * changing anything, and once a default is set, any later call throws, even one passing
         * null.
         */
        public static boolean setDefaultImpl(IMmiDevice impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IMmiDevice {
            /**
             * Shared by every Proxy in the process and written only through setDefaultImpl.
             */
            public static IMmiDevice sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String readBackNode(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    // transact returns false when the receiver did not handle the code, and only
                    // then, with a default set, is the call served locally. With no default set,
                    // the reply is read anyway. readException rethrows any exception the remote
                    // side wrote ahead of the result.
                    if (mRemote.transact(TRANSACTION_readBackNode, data, reply, 0)
                            || getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return getDefaultImpl().readBackNode(path);
                } finally {
                    // Both Parcels come from a pool through obtain and are recycled in finally, so
                    // they are returned even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String readToFile(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    if (mRemote.transact(TRANSACTION_readToFile, data, reply, 0)
                            || getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return getDefaultImpl().readToFile(path);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void writeForBackNode(String path, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    data.writeString(value);
                    // Same fallback rule as readBackNode, except that no result is read from the
                    // reply.
                    if (mRemote.transact(TRANSACTION_writeForBackNode, data, reply, 0) ||
                            getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().writeForBackNode(path, value);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void writeToFile(String path, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    data.writeString(value);
                    if (mRemote.transact(TRANSACTION_writeToFile, data, reply, 0) ||
                            getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().writeToFile(path, value);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    String readToFile(String path) throws RemoteException;

    void writeForBackNode(String path, String value) throws RemoteException;

    void writeToFile(String path, String value) throws RemoteException;

    /**
     * Every method here does nothing, reads return null, and asBinder returns null, so this object
     * has no binder of its own; it can still be passed to setDefaultImpl as the fallback.
     */
    public static class Default implements IMmiDevice {
        @Override // com.weldazo.IMmiDevice
        public String readBackNode(String path) {
            return null;
        }

        @Override // com.weldazo.IMmiDevice
        public String readToFile(String path) {
            return null;
        }

        @Override // com.weldazo.IMmiDevice
        public void writeForBackNode(String path, String value) {
        }

        @Override // com.weldazo.IMmiDevice
        public void writeToFile(String path, String value) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
