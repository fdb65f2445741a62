package com.elvalia.adfree;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether ad removal is owned. No store is here: it reads the purchase record a store would keep,
 * a default SharedPreferences flag that nothing in the app writes, so it answers no.
 */
public class AdFreeHelper {

    public static final String KEY_AD_FREE = "ad_free";

    /**
     * False until something stores true under KEY_AD_FREE, so a new install reports no ad removal.
     */
    public static boolean isAdFree(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_AD_FREE, false);
    }
}
