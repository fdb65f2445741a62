package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in glue for Google Mobile Ads, whose network is not reachable here: answers one load on the
 * main looper, so the caller has set its listener by then. A request for an ad unit id is filled
 * with a plain house ad made by fill; an empty id fails with AdRequest.ERROR_CODE_NO_FILL.
 */
abstract class HouseAdLoad implements Runnable {
    private final String adUnitId;

    HouseAdLoad(String adUnitId) {
        this.adUnitId = adUnitId;
        new Handler(Looper.getMainLooper()).post(this);
    }

    /** The listener at the time of the answer, or null. */
    abstract AdListener listener();

    abstract void fill(String adUnitId);

    @Override
    public void run() {
        AdListener listener = listener();
        if (TextUtils.isEmpty(adUnitId)) {
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            return;
        }
        fill(adUnitId);
        if (listener != null) listener.onAdLoaded();
    }
}
