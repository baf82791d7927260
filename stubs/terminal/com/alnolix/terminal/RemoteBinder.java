package com.alnolix.terminal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stands in for the binder driver between this app and another process: a binder that hides the
 * local object behind it, so Stub.asInterface builds a Proxy and every call is marshalled into a
 * Parcel, sent through transact and unmarshalled by the target's onTransact.
 */
public class RemoteBinder extends Binder {

    /**
     * The binder the calls are delivered to.
     */
    protected IBinder target;

    public RemoteBinder(IBinder target) {
        this.target = target;
    }

    /**
     * Answers null as a binder of another process does, whatever the descriptor.
     */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return target.transact(code, data, reply, flags);
    }
}
