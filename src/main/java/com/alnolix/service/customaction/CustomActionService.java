package com.alnolix.service.customaction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Interface definition of custom action service.
 * The app only binds it; no calls are made through it.
 */
public interface CustomActionService extends IInterface {

    /**
     * Abstract stub implementation of {@link CustomActionService}.
     * <p>
     * Binder's own onTransact answers the interface transaction with {@link #DESCRIPTOR}.
     */
    abstract class Stub extends Binder implements CustomActionService {
        /**
         * Must match the peer exactly. It is the key used by queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.alnolix.service.customaction.CustomActionService";

        /**
         * Convert {@link android.os.IBinder} object to {@link CustomActionService} if needed.
         * <p>
         * A binder of this process gives its attached object back; any other binder is wrapped
         * in a {@link Proxy}.
         *
         * @param service The object to be converted
         *
         * @return The {@link CustomActionService}, or null for a null binder
         */
        public static CustomActionService asInterface(IBinder service) {
            if (service == null) {
                return null;
            }

            IInterface queryLocalInterface = service.queryLocalInterface(DESCRIPTOR);

            if (queryLocalInterface != null &&
                queryLocalInterface instanceof CustomActionService) {
                return (CustomActionService) queryLocalInterface;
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
        private static class Proxy implements CustomActionService {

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
