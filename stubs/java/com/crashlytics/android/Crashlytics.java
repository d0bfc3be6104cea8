package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics (plain stand-in): reported exceptions go to the log.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Non-fatal exception", throwable);
    }
}
