package com.alnolix.service.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Interface definition of payment service.
 * This interface expose payment services on an AIDL-based manner.
 */
public interface PaymentService extends IInterface {

    /**
     * May be null. A null list is parceled with a length of -1 and rebuilt as null, while an empty
     * list stays empty.
     */
    List<TidInfo> getTids() throws RemoteException;

    /**
     * The listener is called with the result of every later transaction. A listener whose
     * asBinder() returns null reaches the service as null.
     */
    void addOnTransactionResultListener(OnTransactionResultListener listener) throws RemoteException;

    /**
     * Starts the transaction; the int code comes from the service's reply, and the result reaches
     * the registered listeners.
     */
    int pay(TransactionRequest request) throws RemoteException;

    /**
     * Default implementation for PaymentService. Methods do not do any
     * computing and return default values.
     */
    class Default implements PaymentService {

        @Override
        public List<TidInfo> getTids() throws RemoteException {
            return null;
        }

        @Override
        public void addOnTransactionResultListener(OnTransactionResultListener listener) throws RemoteException {
            // do nothing
        }

        @Override
        public int pay(TransactionRequest request) throws RemoteException {
            // A proxy falling back to this class gets 0 from pay and null from getTids.
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Abstract stub implementation of {@link PaymentService}.
     * <p>
     * The default implementation of {@link Binder#onTransact(int, Parcel, Parcel, int)} which dispatches calls for proxy
     * objects of this interface is provided.
     *
     * @see Binder#onTransact(int, Parcel, Parcel, int)
     */
    abstract class Stub extends Binder implements PaymentService {
        /**
         * Must match the peer exactly. It is the token checked by enforceInterface and the key
         * used by queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.alnolix.service.payment.PaymentService";
        /**
         * Flag which dispatch calls to {@link #getTids()}.
         */
        static final int TRANSACTION_getTids = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Flag which dispatch calls to {@link #addOnTransactionResultListener(OnTransactionResultListener)}.
         */
        static final int TRANSACTION_addOnTransactionResultListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        /**
         * Flag which dispatch calls to {@link #pay(TransactionRequest)}.
         */
        static final int TRANSACTION_pay = IBinder.FIRST_CALL_TRANSACTION + 2;

        /**
         * Convert {@link android.os.IBinder} object to {@link PaymentService} if needed and so get
         * interface to perform transaction.
         * <p>
         * At first this method try to use {@link android.os.IBinder#queryLocalInterface(String)}
         * to verify that we not already in the same process of the server object.
         * If this binder object is in the same process it will be returned directly.
         * Otherwise this method try to wrap in a proxy object using {@link Proxy}.
         *
         * @param service The object to be converted
         *
         * @return The {@link PaymentService} to perform transaction
         *
         * @see IBinder#queryLocalInterface(String)
         * @see IInterface
         */
        public static PaymentService asInterface(IBinder service) {
            if (service == null) {
                return null;
            }

            // Returns the attached object only when the binder lives in this process. Otherwise it
            // returns null and a Proxy is used.
            IInterface queryLocalInterface = service.queryLocalInterface(DESCRIPTOR);

            if (queryLocalInterface != null &&
                queryLocalInterface instanceof PaymentService) {
                return (PaymentService) queryLocalInterface;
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

        /**
         * Codes follow method order from FIRST_CALL_TRANSACTION: getTids +0,
         * addOnTransactionResultListener +1, pay +2. Both ends must share this numbering.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getTids:
                    // enforce right interface call
                    data.enforceInterface(DESCRIPTOR);
                    // method call
                    List<TidInfo> tids = getTids();
                    // no more args
                    reply.writeNoException();
                    // A null list goes out as size -1.
                    reply.writeTypedList(tids);
                    return true;
                case TRANSACTION_addOnTransactionResultListener:
                    // enforce right interface call
                    data.enforceInterface(DESCRIPTOR);
                    // args
                    OnTransactionResultListener listener =
                            OnTransactionResultListener.Stub.asInterface(data.readStrongBinder());
                    // method call
                    addOnTransactionResultListener(listener);
                    // no more args
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pay:
                    // enforce right interface call
                    data.enforceInterface(DESCRIPTOR);
                    // args
                    TransactionRequest request;
                    // A marker of 0 means the caller passed null. Otherwise a TransactionRequest
                    // follows.
                    if (0 != data.readInt()) {
                        request = TransactionRequest.CREATOR.createFromParcel(data);
                    } else {
                        request = null;
                    }
                    // method call
                    int payCode = pay(request);
                    // no more args
                    reply.writeNoException();
                    // After writeNoException, because the proxy calls readException before readInt.
                    reply.writeInt(payCode);
                    return true;
                default:
                    // Binder returns false for unknown codes, which sends the proxy to the default
                    // implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Private proxy responsible to communicate with the server using IPC mechanisms offered by android.
         * With the {@link Parcel} we can marshall and unmarshall the data to send on the available
         * {@link IBinder#transact(int, Parcel, Parcel, int)} method.
         */
        private static class Proxy implements PaymentService {

            private IBinder mRemote;
            /**
             * This is one fallback per process, shared by every PaymentService proxy.
             */
            public static PaymentService sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public List<TidInfo> getTids() throws RemoteException {
                // marshalling
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<TidInfo> tids;
                // method call
                try {
                    // general data transaction on binder object
                    data.writeInterfaceToken(DESCRIPTOR);
                    // remote call
                    boolean status = mRemote.transact(TRANSACTION_getTids, data, reply, 0);
                    // get default implementation if transaction not succeed
                    if (!status && Stub.getDefaultImpl() != null) {
                        tids = Stub.getDefaultImpl().getTids();
                    } else {
                        // rethrow any exception raised by the server
                        reply.readException();
                        // A size of -1 is turned back into null.
                        tids = reply.createTypedArrayList(TidInfo.CREATOR);
                    }
                } finally {
                    // recycle resources
                    reply.recycle();
                    data.recycle();
                }
                return tids;
            }

            @Override
            public void addOnTransactionResultListener(OnTransactionResultListener listener) throws RemoteException {
                // marshalling
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // method call
                try {
                    // general data transaction on binder object
                    data.writeInterfaceToken(DESCRIPTOR);
                    // args
                    data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    // remote call
                    boolean status = mRemote.transact(TRANSACTION_addOnTransactionResultListener, data, reply, 0);
                    // get default implementation if transaction not succeed
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().addOnTransactionResultListener(listener);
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

            @Override
            public int pay(TransactionRequest request) throws RemoteException {
                // marshalling
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int payCode;
                // method call
                try {
                    // general data transaction on binder object
                    data.writeInterfaceToken(DESCRIPTOR);
                    // args
                    if (request != null) {
                        // Marker 1 tells the stub that a TransactionRequest follows.
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // remote call
                    boolean status = mRemote.transact(TRANSACTION_pay, data, reply, 0);
                    // get default implementation if transaction not succeed
                    if (!status && Stub.getDefaultImpl() != null) {
                        payCode = Stub.getDefaultImpl().pay(request);
                    } else {
                        // rethrow any exception raised by the server
                        reply.readException();
                        // get return value from a call
                        payCode = reply.readInt();
                    }
                } finally {
                    // recycle resources
                    reply.recycle();
                    data.recycle();
                }
                return payCode;
            }
        }

        /**
         * Returns true only when impl is stored. A null impl, or any call after one was stored,
         * returns false.
         */
        public static boolean setDefaultImpl(PaymentService impl) {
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

        public static PaymentService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

}
