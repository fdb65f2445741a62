/*
 * Loads a Google Mobile Ads unified native ad into a LinearLayout container of an activity and
 * sizes its media to the screen. Construction runs configure, which measures the display, caches
 * soft-key detection in default shared preferences, picks a dimension set and computes maxHeight,
 * then starts the first load. Each loaded ad is inflated from the layout resource, filled by
 * populateAdView and swapped into the container. A failed load moves adUnitIndex to the next id
 * and retries, at most 12 times per 15 second window. Once the ad view is shown, ads mediated
 * through a Facebook adapter get a timed fanShield on their FanLinearLayout.
 */
package com.elvalia.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.elvalia.adlib.R;

import java.util.List;
import java.util.Random;

public class AdmobNativeAdHelper {
    /**
     * Adapter class name of the most recent loaded ad that reported one; a later ad without one
     * leaves the old value in place, and startFanTimeout checks it for "facebook".
     */
    String mediationAdapterClassName = null;
    private float screenRatio = 1.0f;
    boolean hasSoftKeys = false;
    /**
     * loadAd sets both flags to false, then the AdListener sets them: adLoaded true on load, and
     * adFailed true with adLoaded false on each failure, including failures that are then retried.
     */
    public boolean adLoaded = false;
    public boolean adFailed = false;
    private int screenWidth;
    /**
     * Pixel cap for media and image height, computed once in configure and read by populateAdView;
     * at 0 the still image gets no cap.
     */
    int maxHeight;
    /**
     * 197 marks "no override": populateAdView recolors the headline and body only when textColor
     * differs from it.
     */
    int textColor = 197;
    public static int defaultFanPeriod = 12;
    /**
     * getFanPeriod uses this only when no "fan_period" preference is stored; setFanPeriod updates
     * both.
     */
    public static int fanPeriod = defaultFanPeriod;
    private Activity activity;
    /**
     * Position in adUnitIds of the unit requested next; each retry advances it modulo the array
     * length, so with three ids index 2 wraps to 0.
     */
    private int adUnitIndex = 0;
    private String adUnitIdTest2;
    private String adUnitIdTest3;
    private int nativeTestGroup;
    private int failCount = 0;
    /**
     * Static, so the 15 second fail window is shared by every helper instance in the process,
     * while failCount stays per instance.
     */
    private static long lastFailTime;
    boolean abTestEnabled = false;
    /**
     * One of the three four-entry arrays below, chosen in configure; computeMaxHeight indexes it
     * from 0 to 3 by screen ratio.
     */
    private int[] dimenIds;
    private AdLoadListener listener;
    private int containerId;
    private int layoutResId;
    private boolean useExtraAdUnits = false;
    private String[] adUnitIds;
    private String [] extraAdUnitIds;

    /**
     * configure already starts a load inside the constructor, so a listener set here only receives
     * callbacks that arrive after this call; both callbacks are null-checked.
     */
    public void setListener(AdLoadListener adLoadListener) {
        this.listener = adLoadListener;
    }

    private static final int[] smallDimens = {R.dimen.admob_native_ad_image_small_dimen_1,
            R.dimen.admob_native_ad_image_small_dimen_2,
            R.dimen.admob_native_ad_image_small_dimen_3,
            R.dimen.admob_native_ad_image_small_dimen_4,
    };

    private static final int[] extraDimens = {R.dimen.admob_native_ad_image_extra_dimen_1,
            R.dimen.admob_native_ad_image_extra_dimen_2,
            R.dimen.admob_native_ad_image_extra_dimen_3,
            R.dimen.admob_native_ad_image_extra_dimen_4,
    };

    private static final int[] backDimens = {R.dimen.admob_native_ad_image_extra_dimen_1_back,
            R.dimen.admob_native_ad_image_extra_dimen_2_back,
            R.dimen.admob_native_ad_image_extra_dimen_3_back,
            R.dimen.admob_native_ad_image_extra_dimen_4_back,
    };

    public AdmobNativeAdHelper(Activity activity, int adUnitId, int containerId, int layoutResId, boolean
            doNotAllowMoreThan16x9, int textColor) {
        this.textColor = textColor;
        this.layoutResId = layoutResId;
        // The single id is wrapped in a one-element array, so every retry requests the same unit
        // again.
        configure(activity, new int[]{adUnitId}, containerId, doNotAllowMoreThan16x9, false);
    }

    public AdmobNativeAdHelper(Activity activity, int[] adUnitIds, int containerId, int layoutResId,
                          boolean doNotAllowMoreThan16x9, int textColor) {
        this.textColor = textColor;
        this.layoutResId = layoutResId;
        configure(activity, adUnitIds, containerId, doNotAllowMoreThan16x9, false);
    }


    /**
     * Clearing both flags first means callers polling adLoaded and adFailed see only the outcome
     * of this request.
     */
    public void loadAd() {
        adFailed = false;
        adLoaded = false;
        loadAdWithLayout(layoutResId);
    }

    /**
     * @param containerId it should be a linear layout. The ad is inflated inside this container.
     * @param doNotAllowMoreThan16x9 selects the back dimension set for the maximum ad height.
     */
    void configure(Activity activity, int[] adUnitIds, int containerId, boolean doNotAllowMoreThan16x9, boolean useSmallDimens) {

        // Display.getSize gives the usable app area, which can be smaller than the physical screen
        // when system bars take space; hasSoftKeys compares the two.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // activity must be stored before computeMaxHeight runs, since it reads resources through
        // it.
        this.activity = activity;
        this.containerId = containerId;
        screenWidth = size.x;
        int screenHeight = size.y;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Soft-key detection runs once per install; later instances read the cached answer from
        // default shared preferences.
        if (prefs.getBoolean("hasSoftKeyChecked", false)) {
            hasSoftKeys = prefs.getBoolean("hasSoftKeys", true);
            Log.e("AdmobNativeAdvHelper", "from prefs hasSoftKeys " + hasSoftKeys);

        } else {
            SharedPreferences.Editor editor = prefs.edit();
            hasSoftKeys = hasSoftKeys(activity, display);
            editor.putBoolean("hasSoftKeyChecked", true);
            editor.putBoolean("hasSoftKeys", hasSoftKeys);
            editor.apply();
        }
        // Priority is small dimens over back dimens over extra dimens; both constructors pass
        // useSmallDimens false. dimenIds must be set before computeMaxHeight indexes it.
        dimenIds = extraDimens;
        if (doNotAllowMoreThan16x9) {
            dimenIds = backDimens;
        }
        if (useSmallDimens) {
            dimenIds = smallDimens;
        }
        // Height over width, so portrait 1080x1920 gives about 1.778 and any landscape size gives
        // a value below 1.
        screenRatio = (float) screenHeight / screenWidth;
        Log.e("AdmobNativeAdvHelper", "screenRatio " + screenRatio);
        Log.e("AdmobNativeAdvHelper", "hasSoftKeys " + hasSoftKeys);
        maxHeight = computeMaxHeight(screenRatio, doNotAllowMoreThan16x9);
        Log.e("AdmobNativeAdvHelper", "max height " + maxHeight);

        String adAppId = activity.getString(R.string.admob_app_id);

        // Resource ids become ad unit strings once here; adUnitIds needs at least one entry, since
        // the first load reads index 0.
        this.adUnitIds = new String [adUnitIds.length];
        for (int i=0; i<adUnitIds.length; i++) {
            this.adUnitIds[i] = activity.getString(adUnitIds[i]);
        }

        // The SDK is initialized before loadAd sends the first request.
        MobileAds.initialize(activity, adAppId);
        loadAd();
    }

    /**
     * Picks one of four dimension entries by screen ratio, tallest bucket first; in the two middle
     * buckets, back cards lose the navigation bar height when soft keys take space. Example:
     * 1080x2160 gives 2.0 and dimenIds[3]; 1080x1920 gives about 1.778 and dimenIds[2], minus for
     * instance a 126 px bar if doNotAllowMoreThan16x9 and hasSoftKeys are both true.
     */
    private int computeMaxHeight(float screenRatio,
                                 boolean doNotAllowMoreThan16x9) {
        int navBarHeight = getNavigationBarHeight(activity);
        Log.e("AdmobNativeAdvHelper", "size of nav " + navBarHeight);
        int result = 0;

        if (screenRatio > 1.794) {
            Log.e("AdmobNativeAdvHelper", "ratio 1.8");
            // getDimension returns pixels as a float; the cast truncates toward zero.
            result = (int) activity.getResources().getDimension(dimenIds[3]);
        } else if (screenRatio > 1.7717777f) {
            result = (int) activity.getResources().getDimension(dimenIds[2]);
            Log.e("AdmobNativeAdvHelper", "result " + result);
            Log.e("AdmobNativeAdvHelper", "ratio 16/9");
            if (doNotAllowMoreThan16x9) {
                // handled only for back cards, front cards are taken full size
                if (hasSoftKeys) {
                    result = result - navBarHeight;
                }
            }
        } else if (screenRatio > 1.6606666f) {
            result = (int) activity.getResources().getDimension(dimenIds[1]);
            Log.e("AdmobNativeAdvHelper", "ratio 5/3");
            if (doNotAllowMoreThan16x9) {
                if (hasSoftKeys) {
                    result = result - navBarHeight;
                }
            }
        } else {
            // Ratios at or below the lowest threshold, including every landscape screen, use the
            // first entry with no navigation bar adjustment.
            Log.e("AdmobNativeAdvHelper", "ratio else");
            result = (int) activity.getResources().getDimension(dimenIds[0]);
        }
        return result;
    }

    /**
     * Binds the ad's assets to the inflated layout, then sizes the media: video gets a MediaView
     * of computed height, and a still image goes into the ImageView capped at maxHeight.
     */
    private void populateAdView(UnifiedNativeAd nativeAd,
                                UnifiedNativeAdView adView) {
        boolean hasVideo = nativeAd.getVideoController().hasVideoContent();
        Log.e("AdmobNativeAdvHelper", "has video? = " + hasVideo);

        // Asset views must be registered on the ad view before the getters below return them; the
        // ids come from the layout passed to loadAdWithLayout.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        // If any cast or setter in this block throws, the remaining text and icon assets keep the
        // layout's content and the exception is dropped.
        try {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

            if (nativeAd.getIcon() != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            }
        } catch (Exception e) {

        }


        if (textColor != 197) {
            ((TextView)adView.getHeadlineView()).setTextColor(textColor);
            ((TextView) adView.getBodyView()).setTextColor(textColor);
        }

        MediaView mediaView = adView.getMediaView();

        if (hasVideo == true) {
            // this is a video
            if (mediaView != null) {
                mediaView.setVisibility(View.VISIBLE);
                mediaView.bringToFront();
                float videoAspectRatio = nativeAd.getVideoController().getAspectRatio();
                // without a usable aspect ratio the max height is taken, else the height follows the screen width
                if (videoAspectRatio <= 0.1f) {
                    videoAspectRatio = maxHeight;
                }
                else {
                    // Example: screenWidth 1080 and aspect ratio 1.5 give min(720, maxHeight);
                    // with maxHeight 600 the view is 600 px tall. From here the variable holds a
                    // height in pixels, not a ratio.
                    videoAspectRatio = Math.min((int) (screenWidth / videoAspectRatio), maxHeight);
                }
                mediaView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) videoAspectRatio));

                // Images the SDK adds inside the MediaView keep their proportions when scaled.
                mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ((ImageView) child).setAdjustViewBounds(true);
                        }

                    }

                    @Override
                    public void onChildViewRemoved(View parent,
                                                   View child) {

                    }
                });
            }
        } else {
            // this is an image.
            if (mediaView != null) mediaView.setVisibility(View.GONE);

            // Only the first image is shown; with an empty list the ImageView keeps what the
            // layout gives it.
            List<NativeAd.Image> images = nativeAd.getImages();
            Log.e("AdmobNativeAdvHelper", "images size = "+images.size());
            if (images.size() > 0) {
                ImageView imageView = (ImageView) adView.getImageView();
                if (imageView != null) {
                    imageView.bringToFront();
                    imageView.setImageDrawable(images.get(0).getDrawable());
                    if (maxHeight > 0) {
                        imageView.setMaxHeight (maxHeight);
                    }
                }
            }
            if (mediaView != null) {
                // Any ImageView later added inside the hidden MediaView is capped at the front
                // max-height dimension; if activity is null, imageHeight stays -1 and no cap is
                // set.
                mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        Log.e("AdmobNativeAdvHelper", "child added ");
                        if (child instanceof ImageView) {
                            ImageView imageChild = ((ImageView)child);
                            imageChild.setAdjustViewBounds(true);
                            int imageHeight = -1;
                            if (activity != null) {
                                imageHeight = (int) activity.getResources().getDimension(R.dimen.admob_native_ad_image_front_max_height);
                            }

                            if (imageHeight > 0) {
                                imageChild.setMaxHeight(imageHeight);
                            }

                            Log.e("AdmobNativeAdvHelper", "child is imageview");
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent,
                                                   View child) {
                        Log.e("AdmobNativeAdvHelper", "child removed");
                    }
                });
            }
        }
        // Missing optional assets become INVISIBLE rather than GONE, so the layout keeps their
        // space.
        if (nativeAd.getPrice() == null) {
            View priceView = adView.getPriceView();
            if (priceView != null) priceView.setVisibility(View.INVISIBLE);
        }

        if (nativeAd.getStore() == null) {
            View storeView = adView.getStoreView();
            if (storeView != null) storeView.setVisibility(View.INVISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            View ratingBar = adView.getStarRatingView();
            if (ratingBar != null) ratingBar.setVisibility(View.INVISIBLE);
        }

        // Runs after every asset view above is registered, so the ad is tied to the views set on
        // the ad view.
        adView.setNativeAd(nativeAd);
    }

    // Builds a loader for the current ad unit, inflates the given layout for the loaded ad and
    // retries with the next ad unit on failure.
    private void loadAdWithLayout(final int layoutId) {
        AdLoader.Builder builder = null;

        // The group is drawn once from 1 to 3 and persisted under "native_a_b_test", so a device
        // stays in its group; groups 2 and 3 fall back to the current unit when their test id is
        // null.
        if (abTestEnabled) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            nativeTestGroup = prefs.getInt("native_a_b_test", -1);
            if (nativeTestGroup <= 0) {
                nativeTestGroup = randomInRange(1, 3);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("native_a_b_test", nativeTestGroup);
                editor.apply();
            }

            Log.e("AdmobNativeAdvHelper", "native test group " + nativeTestGroup);
            if (nativeTestGroup == 1) {
                builder = new AdLoader.Builder(activity, this.adUnitIds[adUnitIndex]);
            } else if (nativeTestGroup == 2 && adUnitIdTest2 != null) {
                builder = new AdLoader.Builder(activity, adUnitIdTest2);
            } else if (nativeTestGroup == 3 && adUnitIdTest3 != null) {
                builder = new AdLoader.Builder(activity, adUnitIdTest3);
            }
        }

        // Reached when A/B testing is off or the chosen group has no test id.
        if (builder == null) {
            builder = new AdLoader.Builder(activity, this.adUnitIds[adUnitIndex]);
        }

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                   @Override
                   public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                       // Looked up on each load, so the ad lands in whatever view currently has
                       // containerId; if none is found, the ad view is populated but not attached.
                       LinearLayout container = (LinearLayout) activity.findViewById(containerId);
                       // Inflated with no parent; the container adds it only after removing the
                       // previous ad.
                       final UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater()
                               .inflate(layoutId, null);
                       if (unifiedNativeAd != null) {
                           if (unifiedNativeAd.getMediationAdapterClassName() != null) {
                               mediationAdapterClassName = unifiedNativeAd.getMediationAdapterClassName();
                               Log.e("AdmobNativeAdvHelper", "     unified.getMediationAdapterClassName() " + mediationAdapterClassName);
                           }
                       }

                       // One-shot: the listener removes itself on the first layout pass, so
                       // waitForLayout starts once per inflated ad view; below API 16 only the
                       // older-named removal method exists.
                       adView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                           @Override
                           public void onGlobalLayout() {
                               Log.e("AdmobNativeAdvHelper", "is shown" + adView.isShown());
                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                   adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                               } else {
                                   adView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                               }
                               AdmobNativeAdHelper.this.waitForLayout(adView);
                           }
                       });

                       // Populated before it is added to the container, so the layout listener
                       // above fires on a filled view.
                       populateAdView(unifiedNativeAd, adView);
                       if (container != null) {
                           container.removeAllViews();
                           container.addView(adView);
                       }
                   }
               });

        //configure native ad callback
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("AdmobNativeAdvHelper", "adIdIndex " + adUnitIndex);
                adLoaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Failure reaches the listener before any retry, so it can see onAdFailed followed
                // later by onAdLoaded.
                adFailed = true;
                adLoaded = false;
                if (listener != null) {
                    listener.onAdFailed();
                }

                // Only the control group, or runs without A/B testing, rotate to the next unit.
                if (nativeTestGroup == 1 || !abTestEnabled) {
                    Log.e("AdmobNativeAdvHelper", "interFailCount " + failCount + " nativeTestGroup = " + nativeTestGroup);
                    // A gap over 15000 ms since the last failure restarts the count, so up to 12
                    // retries chain within one burst. After the 12th the chain stops, and a later
                    // failure resumes it only once more than 15 s have passed.
                    if (System.currentTimeMillis() - lastFailTime > 15000){
                        failCount = 0;
                    }

                    if (failCount < 12) {
                        adUnitIndex = (adUnitIndex + 1) % adUnitIds.length;
                        // The new request is asynchronous, so the counter and timestamp below are
                        // updated before its result arrives.
                        loadAdWithLayout(layoutId);
                        Log.e("AdmobNativeAdvHelper", "onAdFailedToLoad " + errorCode);
                        failCount++;
                        lastFailTime = System.currentTimeMillis();
                    }
                }
            }
        }).build();

        // Every request carries a Facebook adapter extras bundle with no extras.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, null);
        // Each extra id longer than one character is passed to the builder's b method; null and
        // one-character entries are skipped.
        if (useExtraAdUnits && this.extraAdUnitIds != null && extraAdUnitIds.length > 0) {
            for (String id : this.extraAdUnitIds) {
                if (id != null && id.length() > 1) {
                    adRequestBuilder.b(id);
                }
            }
        }
        adLoader.loadAd(adRequestBuilder.build());
    }

    public static int randomInRange(int min,
                                    int max) {
        // nextInt(max - min + 1) gives 0 to max - min, shifted by min, so both ends are inclusive:
        // randomInRange(1, 3) yields 1, 2 or 3.
        return new Random().nextInt((max - min) + 1) + min;
    }

    /**
     * From API 17, any gap between real and usable display metrics in either dimension counts as
     * soft keys. Earlier, soft keys are assumed when the device has neither a permanent menu key
     * nor a back key.
     */
    public static boolean hasSoftKeys(Context context,
                                      Display display) {
        boolean hasSoftwareKeys;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // Example: a real height of 2280 against a usable 2154 gives a positive gap, so the
            // result is true.
            hasSoftwareKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            hasSoftwareKeys = !hasMenuKey && !hasBackKey;
        }

        return hasSoftwareKeys;
    }

    /**
     * Reads the platform's navigation_bar_height dimension in pixels. It returns 0 when the
     * resource is absent or the lookup throws, so computeMaxHeight then subtracts nothing.
     */
    private int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();

        try {
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * Polls every 500 ms on the current thread's looper and keeps going while the view is not
     * shown; it stops once the view is detached, replaced by another ad or closed with its screen.
     */
    void waitForLayout(final View view) {

        // new Handler() binds to the calling thread's looper, so this must run on a looper thread
        // such as the main thread, where the layout callback runs.
        final Handler layoutCheckHandler = new Handler();
        layoutCheckHandler.postDelayed(new Runnable() {
                                           @Override
                                           public void run() {
                                               if (view.isShown()) {
                                                   startFanTimeout(view);
                                               } else if (view.isAttachedToWindow()) {
                                                   waitForLayout(view);
                                               }
                                           }
                                       }, 500
        );
    }

    /**
     * Acts only for ads whose adapter class name contains "facebook" in any case, and only if the
     * view holds a FanLinearLayout. It sets fanShield, then clears it after getFanPeriod times 500
     * ms, which is 6000 ms at the default period of 12.
     */
    public void startFanTimeout (final View view) {
        if (view != null && mediationAdapterClassName != null && mediationAdapterClassName.toLowerCase().contains("facebook")) {
            final FanLinearLayout fanLayout = (FanLinearLayout) view.findViewById(R.id.fanlinearlayout);
            if (fanLayout == null) return;
            fanLayout.fanShield = true;
            Handler shieldShutter = new Handler();
            shieldShutter.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fanLayout == null) {
                        FanLinearLayout layout = (FanLinearLayout) view.findViewById(R.id.fanlinearlayout);
                        layout.fanShield = false;
                        return;
                    }
                    fanLayout.fanShield = false;
                    Log.e("AdmobNativeAdvHelper", "FAN_TIMEOUT " + getFanPeriod(view.getContext()));
                }
            }, getFanPeriod(view.getContext()) * 500);
        }
    }

    /**
     * Updates the in-memory fallback and persists the value, so getFanPeriod returns it in later
     * processes too; setFanPeriod(context, 20) gives a 10 s shield.
     */
    public static void setFanPeriod (Context context, int period) {
        fanPeriod = period;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("fan_period", period);
        editor.apply();
    }

    /**
     * A stored "fan_period" always wins; the static field only supplies the default when nothing
     * is stored.
     */
    public static int getFanPeriod(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("fan_period", fanPeriod);
    }
    /**
     * Fed by the AdListener in loadAdWithLayout; onAdFailed fires on every failure, including ones
     * followed by a retry.
     */
    public interface AdLoadListener {
        public void onAdLoaded ();
        public void onAdFailed ();
    }
}
