package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd: no ad network is reachable here, so a load is
 * filled with a house ad that, when shown, opens and closes at once without covering the screen.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // This can be set again here; InterstitialAd throws IllegalStateException on a second
        // call.
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new HouseAdLoad(adUnitId) {
            @Override
            AdListener listener() {
                return adListener;
            }

            @Override
            void fill(String unitId) {
                loaded = true;
            }
        };
    }

    /** Whether an ad is loaded and not shown yet. */
    public boolean isLoaded() {
        return loaded;
    }

    /** The mediation adapter's class name: none, a house ad comes from no mediated network. */
    public String getMediationAdapterClassName() {
        return null;
    }

    /** Shows the loaded ad: it opens, then closes on the main looper. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        if (adListener != null) adListener.onAdOpened();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdClosed();
            }
        });
    }
}
