package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for a crash-reporting service's starter: there is no service here, so it only hands
 * the kit on (see Crashlytics, which logs).
 */
public class Fabric {
    public static void with(Context context, Crashlytics kit) {
        android.util.Log.i("CrashReporting", "started for " + context.getPackageName());
    }
}
