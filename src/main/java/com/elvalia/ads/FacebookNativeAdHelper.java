package com.elvalia.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvalia.adlib.R;
import com.facebook.ads.NativeAd;

/**
 * The TAG constant is read by FacebookNativeAdHelper$1 for its touch logging.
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
    View.OnTouchListener touchListener = new FacebookNativeAdHelper$1(null);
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
}
