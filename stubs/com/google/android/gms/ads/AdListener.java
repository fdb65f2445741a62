package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: no ad network is reachable here, so the stand-in ad
 * classes answer each load themselves (see HouseAdLoad).
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
