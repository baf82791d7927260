package com.alnolix.android.device.printer.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface definition of printer service.
 * This interface expose the printer on an AIDL-based manner.
 */
public interface Printer extends IInterface {

    /**
     * The status code of the printer, as the service reports it. If transact returns false, it
     * comes from the default implementation instead.
     */
    int getStatus() throws RemoteException;

    /**
     * Default implementation for Printer. Methods do not do any
     * computing and return default values.
     */
    class Default implements Printer {

        @Override
        public int getStatus() throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Abstract stub implementation of {@link Printer}.
     * <p>
     * The default implementation of {@link Binder#onTransact(int, Parcel, Parcel, int)} which dispatches calls for proxy
     * objects of this interface is provided.
     *
     * @see Binder#onTransact(int, Parcel, Parcel, int)
     */
    abstract class Stub extends Binder implements Printer {
        /**
         * Must match the peer exactly. It is the token checked by enforceInterface and the key
         * used by queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.alnolix.android.device.printer.api.Printer";
        /**
         * Flag which dispatch calls to {@link #getStatus()}.
         */
        static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Convert {@link android.os.IBinder} object to {@link Printer} if needed and so get
         * interface to perform transaction.
         * <p>
         * At first this method try to use {@link android.os.IBinder#queryLocalInterface(String)}
         * to verify that we not already in the same process of the server object.
         * If this binder object is in the same process it will be returned directly.
         * Otherwise this method try to wrap in a proxy object using {@link Proxy}.
         *
         * @param service The object to be converted
         *
         * @return The {@link Printer} to perform transaction
         *
         * @see IBinder#queryLocalInterface(String)
         * @see IInterface
         */
        public static Printer asInterface(IBinder service) {
            if (service == null) {
                return null;
            }

            IInterface queryLocalInterface = service.queryLocalInterface(DESCRIPTOR);

            if (queryLocalInterface != null &&
                queryLocalInterface instanceof Printer) {
                return (Printer) queryLocalInterface;
            } else {
                return new Proxy(service);
            }
        }

        /**
         * Constructs a new {@link Stub} with redirected interface context.
         * <p>
         * Attach the current instance as the target for the given interface
         * descriptor.
         * <p>
         * When we received the {@link #DESCRIPTOR} the corresponding calls is dispatch to the current instance.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getStatus:
                    // enforce right interface call
                    data.enforceInterface(DESCRIPTOR);
                    // method call
                    int status = getStatus();
                    // no more args
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Private proxy responsible to communicate with the server using IPC mechanisms offered by android.
         * With the {@link Parcel} we can marshall and unmarshall the data to send on the available
         * {@link IBinder#transact(int, Parcel, Parcel, int)} method.
         */
        private static class Proxy implements Printer {

            private IBinder mRemote;
            /**
             * This is one fallback per process, shared by every Printer proxy.
             */
            public static Printer sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getStatus() throws RemoteException {
                // marshalling
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int status;
                // method call
                try {
                    // general data transaction on binder object
                    data.writeInterfaceToken(DESCRIPTOR);
                    // remote call
                    boolean transacted = mRemote.transact(TRANSACTION_getStatus, data, reply, 0);
                    // get default implementation if transaction not succeed
                    if (!transacted && Stub.getDefaultImpl() != null) {
                        status = Stub.getDefaultImpl().getStatus();
                    } else {
                        // rethrow any exception raised by the server
                        reply.readException();
                        // get return value from a call
                        status = reply.readInt();
                    }
                } finally {
                    // recycle resources
                    reply.recycle();
                    data.recycle();
                }
                return status;
            }
        }

        /**
         * Returns true only when impl is stored. A null impl, or any call after one was stored,
         * returns false.
         */
        public static boolean setDefaultImpl(Printer impl) {
            // only the first non-null implementation is kept
            if (Proxy.sDefaultImpl != null) {
                return false;
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static Printer getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

}
