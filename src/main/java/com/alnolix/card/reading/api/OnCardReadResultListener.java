package com.alnolix.card.reading.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface definition of a callback that is invoked when card reading result is completed.
 */
public interface OnCardReadResultListener extends IInterface {

    /**
     * Invoked when card reading result are ready.
     *
     * @param result The reading result
     */
    void onCompleted(CardReadResult result) throws RemoteException;

    /**
     * Invoked when a problem occurred during card reading process.
     *
     * @param errorCode The code of problem that occurs
     */
    void onError(int errorCode) throws RemoteException;

    /**
     * Default implementation for OnCardReadResultListener. Methods do not do
     * any computing and return default values.
     */
    class Default implements OnCardReadResultListener {

        @Override
        public void onCompleted(CardReadResult result) throws RemoteException {
            // do nothing
        }

        @Override
        public void onError(int errorCode) throws RemoteException {
            // do nothing
        }

        @Override
        public IBinder asBinder() {
            // Because this returns null, a Default passed through a CardReader proxy is sent as a
            // null binder. The service then sees a null listener, not a no-op one.
            return null;
        }

    }

    /**
     * Abstract stub implementation of {@link OnCardReadResultListener}.
     * <p>
     * The default implementation of {@link Binder#onTransact(int, Parcel, Parcel, int)} which dispatches calls for proxy
     * objects of this interface is provided.
     *
     * @see Binder#onTransact(int, Parcel, Parcel, int)
     */
    abstract class Stub extends Binder implements OnCardReadResultListener {
        /**
         * Every call is checked against this token by enforceInterface. It must equal the string
         * written by the peer's proxy.
         */
        private static final String DESCRIPTOR = "com.alnolix.card.reading.api.OnCardReadResultListener";
        /**
         * Flag which dispatch calls to {@link #onCompleted(CardReadResult)}.
         */
        static final int TRANSACTION_onCompleted = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Flag which dispatch calls to {@link #onError(int)}.
         * The number part of the value is dictated by the previous transaction index.
         */
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         * Convert {@link android.os.IBinder} object to {@link OnCardReadResultListener} if needed and so get
         * interface to perform transaction.
         * <p>
         * At first this method try to use {@link android.os.IBinder#queryLocalInterface(String)}
         * to verify that we not already in the same process of the server object.
         * If this binder object is in the same process it will be returned directly.
         * Otherwise this method try to wrap in a proxy object using {@link Proxy}.
         *
         * @param service The object to be converted
         *
         * @return The {@link OnCardReadResultListener} to perform transaction
         *
         * @see IBinder#queryLocalInterface(String)
         * @see IInterface
         */
        public static OnCardReadResultListener asInterface(IBinder service) {
            if (service == null) {
                return null;
            }

            IInterface queryLocalInterface = service.queryLocalInterface(DESCRIPTOR);

            if (queryLocalInterface != null &&
                queryLocalInterface instanceof OnCardReadResultListener) {
                // Same process: calls go straight to the object with no parceling. The listener
                // receives the caller's own CardReadResult instance rather than a rebuilt one.
                return (OnCardReadResultListener) queryLocalInterface;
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

        /**
         * Codes are positional: onCompleted is FIRST_CALL_TRANSACTION and onError is
         * FIRST_CALL_TRANSACTION + 1. Both sides must agree, so reordering or inserting a method
         * breaks peers built with the old numbering.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Declared once, outside the switch, because all cases share one scope. Each case
            // assigns its own variable before using it.
            CardReadResult result;
            int errorCode;

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onCompleted:
                    // enforce right interface call
                    data.enforceInterface(DESCRIPTOR);
                    // args
                    if (0 != data.readInt()) {
                        // A marker of 0 means the sender passed null. Otherwise a CardReadResult
                        // follows, as written by its writeToParcel.
                        result = CardReadResult.CREATOR.createFromParcel(data);
                    } else {
                        result = null;
                    }
                    // method call
                    onCompleted(result);
                    // no more args
                    reply.writeNoException();
                    return true;
                // No null marker here. The int is read raw, so any value, including 0 or a
                // negative one, reaches onError unchanged.
                case TRANSACTION_onError:
                    // enforce right interface call
                    data.enforceInterface(DESCRIPTOR);
                    // args
                    errorCode = data.readInt();
                    // method call
                    onError(errorCode);
                    // no more args
                    reply.writeNoException();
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
        private static class Proxy implements OnCardReadResultListener {

            private IBinder mRemote;
            /**
             * This is one fallback per process, shared by every OnCardReadResultListener proxy.
             */
            public static OnCardReadResultListener sDefaultImpl;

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

            /**
             * With flags 0 on transact, the caller blocks until the listener's process has run
             * onCompleted and replied.
             */
            @Override
            public void onCompleted(CardReadResult result) throws RemoteException {
                // marshalling
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // method call
                try {
                    // general data transaction on binder object
                    data.writeInterfaceToken(DESCRIPTOR);
                    // args
                    if (result != null) {
                        // Marker 1 tells the stub that a CardReadResult follows. The stub rebuilds
                        // it with CardReadResult.CREATOR, so the receiver in another process gets
                        // a new object.
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // remote call
                    boolean status = mRemote.transact(TRANSACTION_onCompleted, data, reply, 0);
                    // get default implementation if transaction not succeed
                    if (!status && Stub.getDefaultImpl() != null) {
                        // transact returned false, so the remote has no handler for this code. The
                        // default implementation receives the same result, and the reply is
                        // dropped unread.
                        Stub.getDefaultImpl().onCompleted(result);
                        return;
                    }
                    // rethrow any exception raised by the server
                    reply.readException();
                } finally {
                    // recycle resources
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Only the token and one int are sent. No marker is needed because an int cannot be
             * null.
             */
            @Override
            public void onError(int errorCode) throws RemoteException {
                // marshalling
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // method call
                try {
                    // general data transaction on binder object
                    data.writeInterfaceToken(DESCRIPTOR);
                    // args
                    data.writeInt(errorCode);
                    // remote call
                    boolean status = mRemote.transact(TRANSACTION_onError, data, reply, 0);
                    // get default implementation if transaction not succeed
                    if (!status && Stub.getDefaultImpl() != null) {
                        // Same fallback rule as onCompleted: it is used only when transact returns
                        // false and a default is set.
                        Stub.getDefaultImpl().onError(errorCode);
                        return;
                    }
                    // rethrow any exception raised by the server
                    reply.readException();
                } finally {
                    // recycle resources
                    reply.recycle();
                    // Recycled on every path, including when transact or readException throws.
                    data.recycle();
                }
            }
        }

        /**
         * Returns true only when impl is stored. A null impl, or any call after one was stored,
         * returns false.
         */
        public static boolean setDefaultImpl(
                OnCardReadResultListener impl) {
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

        public static OnCardReadResultListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

}
