/*
 * Stand-in for the Google Mobile Ads listener: callbacks of an ad load, no-ops until overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** No ad was loaded; errorCode says why. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** An ad was loaded. */
    public void onAdLoaded() {
    }
}
