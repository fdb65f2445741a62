package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize: the stand-in's house banner takes the width its container
 * gives it, whatever the size.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
