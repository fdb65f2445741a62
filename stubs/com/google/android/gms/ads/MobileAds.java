package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' MobileAds: no ad network is reachable here, so there is nothing
 * to set up before the stand-in ads load.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
