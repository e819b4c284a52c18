package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for a crash-reporting service: what would be reported goes to the log.
 */
public class Crashlytics {
    private static final String TAG = "CrashReporting";

    /** Reports a caught exception. */
    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    /** Attaches a key and its value to later reports. */
    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }
}
