package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad listener (plain stand-in).
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
