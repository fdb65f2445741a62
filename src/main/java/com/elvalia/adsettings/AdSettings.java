package com.elvalia.adsettings;

import android.app.Activity;

import com.elvalia.adfree.AdFreeHelper;

/**
 * Switches ads off: the static flag for the whole process, isAdsDisabled when ad removal is owned.
 */
public class AdSettings {
    /**
     * Held only in memory, so it is false again each time the process starts.
     */
    public static boolean adsDisabled = false;

    public static boolean isAdsDisabled(Activity activity) {
        return AdFreeHelper.isAdFree(activity);
    }
}
