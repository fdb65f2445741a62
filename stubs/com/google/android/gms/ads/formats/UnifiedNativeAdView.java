package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' UnifiedNativeAdView: a FrameLayout that layouts can declare as
 * the root of a native ad and that keeps the asset views the caller assigns. No ad network is
 * reachable here, so nothing counts impressions or clicks.
 */
public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private MediaView mediaView;
    private View imageView;
    private View bodyView;
    private View callToActionView;
    private View iconView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public View getImageView() {
        return imageView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    /** No caller assigns a price view. */
    public View getPriceView() {
        return null;
    }

    /** No caller assigns a store view. */
    public View getStoreView() {
        return null;
    }

    /** No caller assigns a star rating view. */
    public View getStarRatingView() {
        return null;
    }

    /** Nothing to register the asset views with: no network counts impressions or clicks here. */
    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
