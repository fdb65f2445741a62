/*
 * Shows a smart banner AdView centered in a FrameLayout and reloads it with the next ad unit id
 * when a load fails, at most 12 times within a 15 second window. setContainer must run before
 * loadAd, since it supplies the container and, through initAbTest, the preferences and A/B flag
 * that loadAd reads. With the A/B flag on, a persisted group picks either the rotating id list or
 * one of two fixed resource ids, and only the rotating group retries.
 */
package com.elvalia.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.elvalia.adlib.R;

import java.lang.ref.WeakReference;

public class BannerAdHelper {

  private String adUnitIdGroupB;
  private String adUnitIdGroupC;

  private FrameLayout container;
  private int failCount = 0;
  private AdView adView;
  private int adUnitIndex = 0;
  /**
   * Per instance, so separate banner helpers keep separate retry windows.
   */
  private long lastFailTime;
  private boolean abTestEnabled = false;
  private SharedPreferences prefs;

  public void setContainer (Activity activity, int containerId) {
    if (activity == null) return;
    this.container = (FrameLayout) activity.findViewById(containerId);
    // Brought to the front so the banner draws above sibling views in the parent.
    this.container.bringToFront();
    initAbTest(activity);
  }

  void initAbTest (Activity activity) {
    // The A/B switch comes from a boolean resource; the group ids are read only when it is on.
    abTestEnabled = activity.getResources().getBoolean(R.bool.banner_a_b_test);
    prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    if (abTestEnabled) {
      adUnitIdGroupB = activity.getString(R.string.banner_admob_group_b);
      adUnitIdGroupC = activity.getString(R.string.banner_admob_group_c);
    }
  }

  public void setContainer (Activity activity, FrameLayout container) {
    if (activity == null) return;
    this.container = container;
    initAbTest(activity);
  }

  public void loadAd(final Activity activity, final String [] adUnitIds) {
    Log.e("BannerHelper", "loadAd");
    final Activity liveActivity = new WeakReference<Activity>(activity).get();
    // The previous banner is destroyed before any check, so a call with no activity or no ids
    // still removes the old ad.
    destroyAd();
    if (liveActivity == null) return;
    if (adUnitIds == null || adUnitIds.length == 0) {
      return;
    }
    adView = new AdView(liveActivity);
    adView.setAdSize(AdSize.SMART_BANNER);

    // Clears the container so only the new AdView stays in it.
    container.removeAllViews();

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout .LayoutParams.MATCH_PARENT,
        FrameLayout .LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    container.addView(adView, params);

    if (abTestEnabled) {
      // The group is drawn once and stored under "banner_a_b_test", so it persists across
      // launches.
      int admobTestGroup = prefs.getInt("banner_a_b_test", -1);
      if (admobTestGroup <= 0) {
        admobTestGroup = AdUtility.randomInt(3, 1);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("banner_a_b_test", admobTestGroup);
        editor.apply();
      }

      Log.e("BannerHelper", "admobTestGroup " + admobTestGroup);
      Log.e("BannerHelper", "bannerMode " + adUnitIndex);

      if (admobTestGroup == 1) {
        adView.setAdUnitId(adUnitIds[adUnitIndex]);
      } else if (admobTestGroup == 2) {
        adView.setAdUnitId(adUnitIdGroupB);
      } else if (admobTestGroup == 3) {
        adView.setAdUnitId(adUnitIdGroupC);
      }
    } else {
      adView.setAdUnitId(adUnitIds[adUnitIndex]);
    }



    AdRequest adRequest = new AdRequest.Builder().build();

    adView.loadAd(adRequest);
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdOpened() {
      }

      @Override
      public void onAdLoaded() {
        Log.e("BannerHelper", "onAdLoaded ");
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        if (liveActivity == null) return;
        Log.e("BannerHelper", "onAdFailedToLoad " + errorCode);
        int admobTestGroup = prefs.getInt("banner_a_b_test", -1);
        // Groups 2 and 3 each use one fixed id, so they do not rotate.
        if (abTestEnabled && admobTestGroup != 1) {
          return;
        }
        Log.e("BannerHelper", "bannerFailCount " + failCount);

        if (System.currentTimeMillis() - lastFailTime > 15000) {
          failCount = 0;
        }

        // Each retry calls loadAd again, which destroys this AdView and builds a new one for the
        // next id; with two ids, index 1 wraps to 0.
        if (failCount < 12) {
          adUnitIndex = (adUnitIndex + 1) % adUnitIds.length;
          loadAd(liveActivity, adUnitIds);
          failCount++;
          lastFailTime = System.currentTimeMillis();
        }

      }

      @Override
      public void onAdClosed() {
      }
    });

  }

  public void hideView (Activity activity, int layoutID) {
    activity.findViewById(layoutID).setVisibility(View.GONE);
  }

  /**
   * Releases the banner's children and SDK resources; the field keeps pointing at it until loadAd
   * replaces it.
   */
  public void destroyAd () {
    if (adView != null) {
      adView.removeAllViews();
      adView.destroy();
    }
  }

}
