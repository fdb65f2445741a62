package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize: g is the obfuscated name of the banner size the callers
 * ask for; the stand-in's house banner takes the width its container gives it, whatever the size.
 */
public final class AdSize {
    public static final AdSize g = new AdSize();

    private AdSize() {
    }
}
