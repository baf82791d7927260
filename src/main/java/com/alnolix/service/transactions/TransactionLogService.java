package com.alnolix.service.transactions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Interface definition of transaction log service.
 * The app only binds it; no calls are made through it.
 */
public interface TransactionLogService extends IInterface {

    /**
     * Abstract stub implementation of {@link TransactionLogService}.
     * <p>
     * Binder's own onTransact answers the interface transaction with {@link #DESCRIPTOR}.
     */
    abstract class Stub extends Binder implements TransactionLogService {
        /**
         * Must match the peer exactly. It is the key used by queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.alnolix.service.transactions.TransactionLogService";

        /**
         * Convert {@link android.os.IBinder} object to {@link TransactionLogService} if needed.
         * <p>
         * A binder of this process gives its attached object back; any other binder is wrapped
         * in a {@link Proxy}.
         *
         * @param service The object to be converted
         *
         * @return The {@link TransactionLogService}, or null for a null binder
         */
        public static TransactionLogService asInterface(IBinder service) {
            if (service == null) {
                return null;
            }

            IInterface queryLocalInterface = service.queryLocalInterface(DESCRIPTOR);

            if (queryLocalInterface != null &&
                queryLocalInterface instanceof TransactionLogService) {
                return (TransactionLogService) queryLocalInterface;
            } else {
                return new Proxy(service);
            }
        }

        /**
         * Attaches the current instance as the target for {@link #DESCRIPTOR}.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Private proxy holding the binder of a service in another process.
         */
        private static class Proxy implements TransactionLogService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }

}
