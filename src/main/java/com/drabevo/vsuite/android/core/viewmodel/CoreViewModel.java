package com.drabevo.vsuite.android.core.viewmodel;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the view models; lets work done off the UI thread publish its results on it.
 */
public class CoreViewModel {

    /**
     * Posts the runnable to the main looper, even when called on the UI thread.
     */
    public void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
