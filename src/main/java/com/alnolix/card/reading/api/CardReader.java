package com.alnolix.card.reading.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface definition of card reading service.
 * This interface expose card reading services on an AIDL-based manner.
 */
public interface CardReader extends IInterface {

    /**
     * The result is delivered through the listener, not returned. A null listener reaches the
     * service as null, because the proxy sends a null binder for it.
     */
    void readCard(CardReadParameters parameters, OnCardReadResultListener listener) throws RemoteException;

    /**
     * Default implementation for CardReader.
     * Methods do not do anything and return default values.
     */
    class Default implements CardReader {

        @Override
        public void readCard(CardReadParameters parameters, OnCardReadResultListener listener)
                throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Abstract stub implementation of interface definition of {@link CardReader}.
     * <p>
     * The default implementation of {@link Binder#onTransact(int, Parcel, Parcel, int)} which dispatches calls for proxy
     * objects of this interface is provided.
     *
     * @see Binder#onTransact(int, Parcel, Parcel, int)
     */
    abstract class Stub extends Binder implements CardReader {
        /**
         * Both sides must use this exact string. The proxy writes it as the interface token, the
         * stub's enforceInterface rejects a call whose token differs, and queryLocalInterface
         * looks the object up under it.
         */
        private static final String DESCRIPTOR = "com.alnolix.card.reading.api.CardReader";
        /**
         * Flag which dispatch calls to {@link #readCard(CardReadParameters, OnCardReadResultListener)}.
         */
        static final int TRANSACTION_readCard = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Convert {@link android.os.IBinder} object to {@link CardReader} if needed and so get
         * interface to perform transaction.
         * <p>
         * At first this method try to use {@link android.os.IBinder#queryLocalInterface(String)}
         * to verify that we not already in the same process of the server object.
         * If this binder object is in the same process it will be returned directly.
         * Otherwise this method try to wrap in a proxy object using {@link Proxy}.
         *
         * @param service The object to be converted
         * @return The {@link CardReader} to perform transaction
         * @see IBinder#queryLocalInterface(String)
         * @see IInterface
         */
        public static CardReader asInterface(IBinder service) {
            if (service == null) {
                return null;
            }

            // This returns the object attached under DESCRIPTOR only when the binder lives in this
            // process. For a binder from another process it returns null, and a Proxy is built
            // instead.
            IInterface queryLocalInterface = service.queryLocalInterface(DESCRIPTOR);

            if (queryLocalInterface != null &&
                queryLocalInterface instanceof CardReader) {
                // avoid to use proxy on local running service
                return (CardReader) queryLocalInterface;
            } else {
                // use proxy for remote running service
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
            // Registers this instance so that queryLocalInterface(DESCRIPTOR) finds it. Without
            // this, callers in the same process would get a Proxy and every call would be
            // parceled.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // The reads below must mirror the proxy's writes in the same order: token,
                // null-marker int, the parameters only if the marker is non-zero, then the
                // listener binder.
                case TRANSACTION_readCard:
                    // enforce right interface call
                    data.enforceInterface(DESCRIPTOR);
                    // args
                    CardReadParameters parameters;
                    // A marker of 0 means the caller passed null parameters. Any other value means
                    // a parceled CardReadParameters follows.
                    if (0 != data.readInt()) {
                        parameters = CardReadParameters.CREATOR.createFromParcel(data);
                    } else {
                        parameters = null;
                    }
                    // A null binder yields a null listener. A binder from this process yields the
                    // caller's own listener object.
                    OnCardReadResultListener callback =
                            OnCardReadResultListener.Stub.asInterface(data.readStrongBinder());
                    // method call
                    readCard(parameters, callback);
                    // no return value
                    reply.writeNoException();
                    return true;
                default:
                    // Binder answers false for codes it does not know. The proxy then falls back
                    // to the default implementation, if one is set.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Private proxy responsible to communicate with the server using IPC mechanisms offered by android.
         * With the {@link Parcel} we can marshall and unmarshall the data to send on the available
         * {@link IBinder#transact(int, Parcel, Parcel, int)} method.
         */
        private static class Proxy implements CardReader {

            private IBinder mRemote;
            /**
             * This is one fallback per process, shared by every CardReader proxy. It is set only
             * through Stub.setDefaultImpl.
             */
            public static CardReader sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Retrieve the interface descriptor associated to this proxy.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void readCard(CardReadParameters parameters, OnCardReadResultListener listener)
                    throws RemoteException {
                // marshalling
                Parcel data = Parcel.obtain();
                // A reply parcel is needed because transact is called with flags 0. The caller
                // blocks until the service replies, and the reply carries any exception the
                // service raised.
                Parcel reply = Parcel.obtain();
                // method call
                try {
                    // general data transaction on binder object
                    data.writeInterfaceToken(DESCRIPTOR);
                    // args
                    if (parameters != null) {
                        data.writeInt(1);
                        parameters.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A listener whose asBinder() returns null, such as
                    // OnCardReadResultListener.Default, is sent as null.
                    data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    // remote call
                    boolean status = mRemote.transact(TRANSACTION_readCard, data, reply, 0);
                    // get default implementation if transaction not succeed
                    if (!status && Stub.getDefaultImpl() != null) {
                        // transact returned false, so the remote has no handler for this code. The
                        // same call runs on the default implementation, and the reply is never
                        // read.
                        Stub.getDefaultImpl().readCard(parameters, listener);
                        return;
                    }
                    // rethrow any exception raised by the server
                    reply.readException();
                } finally {
                    // recycle resources
                    reply.recycle();
                    // Both parcels go back to the pool on every path, including a thrown
                    // exception. Neither may be touched after this.
                    data.recycle();
                }
            }
        }

        /**
         * Returns true only when impl is stored. A null impl, or any call after one was stored,
         * returns false and changes nothing.
         */
        public static boolean setDefaultImpl(CardReader impl) {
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

        public static CardReader getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

    }

}
