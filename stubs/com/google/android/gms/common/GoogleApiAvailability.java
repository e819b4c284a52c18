package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Play services' availability check: it reports them available (0).
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** Would ask the user to install or update Play services; they are always available here. */
    public void makeGooglePlayServicesAvailable(Activity activity) {
    }
}
