package com.alnolix.service.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface definition of a callback that is invoked when a transaction is completed.
 */
public interface OnTransactionResultListener extends IInterface {

    /**
     * Invoked when the transaction is completed.
     *
     * @param resultCode  0 when the transaction succeeded
     * @param paymentData The data of the transaction; may be null
     */
    void onComplete(int resultCode, PaymentData paymentData) throws RemoteException;

    /**
     * Default implementation for OnTransactionResultListener.
     * Methods do not do anything and return default values.
     */
    class Default implements OnTransactionResultListener {

        @Override
        public void onComplete(int resultCode, PaymentData paymentData) throws RemoteException {
            // do nothing
        }

        @Override
        public IBinder asBinder() {
            // Because this returns null, a Default given to addOnTransactionResultListener through
            // a proxy is registered as a null listener.
            return null;
        }
    }

    /**
     * Abstract stub implementation of {@link OnTransactionResultListener}.
     * <p>
     * The default implementation of {@link Binder#onTransact(int, Parcel, Parcel, int)} which dispatches calls for proxy
     * objects of this interface is provided.
     *
     * @see Binder#onTransact(int, Parcel, Parcel, int)
     */
    abstract class Stub extends Binder implements OnTransactionResultListener {
        /**
         * Must match the token the peer's proxy writes, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.alnolix.service.payment.OnTransactionResultListener";
        /**
         * Flag which dispatch calls to {@link #onComplete(int, PaymentData)}.
         */
        static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Convert {@link android.os.IBinder} object to {@link OnTransactionResultListener} if needed and so get
         * interface to perform transaction.
         * <p>
         * At first this method try to use {@link android.os.IBinder#queryLocalInterface(String)}
         * to verify that we not already in the same process of the server object.
         * If this binder object is in the same process it will be returned directly.
         * Otherwise this method try to wrap in a proxy object using {@link Proxy}.
         *
         * @param service The object to be converted
         *
         * @return The {@link OnTransactionResultListener} to perform transaction
         *
         * @see IBinder#queryLocalInterface(String)
         * @see IInterface
         */
        public static OnTransactionResultListener asInterface(IBinder service) {
            if (service == null) {
                return null;
            }

            // Returns the local object only for a binder in this process. A remote binder gets a
            // Proxy.
            IInterface queryLocalInterface = service.queryLocalInterface(DESCRIPTOR);

            if (queryLocalInterface != null &&
                queryLocalInterface instanceof OnTransactionResultListener) {
                return (OnTransactionResultListener) queryLocalInterface;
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
            // Lets queryLocalInterface return this instance, so in-process calls skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so a proxy sends this object and the service can call
            // back through it.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onComplete:
                    // enforce right interface call
                    data.enforceInterface(DESCRIPTOR);
                    // args
                    int resultCode = data.readInt();
                    PaymentData paymentData;
                    // A marker of 0 means the caller passed null. Otherwise a PaymentData follows.
                    if (0 != data.readInt()) {
                        paymentData = PaymentData.CREATOR.createFromParcel(data);
                    } else {
                        paymentData = null;
                    }
                    // method call
                    onComplete(resultCode, paymentData);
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
        private static class Proxy implements OnTransactionResultListener {

            private IBinder mRemote;
            /**
             * This is one fallback per process, shared by every OnTransactionResultListener proxy.
             */
            public static OnTransactionResultListener sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * With flags 0, the payment application blocks until the listener's process has run
             * onComplete and replied.
             */
            @Override
            public void onComplete(int resultCode, PaymentData paymentData) throws RemoteException {
                // marshalling
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // method call
                try {
                    // general data transaction on binder object
                    data.writeInterfaceToken(DESCRIPTOR);
                    // args
                    data.writeInt(resultCode);
                    if (paymentData != null) {
                        // Marker 1 tells the stub that a PaymentData follows.
                        data.writeInt(1);
                        paymentData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // remote call
                    boolean status = mRemote.transact(TRANSACTION_onComplete, data, reply, 0);
                    // get default implementation if transaction not succeed
                    if (!status && Stub.getDefaultImpl() != null) {
                        // transact returned false, so the remote lacks this code. The default
                        // implementation receives the same arguments, and the reply is not read.
                        Stub.getDefaultImpl().onComplete(resultCode, paymentData);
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
        }

        /**
         * Returns true only when impl is stored. A null impl, or any call after one was stored,
         * returns false.
         */
        public static boolean setDefaultImpl(OnTransactionResultListener impl) {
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

        public static OnTransactionResultListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

}
