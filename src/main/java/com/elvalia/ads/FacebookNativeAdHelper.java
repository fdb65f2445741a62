/*
 * Hooks Facebook Audience Network native ads into touch logging. bindAd puts one AdTouchLogger on
 * the call-to-action and media views of the ad container, then registers the container with the ad
 * for interaction. The listener interface and fields hold ad state, and resetAd clears adShown.
 */
package com.elvalia.ads;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvalia.adlib.R;
import com.facebook.ads.NativeAd;

/**
 * The TAG constant is read by AdTouchLogger for its touch logging.
 */
public class FacebookNativeAdHelper {

  protected static final String TAG = "d";
  public boolean adShown;
  public boolean clickEnabled;
  private ViewGroup actionContainer;
  private ViewGroup mediaContainer;
  private LinearLayout adContainer;
  private Context appContext;
  private NativeAdListener listener;
  private int adIndex;

  public static void bindAd(NativeAd nativeAd, View adContainer, Context context, View actionContainer) {
    // One logger instance is shared by both views; it is built without a helper, and onTouch never
    // reads one.
    View.OnTouchListener touchListener = new AdTouchLogger(null);
    // Both views must exist in adContainer, since the findViewById results are used without a null
    // check.
    adContainer.findViewById(R.id.nativeAdCallToAction).setOnTouchListener(touchListener);
    adContainer.findViewById(R.id.nativeAdMedia).setOnTouchListener(touchListener);
    nativeAd.registerViewForInteraction(adContainer);
  }

  public void resetAd(){
    adShown = false;
  }

  public interface NativeAdListener {
    public void onAdLoaded ();
    public void onAdFailed ();
  }

  static class AdTouchLogger implements View.OnTouchListener
  {
    final  FacebookNativeAdHelper helper;

    AdTouchLogger(final FacebookNativeAdHelper helper) {
      this.helper = helper;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
      // Each touch is logged once, at press.
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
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
      // Returning false leaves the touch unconsumed, so the view's own click handling still
      // receives it.
      return false;
    }

  }
}
