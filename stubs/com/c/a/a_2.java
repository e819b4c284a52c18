package com.c.a;

import android.util.Log;

/**
 * Stand-in for a crash-reporting service: what would be reported goes to the log.
 */
public class a_2 {
    private static final String TAG = "CrashReporting";

    /** Reports a caught exception. */
    public static void a(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    /** Attaches a key and its value to later reports. */
    public static void a(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }
}
