/*
 * STAND-IN for Crashlytics (not served here): reported exceptions go to the log.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final Crashlytics INSTANCE = new Crashlytics();

    public final Core core = new Core();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static final class Core {
        public void logException(Throwable throwable) {
            Log.e("Crashlytics", "Non-fatal exception", throwable);
        }
    }
}
