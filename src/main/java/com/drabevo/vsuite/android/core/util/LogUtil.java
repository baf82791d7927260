/*
 * Logs warnings to Android's log under one fixed tag.
 */
package com.drabevo.vsuite.android.core.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "VSuite";

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
