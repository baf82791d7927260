package com.drabevo.vsuite.android.core.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.R;

/**
 * Settings are read from the default SharedPreferences under their resource name, with the
 * resource value as default, so a run can switch them without a rebuild.
 */
public class Util {

    private static boolean getBooleanSetting(String name, int defaultId) {
        Context context = CoreApplication.context();
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(name, context.getResources().getBoolean(defaultId));
    }

    /**
     * True when requests are answered locally instead of by the backend.
     */
    public static boolean simulate() {
        return getBooleanSetting("simulate", R.bool.simulate);
    }

    /**
     * True when capturing from the external device gives a fixed card instead.
     */
    public static boolean simulateCaptureExternal() {
        return getBooleanSetting("simulate_capture_external", R.bool.simulate_capture_external);
    }

    /**
     * An interrupt ends the sleep early and stays set on the thread.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
