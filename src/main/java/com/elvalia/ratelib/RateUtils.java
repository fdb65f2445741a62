package com.elvalia.ratelib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.elvalia.photolib.SampleSizeCalculator;

/**
 * Keeps the rating request state in default shared preferences and opens the store.
 */
public class RateUtils {
    static final String LAUNCH_COUNT = "rate_launch_count";
    static final String ANSWERED = "rate_request_answered";

    /**
     * Counts this call as one app opening; true from the launchThreshold-th opening on, until the
     * request is answered.
     */
    public static boolean shouldShowRatingRequest(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Once the request is answered, the count stops growing and the request is never shown
        // again.
        if (prefs.getBoolean(ANSWERED, false)) {
            return false;
        }
        // For example, with launchThreshold 3 the first two calls return false and every later
        // call returns true.
        int launches = prefs.getInt(LAUNCH_COUNT, 0) + 1;
        // apply() updates the in-memory preferences at once and writes to disk later, so the next
        // call already sees the new count.
        prefs.edit().putInt(LAUNCH_COUNT, launches).apply();
        return launches >= AppiraterBase.launchThreshold;
    }

    public static void showRatingRequest(FragmentActivity activity) {
        // The tag names the fragment inside the support fragment manager.
        new RatingRequestDialogFragment().show(activity.getSupportFragmentManager(), "rating_request");
    }

    public static void markRatingRequestAnswered(Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(ANSWERED, true).apply();
    }

    public static boolean isAmazonStore(Activity activity) {
        return SampleSizeCalculator.isAmazonMarket(activity);
    }

    /**
     * Opens the market link; without an app that handles it, the same page on the web.
     */
    public static void openStorePage(Activity activity, String packageName) {
        try {
            // The market scheme needs an installed store app. Without one, the fallback below
            // opens the web page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
