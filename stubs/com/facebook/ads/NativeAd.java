package com.facebook.ads;

import android.view.View;

/**
 * Stand-in for Facebook Audience Network's NativeAd: the network is not reachable here, so no ad
 * is ever loaded and nothing counts impressions or clicks.
 */
public class NativeAd {

    /** Nothing to register the view with: no network counts clicks here. */
    public void registerViewForInteraction(View view) {
    }
}
