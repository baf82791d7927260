package com.alnolix.service.batch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Interface definition of a callback that is invoked when batch close is completed.
 */
public interface OnBatchCloseResultListener extends IInterface {

    /**
     * source is passed as a raw int. batchCloseResults may be null: it is parceled with a length
     * of -1 and arrives as null.
     */
    void onCompleted(int source, List<BatchCloseResult> batchCloseResults) throws RemoteException;

    /**
     * Default implementation for OnBatchCloseResultListener.
     * Methods do not do anything and return default values.
     */
    class Default implements OnBatchCloseResultListener {

        @Override
        public void onCompleted(int source, List<BatchCloseResult> batchCloseResults)
                throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            // Because this returns null, a Default given to addBatchCloseListener through a proxy
            // is registered as a null listener.
            return null;
        }
    }

    /**
     * Abstract stub implementation of {@link OnBatchCloseResultListener}.
     * <p>
     * The default implementation of {@link Binder#onTransact(int, Parcel, Parcel, int)} which dispatches calls for proxy
     * objects of this interface is provided.
     *
     * @see Binder#onTransact(int, Parcel, Parcel, int)
     */
    abstract class Stub extends Binder implements OnBatchCloseResultListener {
        /**
         * Must match the token the peer's proxy writes, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.alnolix.service.batch.OnBatchCloseResultListener";
        /**
         * Flag which dispatch calls to {@link #onCompleted(int, List)}.
         */
        static final int TRANSACTION_onCompleted = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Convert {@link android.os.IBinder} object to {@link OnBatchCloseResultListener} if needed and so get
         * interface to perform transaction.
         * <p>
         * At first this method try to use {@link android.os.IBinder#queryLocalInterface(String)}
         * to verify that we not already in the same process of the server object.
         * If this binder object is in the same process it will be returned directly.
         * Otherwise this method try to wrap in a proxy object using {@link Proxy}.
         *
         * @param service The object to be converted
         *
         * @return The {@link OnBatchCloseResultListener} to perform transaction
         *
         * @see IBinder#queryLocalInterface(String)
         * @see IInterface
         */
        public static OnBatchCloseResultListener asInterface(IBinder service) {
            if (service == null) {
                return null;
            }

            // Returns the local object only for a binder in this process. A remote binder gets a
            // Proxy.
            IInterface queryLocalInterface = service.queryLocalInterface(DESCRIPTOR);

            if (queryLocalInterface != null &&
                queryLocalInterface instanceof OnBatchCloseResultListener) {
                return (OnBatchCloseResultListener) queryLocalInterface;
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

        /**
         * The only call code is FIRST_CALL_TRANSACTION. A second method must take the next value
         * on both sides.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onCompleted:
                    // enforce right interface call
                    data.enforceInterface(DESCRIPTOR);
                    // args
                    int source = data.readInt();
                    // Read after source, in the order the proxy writes them. Each element is
                    // rebuilt with BatchCloseResult.CREATOR, so the receiver gets new objects.
                    List<BatchCloseResult> resultList = data.createTypedArrayList(BatchCloseResult.CREATOR);
                    // method call
                    onCompleted(source, resultList);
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
        private static class Proxy implements OnBatchCloseResultListener {

            private IBinder mRemote;
            /**
             * This is one fallback per process, shared by every OnBatchCloseResultListener proxy.
             */
            public static OnBatchCloseResultListener sDefaultImpl;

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
             * With flags 0, the sender blocks until the listener's process has run onCompleted and
             * replied.
             */
            @Override
            public void onCompleted(int source, List<BatchCloseResult> batchCloseResults) throws RemoteException {
                // marshalling
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // method call
                try {
                    // general data transaction on binder object
                    data.writeInterfaceToken(DESCRIPTOR);
                    // args
                    data.writeInt(source);
                    // Must follow source, because the stub reads the int first and then the list.
                    data.writeTypedList(batchCloseResults);
                    // remote call
                    boolean status = mRemote.transact(TRANSACTION_onCompleted, data, reply, 0);
                    // get default implementation if transaction not succeed
                    if (!status && Stub.getDefaultImpl() != null) {
                        // transact returned false, so the remote lacks this code. The default
                        // implementation receives the same arguments, and the reply is not read.
                        Stub.getDefaultImpl().onCompleted(source, batchCloseResults);
                        return;
                    }
                    // rethrow any exception raised by the server
                    reply.readException();
                } finally {
                    // recycle resources
                    reply.recycle();
                    // Recycled on every path, including a thrown exception.
                    data.recycle();
                }
            }
        }

        /**
         * Returns true only when impl is stored. A null impl, or any call after one was stored,
         * returns false.
         */
        public static boolean setDefaultImpl(OnBatchCloseResultListener impl) {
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

        public static OnBatchCloseResultListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

}
