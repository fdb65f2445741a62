package com.elvalia.imagesavelib;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about installed apps and the store referrer that links from this app carry.
 */
public class AppInfo {

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            // Flags 0, because only whether the package exists matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppIdentifier(Context context) {
        return context.getPackageName();
    }

    /**
     * The referrer parameter, to be appended to a store link right after the package id.
     */
    public static String getReferrer(Context context) {
        // %3D is an encoded '=', so the store receives the referrer as the single value
        // utm_source=<package name>.
        return "&referrer=utm_source%3D" + getAppIdentifier(context);
    }

    public static String getMarketUrlSuffix(Context context) {
        return getReferrer(context);
    }
}
