package com.alnolix.service.batch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Interface definition of batch service.
 * This interface expose batch services on an AIDL-based manner.
 */
public interface BatchService extends IInterface {

    /**
     * The int code comes from the service's reply. If transact returns false, it comes from the
     * default implementation instead.
     */
    int closeBatch(BatchCloseRequest request) throws RemoteException;

    void addBatchCloseListener(OnBatchCloseResultListener listener) throws RemoteException;

    /**
     * Over IPC, asInterface wraps the received binder in a new Proxy on every call. An
     * implementation must therefore match a listener for removal by asBinder(), not by the wrapper
     * object.
     */
    void removeBatchCloseListener(OnBatchCloseResultListener listener) throws RemoteException;

    /**
     * May be null. A null list is parceled with a length of -1 and rebuilt as null, while an empty
     * list stays empty.
     */
    List<TerminalBatchInfo> getBatchData() throws RemoteException;

    int printReport(ReportParameters parameters) throws RemoteException;

    /**
     * Default implementation for BatchService. Methods do not do any
     * computing and return default values.
     */
    class Default implements BatchService {

        @Override
        public int closeBatch(BatchCloseRequest request) throws RemoteException {
            // A proxy falling back to this class gets 0 from closeBatch and printReport, and null
            // from getBatchData.
            return 0;
        }

        @Override
        public void addBatchCloseListener(OnBatchCloseResultListener listener) throws RemoteException {
            // do nothing
        }

        @Override
        public void removeBatchCloseListener(OnBatchCloseResultListener listener) throws RemoteException {
            // do nothing
        }

        @Override
        public List<TerminalBatchInfo> getBatchData() throws RemoteException {
            return null;
        }

        @Override
        public int printReport(ReportParameters parameters) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            // Because this returns null, a Default passed as a listener or service through a proxy
            // arrives on the other side as null.
            return null;
        }
    }

    /**
     * Abstract stub implementation of {@link BatchService}.
     * <p>
     * The default implementation of {@link Binder#onTransact(int, Parcel, Parcel, int)} which dispatches calls for proxy
     * objects of this interface is provided.
     *
     * @see Binder#onTransact(int, Parcel, Parcel, int)
     */
    abstract class Stub extends Binder implements BatchService {
        /**
         * Must match the peer exactly. It is the token checked by enforceInterface and the key
         * used by queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.alnolix.service.batch.BatchService";
        /**
         * Flag which dispatch calls to {@link #closeBatch(BatchCloseRequest)}.
         */
        static final int TRANSACTION_closeBatch = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Flag which dispatch calls to {@link #addBatchCloseListener(OnBatchCloseResultListener)}.
         */
        static final int TRANSACTION_addBatchCloseListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        /**
         * Flag which dispatch calls to {@link #removeBatchCloseListener(OnBatchCloseResultListener)}.
         */
        static final int TRANSACTION_removeBatchCloseListener = IBinder.FIRST_CALL_TRANSACTION + 2;
        /**
         * Flag which dispatch calls to {@link #getBatchData()}.
         * The number part of the value is dictated by the previous transaction index.
         */
        static final int TRANSACTION_getBatchData = IBinder.FIRST_CALL_TRANSACTION + 3;
        /**
         * Flag which dispatch calls to {@link #printReport(ReportParameters)}.
         * The number part of the value is dictated by the previous transaction index.
         */
        static final int TRANSACTION_printReport = IBinder.FIRST_CALL_TRANSACTION + 4;

        /**
         * Convert {@link android.os.IBinder} object to {@link BatchService} if needed and so get
         * interface to perform transaction.
         * <p>
         * At first this method try to use {@link android.os.IBinder#queryLocalInterface(String)}
         * to verify that we not already in the same process of the server object.
         * If this binder object is in the same process it will be returned directly.
         * Otherwise this method try to wrap in a proxy object using {@link Proxy}.
         *
         * @param service The object to be converted
         *
         * @return The {@link BatchService} to perform transaction
         *
         * @see IBinder#queryLocalInterface(String)
         * @see IInterface
         */
        public static BatchService asInterface(IBinder service) {
            if (service == null) {
                return null;
            }

            // Returns the attached object only when the binder lives in this process. Otherwise it
            // returns null and a Proxy is used.
            IInterface queryLocalInterface = service.queryLocalInterface(DESCRIPTOR);

            if (queryLocalInterface != null &&
                queryLocalInterface instanceof BatchService) {
                return (BatchService) queryLocalInterface;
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
            // Makes queryLocalInterface(DESCRIPTOR) return this instance, so callers in the same
            // process bypass parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Codes follow method order from FIRST_CALL_TRANSACTION: closeBatch +0,
         * addBatchCloseListener +1, removeBatchCloseListener +2, getBatchData +3, printReport +4.
         * Both ends must share this numbering, so inserting a method in the middle shifts every
         * later code.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_closeBatch:
                    // enforceInterface throws SecurityException when the caller's token is not
                    // DESCRIPTOR, so the request is never read.
                    data.enforceInterface(DESCRIPTOR);
                    // args
                    BatchCloseRequest request;
                    // A marker of 0 means the caller passed null. Otherwise a BatchCloseRequest
                    // follows.
                    if (0 != data.readInt()) {
                        request = BatchCloseRequest.CREATOR.createFromParcel(data);
                    } else {
                        request = null;
                    }
                    // method call
                    int closeBatchCode = closeBatch(request);
                    // no more args
                    reply.writeNoException();
                    // Must come after writeNoException, because the proxy calls readException
                    // before readInt. Swapping them would make the proxy read the code as the
                    // exception header.
                    reply.writeInt(closeBatchCode);
                    return true;
                case TRANSACTION_addBatchCloseListener:
                    // enforce right interface call
                    data.enforceInterface(DESCRIPTOR);
                    // args
                    OnBatchCloseResultListener callback =
                            OnBatchCloseResultListener.Stub.asInterface(data.readStrongBinder());
                    // method call
                    addBatchCloseListener(callback);
                    // no more args
                    reply.writeNoException();
                    return true;
                // callback was declared in the previous case and is in scope here, but it is not
                // initialized on this path. It has to be assigned before being read, as it is
                // below.
                case TRANSACTION_removeBatchCloseListener:
                    // enforce right interface call
                    data.enforceInterface(DESCRIPTOR);
                    // args
                    callback = OnBatchCloseResultListener.Stub.asInterface(data.readStrongBinder());
                    // method call
                    removeBatchCloseListener(callback);
                    // no more args
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getBatchData:
                    // enforce right interface call
                    data.enforceInterface(DESCRIPTOR);
                    // method call
                    List<TerminalBatchInfo> batchInfoList = getBatchData();
                    // no more args
                    reply.writeNoException();
                    // Written after writeNoException, in the order the proxy reads. writeTypedList
                    // sends the size, then each element, and a null list goes out as size -1.
                    reply.writeTypedList(batchInfoList);
                    return true;
                case TRANSACTION_printReport:
                    // enforce right interface call
                    data.enforceInterface(DESCRIPTOR);
                    // args
                    ReportParameters reportParameters;
                    // A marker of 0 means the caller passed null ReportParameters.
                    if (0 != data.readInt()) {
                        reportParameters = ReportParameters.CREATOR.createFromParcel(data);
                    } else {
                        reportParameters = null;
                    }
                    // method call
                    int printReportCode = printReport(reportParameters);
                    // no more args
                    reply.writeNoException();
                    reply.writeInt(printReportCode);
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
        private static class Proxy implements BatchService {

            private IBinder mRemote;
            /**
             * This is one fallback per process, shared by every BatchService proxy.
             */
            public static BatchService sDefaultImpl;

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
            public int closeBatch(BatchCloseRequest request) throws RemoteException {
                // marshalling
                Parcel data = Parcel.obtain();
                // The reply is read only on the remote path, after readException.
                Parcel reply = Parcel.obtain();
                int closeBatchCode = -1;
                // method call
                try {
                    // general data transaction on binder object
                    data.writeInterfaceToken(DESCRIPTOR);
                    // args
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // remote call
                    boolean status = mRemote.transact(TRANSACTION_closeBatch, data, reply, 0);
                    // get default implementation if transaction not succeed
                    if (!status && Stub.getDefaultImpl() != null) {
                        // transact returned false, so the remote has no handler for this code. The
                        // code comes from the default implementation, and the reply is not read.
                        closeBatchCode = Stub.getDefaultImpl().closeBatch(request);
                    } else {
                        // rethrow any exception raised by the server
                        reply.readException();
                        // get return value from a call
                        closeBatchCode = reply.readInt();
                    }
                } finally {
                    // recycle resources
                    reply.recycle();
                    data.recycle();
                }
                // The code was copied into a local before the parcels were recycled, so returning
                // it here is independent of them.
                return closeBatchCode;
            }

            @Override
            public void addBatchCloseListener(OnBatchCloseResultListener listener) throws RemoteException {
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
                    boolean status = mRemote.transact(TRANSACTION_addBatchCloseListener, data, reply, 0);
                    // get default implementation if transaction not succeed
                    if (!status && Stub.getDefaultImpl() != null) {
                        // Fallback only when transact returns false and a default is set.
                        Stub.getDefaultImpl().addBatchCloseListener(listener);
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
            public void removeBatchCloseListener(OnBatchCloseResultListener listener) throws RemoteException {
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
                    boolean status = mRemote.transact(TRANSACTION_removeBatchCloseListener, data, reply, 0);
                    // get default implementation if transaction not succeed
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().removeBatchCloseListener(listener);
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
            public List<TerminalBatchInfo> getBatchData() throws RemoteException {
                // marshalling
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Stays null if the service returned null, because createTypedArrayList turns a
                // size of -1 back into null.
                List<TerminalBatchInfo> batchInfoList = null;
                // method call
                try {
                    // general data transaction on binder object
                    data.writeInterfaceToken(DESCRIPTOR);
                    // remote call
                    boolean status = mRemote.transact(TRANSACTION_getBatchData, data, reply, 0);
                    // get default implementation if transaction not succeed
                    if (!status && Stub.getDefaultImpl() != null) {
                        // transact returned false: the list comes from the default implementation,
                        // which for the Default class is null.
                        batchInfoList = Stub.getDefaultImpl().getBatchData();
                    } else {
                        // rethrow any exception raised by the server
                        reply.readException();
                        // get return value from a call
                        batchInfoList = reply.createTypedArrayList(TerminalBatchInfo.CREATOR);
                    }
                } finally {
                    // recycle resources
                    reply.recycle();
                    data.recycle();
                }
                return batchInfoList;
            }

            @Override
            public int printReport(ReportParameters parameters) throws RemoteException {
                // marshalling
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int printReportCode = -1;
                // method call
                try {
                    // general data transaction on binder object
                    data.writeInterfaceToken(DESCRIPTOR);
                    // args
                    if (parameters != null) {
                        // Marker 1 tells the stub that ReportParameters follow.
                        data.writeInt(1);
                        parameters.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // remote call
                    boolean status = mRemote.transact(TRANSACTION_printReport, data, reply, 0);
                    // get default implementation if transaction not succeed
                    if (!status && Stub.getDefaultImpl() != null) {
                        // Fallback only when transact returns false and a default is set.
                        // Otherwise readException rethrows a service exception before the code is
                        // read.
                        printReportCode = Stub.getDefaultImpl().printReport(parameters);
                    } else {
                        // rethrow any exception raised by the server
                        reply.readException();
                        // get return value from a call
                        printReportCode = reply.readInt();
                    }
                } finally {
                    // recycle resources
                    reply.recycle();
                    data.recycle();
                }
                return printReportCode;
            }
        }

        /**
         * Returns true only when impl is stored. A null impl, or any call after one was stored,
         * returns false.
         */
        public static boolean setDefaultImpl(BatchService impl) {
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

        public static BatchService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

}
