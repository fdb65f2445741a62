package com.elvalia.commonlib;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the pro version is owned. No store is here: it reads the purchase record a store would
 * keep, a default SharedPreferences flag that nothing in the app writes, so it answers no.
 */
public class CommonLibrary {

    public static final String KEY_APP_PRO = "app_pro";

    /**
     * False until something stores true under KEY_APP_PRO, so every install starts without pro.
     */
    public static boolean isAppPro(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_APP_PRO, false);
    }
}
