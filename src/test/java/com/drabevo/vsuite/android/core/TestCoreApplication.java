package com.drabevo.vsuite.android.core;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static state from test to test, and CoreApplication.onCreate sets Picasso's
 * singleton, which throws once one exists: this clears it before each application start.
 */
public class TestCoreApplication extends CoreApplication {

    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
