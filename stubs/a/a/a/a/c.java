package a.a.a.a;

import android.content.Context;

/**
 * Stand-in for a crash-reporting service's starter: there is no service here, so it only hands
 * the kit on (see com.c.a.a_2, which logs).
 */
public class c {
    public static void a(Context context, com.c.a.a_2 kit) {
        android.util.Log.i("CrashReporting", "started for " + context.getPackageName());
    }
}
