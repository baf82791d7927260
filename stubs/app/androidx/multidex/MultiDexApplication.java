package androidx.multidex;

import android.app.Application;

/**
 * Stand-in for androidx.multidex.MultiDexApplication, which no registry here serves. The JVM has
 * no dex limit to work around, so it is a plain Application.
 */
public class MultiDexApplication extends Application {
}
