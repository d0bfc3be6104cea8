package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's entry point (plain stand-in): there is nothing to start here.
 */
public class MobileAds {

    public static void initialize(Context context) {
    }
}
