package com.elvalia.ads;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elvalia.adlib.R;

/**
 * Logs which ad component received a touch, keyed by view id.
 */
class FacebookNativeAdHelper$1 implements View.OnTouchListener
{
    final  FacebookNativeAdHelper helper;
    
    FacebookNativeAdHelper$1(final FacebookNativeAdHelper helper) {
        this.helper = helper;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // 0 is MotionEvent.ACTION_DOWN, so each touch is logged once, at press.
        if (motionEvent.getAction() == 0) {
            final int id = view.getId();
            if (id == R.id.nativeAdCallToAction) {
                Log.d(FacebookNativeAdHelper.TAG, "Call to action button clicked");
            }
            else if (id == R.id.nativeAdMedia) {
                Log.d(FacebookNativeAdHelper.TAG, "Main image clicked");
            }
            else {
                Log.d(FacebookNativeAdHelper.TAG, "Other ad component clicked");
            }
        }
        // Returning false leaves the event unconsumed, so the view's normal click handling still
        // runs.
        return false;
    }
    
}
