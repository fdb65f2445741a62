package com.elvalia.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

  }

  public void resetAd(){
    
  }

  public interface NativeAdListener {
    public void onAdLoaded ();
    public void onAdFailed ();
  }
}
