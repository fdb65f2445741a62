package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' AdView: no ad network is reachable here, so a loaded banner is a
 * plain house banner showing its ad unit id.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The house banner fills the width its container gives it, whatever the size. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        // This can be set again here; AdView throws IllegalStateException on a second call.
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
                if (destroyed) return;
                TextView banner = new TextView(getContext());
                banner.setText(unitId);
                banner.setGravity(Gravity.CENTER);
                banner.setTextColor(Color.BLACK);
                banner.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        };
    }

    /** Loads still pending are no longer answered. */
    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
