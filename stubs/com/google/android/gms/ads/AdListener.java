package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: no ad network is reachable here, so the stand-in ad
 * classes answer each load themselves (see HouseAdLoad). b(), c() and d() are the obfuscated names
 * the callers override: b() for a loaded ad, c() for a shown ad closed, d() for it opened.
 */
public abstract class AdListener {

    /**
     * Hands on to b(), the name under which the interstitial callers take a loaded ad.
     */
    public void onAdLoaded() {
        b();
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
