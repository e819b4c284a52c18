package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for an ad service's start: there is no service here, so it does nothing.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
