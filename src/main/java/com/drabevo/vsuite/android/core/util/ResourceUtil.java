package com.drabevo.vsuite.android.core.util;

import com.drabevo.vsuite.android.core.CoreApplication;

public class ResourceUtil {

    /**
     * The string resource in the application's current configuration.
     */
    public static String getString(int id) {
        return CoreApplication.context().getString(id);
    }
}
