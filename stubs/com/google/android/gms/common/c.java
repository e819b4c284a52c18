package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Play services' availability check: it reports them available (0).
 */
public class c {
    private static final c instance = new c();

    public static c a() {
        return instance;
    }

    public int a(Context context) {
        return 0;
    }

    /** Would ask the user to install or update Play services; they are always available here. */
    public void a(Activity activity) {
    }
}
