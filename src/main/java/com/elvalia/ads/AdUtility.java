package com.elvalia.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elvalia.adresources.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Random;

/**
 * Loads and shows one shared interstitial, working through an ordered list of ad unit ids on
 * failure and limiting how often an ad is shown.
 */
public class AdUtility {
    public static int shortDelay = 300;
    public static int longDelay = 800;

    static InterstitialAd interstitialAd;
    /**
     * Wall-clock milliseconds of the last actual show, compared against getInterInter seconds.
     */
    public static long lastShowTime;
    public static int interFailCount;
    private static final int MAX_TRY_INTER = 12;
    /**
     * Default 12; the touch shield lasts this value times 250 ms, so 12 gives 3000 ms.
     */
    private static int FAN_INTER = MAX_TRY_INTER;
    /**
     * Minimum gap between shows, in seconds: 15 means 15000 ms.
     */
    private static long INTER_INTER = 15;
    private static long EDIT_INTER = 120;
    /**
     * Position in the current id set; 0 is the first-choice unit.
     */
    private static int adUnitIndex;
    /**
     * Starts at -1 so it never equals adUnitIndex before the first load.
     */
    private static int lastAdUnitIndex = -1;
    private static long lastFailTime;

    /**
     * Updates the in-memory value and persists it; apply writes asynchronously.
     */
    public static void setEditInter(Context context, long newEditInter) {
        EDIT_INTER = newEditInter;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("edit_inter", newEditInter);
        editor.apply();
    }

    public static long getEditInter(Context context) {
        // A stored value wins; the in-memory field is only the fallback when nothing is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("edit_inter", EDIT_INTER);
    }

    public static void setInterInter(Context context, long newInterInter) {
        INTER_INTER = newInterInter;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("inter_inter", newInterInter);
        editor.apply();
    }

    public static long getInterInter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("inter_inter", INTER_INTER);
    }

    public static void setFanInter(Context context, int fanInter) {
        FAN_INTER = fanInter;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("fan_inter", FAN_INTER);
        editor.apply();
    }

    public static int getFanInter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("fan_inter", FAN_INTER);
    }

    @SuppressLint("MissingPermission")
    public static InterstitialAd loadInterstitial(Activity activity) {
        return loadInterstitialAd(activity, false);
    }

    @SuppressLint("MissingPermission")
    public static InterstitialAd loadInterstitialAd(Activity activity, boolean forceUpdate) {
        WeakReference<Activity> reference = new WeakReference<>(activity);
        Activity act = reference.get();
        Log.e("AdUtility", "interstitialAd==null " + (interstitialAd == null));
        Log.e("AdUtility", "showAgain " + forceUpdate);
        boolean interABTest = act.getResources().getBoolean(R.bool.inter_a_b_test);
        Log.e("AdUtility", "interABTest " + interABTest);
        int[] interIdSet = defaultInterstitialIds;
        if (interABTest) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(act);
            int admobtestGroup = preferences.getInt("inter_a_b_test", -1);
            // Missing values read as -1, so the group is drawn once from 1 to 3 and persisted,
            // keeping a user in the same group across launches.
            if (admobtestGroup <= 0) {
                admobtestGroup = randomInt(3, 1);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("inter_a_b_test", admobtestGroup);
                editor.apply();
            }
            Log.e("AdUtility", "admobtestGroup " + admobtestGroup);
            if (admobtestGroup == 1) {
                interIdSet = defaultInterstitialIds;
            } else if (admobtestGroup == 2) {
                interIdSet = interstitialAdIdsGroupB;
            } else if (admobtestGroup == 3) {
                interIdSet = interstitialAdIdsGroupC;
            }
        }

        if (interstitialAd == null) {
            interFailCount = 0;
        }

        // A new ad replaces the shared one, so any listener or load on the old instance no longer
        // affects what is shown.
        if (interstitialAd == null || lastAdUnitIndex != adUnitIndex || forceUpdate) {
            interstitialAd = new InterstitialAd(act);
            int adId = interIdSet[0];
            // An index outside the set falls back to the first id.
            if (adUnitIndex >= 0 && adUnitIndex < interIdSet.length) {

                adId = interIdSet[adUnitIndex];
            }
            interstitialAd.setAdUnitId(act.getString(adId));
            preloadInterstitial(act);
            Log.e("AdUtility", "inter mode = " + adUnitIndex);
        }
        if (interstitialAd!=null && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
        // Recorded after loading so the next call rebuilds only if a failure moved the index.
        lastAdUnitIndex = adUnitIndex;
        return interstitialAd;
    }

    //闭区间
    public static int randomInt(int max, int min) {
        return new Random().nextInt(max - min + 1) + min;
    }


    public static void showInterstitial(final Activity activity, final int cnt, final String placement) {
        // The first call with no ad only starts loading; nothing is shown.
        if (interstitialAd == null) {
            loadInterstitial(activity);
            return;
        }
        if (activity == null)
            return;

        // Rebinds the listener to this activity.
        preloadInterstitial(activity);
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            long currentTime = System.currentTimeMillis();
            // Example: with the default 15 s, a call 10 s after the last show is only logged.
            if (currentTime - lastShowTime > getInterInter(activity) * 1000) {
                // The splash opens 700 ms after this call and the ad shows 800 ms after that,
                // about 1.5 s in total. Handler() binds to the calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(new Intent(activity, AdSplashActivity.class));

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the shared ad when the timer fires, which may be a newer
                                // instance than the one checked above.
                                showOrReload(interstitialAd);
                            }
                        }, longDelay);
                    }
                }, 700L);
            } else {
                Log.e("AdUtility", "Too frequent ad for " + placement);
            }
        }
        if (interstitialAd != null && interstitialAd.getMediationAdapterClassName() != null) {
            Log.e("AdUtility", "interstitial getMediationAdapterClassName " + interstitialAd.getMediationAdapterClassName());
        }
    }

    /**
     * The shared ad must already exist. Each call replaces the previous listener.
     */
    static void preloadInterstitial(Activity activity) {
        // The static ad outlives the activity, so its listener holds the activity only weakly.
        final WeakReference<Activity> reference = new WeakReference<>(activity);

        interstitialAd.setAdListener(new AdListener() {

            // A successful load starts the ad id fallback chain over
            @Override
            public void onAdLoaded() {
                Activity act = reference.get();
                if (act == null) {
                    return;
                }
                interFailCount = 0;
                // After any success the next rebuild starts again from the first id.
                adUnitIndex = 0;
                String name = interstitialAd.getMediationAdapterClassName();
                // Audience Network fills are logged with the configured timeout and get the touch
                // shield.
                if (interstitialAd != null && name != null && name.toLowerCase().contains("facebook")) {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(act);
                    Bundle bundle = new Bundle();
                    bundle.putInt("timeout", getFanInter(act));
                    if (firebaseAnalytics != null) {
                        firebaseAnalytics.logEvent("fan_inter_called", bundle);
                    }
                    shieldFanActivity();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Activity act = reference.get();
                if (act == null) {
                    return;
                }
                Log.e("AdUtility", "interFailCount " + interFailCount);
                long cur = System.currentTimeMillis();
                // Failures more than 15 s apart start a new burst, so at most 12 consecutive
                // retries run per burst.
                if (cur - lastFailTime > 15 * 1000) {
                    interFailCount = 0;
                }
                if (interFailCount < MAX_TRY_INTER) {
                    // Wraps around: index 7 in an 8-entry set becomes 0. All three interstitial
                    // sets must keep the same length as the default one.
                    adUnitIndex = (adUnitIndex + 1) % defaultInterstitialIds.length;
                    // Forces a new ad and listener; the counter is updated afterwards because the
                    // load completes asynchronously.
                    loadInterstitialAd(act, true);
                    Log.e("AdUtility", "onAdFailedToLoad " + errorCode);

                    interFailCount++;
                    lastFailTime = System.currentTimeMillis();
                }
            }

            // Requests the next ad and attaches a fresh listener
            @Override
            public void onAdClosed() {
                reloadAd(interstitialAd);
                // If the activity is gone, this listener holds null and its load callbacks return
                // early.
                preloadInterstitial(reference.get());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }


        });

    }

    private static void showOrReload(InterstitialAd ad) {
        if (ad != null && ad.isLoaded()) {
            ad.show();
            // Set only when an ad actually shows, so the interval counts from display, not from
            // the request.
            lastShowTime = System.currentTimeMillis();
            Log.e("AdUtility", "show mode " + adUnitIndex);
        } else if (ad != null && !ad.isLoaded()) {
            reloadAd(ad);
        }
    }

    private static void reloadAd(InterstitialAd ad) {
        if (ad != null) {
            ad.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Makes a showing Audience Network interstitial activity ignore touches for a while.
     */
    public static void shieldFanActivity() {
        // Must run on a looper thread; both posts use this handler.
        final Handler handler = new Handler();

        // Gives the ad activity time to become the current one before it is looked up.
        final int delay = 300;
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    final Activity activity = getCurrentActivity();
                    if (activity != null) {
                        Log.e("AdUtility", activity.getLocalClassName());
                        // Any other foreground activity leaves the shield off.
                        if (!activity.getLocalClassName().contains("AudienceNetworkActivity")) {
                            return;
                        }
                        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Log.e("AdUtility", "fan inter shield activated");
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                Log.e("AdUtility", "fan inter shield deactivated");
                            }
                        }, AdUtility.getFanInter(activity) * 250);
                    } else {
                        Log.e("AdUtility", "activity null");
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delay);
    }

    /**
     * Returns the first activity that is not paused, read from ActivityThread through reflection.
     */
    @SuppressWarnings("JavaReflectionMemberAccess")
    @SuppressLint("PrivateApi")
    public static Activity getCurrentActivity() throws ClassNotFoundException, NoSuchMethodException,
            NoSuchFieldException, InvocationTargetException, IllegalAccessException {
        // Depends on private framework fields mActivities, paused and activity; if a platform
        // release renames them this throws NoSuchFieldException.
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        Object currentActivityThread = activityThread.getMethod("currentActivityThread").invoke(null);
        Field fieldActivities = activityThread.getDeclaredField("mActivities");
        fieldActivities.setAccessible(true);
        Map<Object, Object> activities = (Map<Object, Object>) fieldActivities.get(currentActivityThread);
        if (activities == null) {
            return null;
        }
        // Map iteration order decides which one is returned when several activities are unpaused;
        // returns null when all are paused.
        for (Object record : activities.values()) {
            Class<?> recordClass = record.getClass();
            Field fieldPaused = recordClass.getDeclaredField("paused");
            fieldPaused.setAccessible(true);
            if (!fieldPaused.getBoolean(record)) {
                Field fieldActivity = recordClass.getDeclaredField("activity");
                fieldActivity.setAccessible(true);
                return (Activity) fieldActivity.get(record);
            }
        }
        return null;
    }

    /**
     * Resolves ids in array order, so index 0 is the first-choice unit.
     */
    public static String[] getBannerAdIds(Context context) {
        String[] bannerids = new String[bannerAdIds.length];
        for (int i = 0; i < bannerAdIds.length; i++) {
            bannerids[i] = context.getString(bannerAdIds[i]);
        }
        return bannerids;
    }

    public static final int[] bannerAdIds = {
            R.string.banner_ad_id_highest,
            R.string.banner_ad_id_high,
            R.string.banner_ad_id_manual_hm,
            R.string.banner_ad_id_manual_hm2,
            R.string.banner_ad_id_mid,
            R.string.banner_ad_id_manual_ml,
            R.string.banner_ad_id_manual_ml2,
            R.string.banner_ad_id_low};

    /**
     * Order is the fallback order tried on load failure.
     */
    public static final int[] interstitialAdIds = {
            R.string.interstital_ad_id_highest,
            R.string.interstital_ad_id_high,
            R.string.interstital_ad_id_manual_hm,
            R.string.interstital_ad_id_manual_hm2,
            R.string.interstital_ad_id_mid,
            R.string.interstital_ad_id_manual_ml,
            R.string.interstital_ad_id_manual_ml2,
            R.string.interstital_ad_id_low};

    public static final int[] admobNativeFrontIds = {
            R.string.admob_native_front_highest,
            R.string.admob_native_front_high,
            R.string.admob_native_front_manual_hm,
            R.string.admob_native_front_manual_hm2,
            R.string.admob_native_front_mid,
            R.string.admob_native_front_manual_ml,
            R.string.admob_native_front_manual_ml2,
            R.string.admob_native_front_low};

    public static final int[] admobNativeExitIds = {
            R.string.admob_native_exit_highest,
            R.string.admob_native_exit_high,
            R.string.admob_native_exit_manual_hm,
            R.string.admob_native_exit_manual_hm2,
            R.string.admob_native_exit_mid,
            R.string.admob_native_exit_manual_ml,
            R.string.admob_native_exit_manual_ml2,
            R.string.admob_native_exit_low};

    public static final int[] admobNativeExitCameraIds = {
            R.string.admob_native_exit_camera_highest,
            R.string.admob_native_exit_camera_high,
            R.string.admob_native_exit_camera_manual_hm,
            R.string.admob_native_exit_camera_manual_hm2,
            R.string.admob_native_exit_camera_mid,
            R.string.admob_native_exit_camera_manual_ml,
            R.string.admob_native_exit_camera_manual_ml2,
            R.string.admob_native_exit_camera_low};

    public static final int[] admobNativeExitCollageIds = {
            R.string.admob_native_exit_collage_highest,
            R.string.admob_native_exit_collage_high,
            R.string.admob_native_exit_collage_manual_hm,
            R.string.admob_native_exit_collage_manual_hm2,
            R.string.admob_native_exit_collage_mid,
            R.string.admob_native_exit_collage_manual_ml,
            R.string.admob_native_exit_collage_manual_ml2,
            R.string.admob_native_exit_collage_low};

    public static final int[] admobNativeSaveIds = {
            R.string.admob_native_save_highest,
            R.string.admob_native_save_high,
            R.string.admob_native_save_manual_hm,
            R.string.admob_native_save_manual_hm2,
            R.string.admob_native_save_mid,
            R.string.admob_native_save_manual_ml,
            R.string.admob_native_save_manual_ml2,
            R.string.admob_native_save_low};

    /**
     * Only the first two entries differ from the default set; the rest are shared.
     */
    public static final int[] interstitialAdIdsGroupB = {
            R.string.interstital_ad_id_highest_group_b,
            R.string.interstital_ad_id_high_group_b,
            R.string.interstital_ad_id_manual_hm,
            R.string.interstital_ad_id_manual_hm2,
            R.string.interstital_ad_id_mid,
            R.string.interstital_ad_id_manual_ml,
            R.string.interstital_ad_id_manual_ml2,
            R.string.interstital_ad_id_low};

    public static final int[] interstitialAdIdsGroupC = {
            R.string.interstital_ad_id_highest_group_c,
            R.string.interstital_ad_id_high_group_c,
            R.string.interstital_ad_id_manual_hm,
            R.string.interstital_ad_id_manual_hm2,
            R.string.interstital_ad_id_mid,
            R.string.interstital_ad_id_manual_ml,
            R.string.interstital_ad_id_manual_ml2,
            R.string.interstital_ad_id_low};

    /**
     * Same array instance, not a copy.
     */
    private static final int[] defaultInterstitialIds = interstitialAdIds;

}
