package com.elvalia.photolib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;

/** Sample size calculator class. Depends on the device's available memory and limit value calculates best sample size for image loading.  */
public class SampleSizeCalculator {

    public static String sharedTag;
    private static final String logTag = "b";

    public static boolean isAmazonMarket(Context context) {
        int isAmazonMarket = 0;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            // The metadata value must be exactly 1 to count as set. A missing metadata bundle
            // throws, and the exception is caught and treated as 0.
            isAmazonMarket = aBundle.getInt("amazon_market");
            if (isAmazonMarket < 0) isAmazonMarket = 0;
        } catch (Exception e) {
            e.printStackTrace();
            isAmazonMarket = 0;
        }

        return isAmazonMarket == 1;
    }

    public static double getAvailableMemory() {
        double maxMemory = Runtime.getRuntime().maxMemory();
        double currentMemoryUsage = Runtime.getRuntime().totalMemory();
        double nativeMemoryUsage = Debug.getNativeHeapAllocatedSize();
        double freeMemory = Runtime.getRuntime().freeMemory();
        // Estimated headroom is the heap limit minus the used Java heap, minus native allocations.
        return maxMemory - (currentMemoryUsage - freeMemory) - nativeMemoryUsage;
    }

    private static boolean isLowEndDevice(Context context, String deviceString) {
        return isLowRamDevice(context) || isBroccoliDevice(deviceString);
    }

    private static boolean isLowRamDevice(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // isLowRamDevice exists only from API 19, so earlier devices are never reported as
            // low-RAM here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.e(logTag,"activityManager.isLowRamDevice " + activityManager.isLowRamDevice());
                return activityManager.isLowRamDevice();
            }
            return false;
        } else {
            return false;
        }
    }

    /** Check if device is broccoli! */
    public static boolean isBroccoliDevice(String deviceString) {

        if(deviceString != null){
            return deviceString.equals("broccoli");
        }

        return false;
    }

    /** Computes the maximum side length that fits into the available memory, capped by the limit divided by the square root of the area size. */
    public static int computeMaxSize(Context context, int areaSize, float limit, boolean isAmazonMarket, String deviceString) {

        float perPixelCost = 0;

        if (isAmazonMarket) {
            perPixelCost = 30.0F;
        } else {
            perPixelCost = 60.0F;
        }

        boolean isLowRam = isLowEndDevice(context, deviceString);
        Log.e("b", "isLowRam " + isLowRam);
        if (isLowRam) {
            // On low-end devices both the per-pixel cost and the limit are forced to 600, which
            // shrinks the result sharply.
            perPixelCost = 600.0F;
            limit = 600.0F;
        }

        Log.e("b", "divider = " + perPixelCost);

        double availableMemory = getAvailableMemory();
        double divider = areaSize * perPixelCost;

        // The side length of a square whose areaSize copies fit in memory at perPixelCost bytes per
        // pixel. For example, 240,000,000 / (4 * 60) gives 1,000,000, and its square root is 1000.
        int maxSizeLimit = (int) Math.sqrt(availableMemory / divider);

        if (maxSizeLimit <= 0) {
            // A non-positive estimate falls back to the fixed limit. The min below then yields
            // that same value.
            maxSizeLimit = computeLimit(areaSize, limit);
        }

        Log.e("b", "maxSize = " + maxSizeLimit);

        // The result is always capped at limit / sqrt(areaSize). For example, a limit of 2048 with
        // an areaSize of 4 gives 1024.
        maxSizeLimit = Math.min(maxSizeLimit, computeLimit(areaSize, limit));

        Log.e("b", "maxSize = " + maxSizeLimit);

        return maxSizeLimit;
    }

    /** Computes the maximum side length that fits into the available memory, capped by the limit. */
    public static int computeSampleSize(Context context, float limit, boolean isAmazonMarket, String deviceString) {

        float perPixelCost = 0;
        if (isAmazonMarket) {
            perPixelCost = 30.0F;
        } else {
            perPixelCost = 60.0F;
        }

        if (isLowEndDevice(context, deviceString)) {
            perPixelCost = 600.0F;
        }

        Log.e("b", "divider = " + perPixelCost);

        double availableMemory = getAvailableMemory();

        // The result is the side length of one square image at perPixelCost bytes per pixel. If it
        // is zero or negative, the limit is returned unchanged.
        int newLimit = (int) Math.sqrt(availableMemory / perPixelCost);
        if (newLimit > 0) {
            return (int) Math.min(newLimit, limit);

        } else {
            return (int) limit;
        }
    }

    /** Divides the limit by the square root of the area size. */
    private static int computeLimit(int areaSize, float limit) {

        double divider = Math.sqrt(areaSize);

        // Truncated toward zero. An areaSize of 0 divides by zero, which yields infinity and casts
        // to Integer.MAX_VALUE.
        int newLimit = (int) (limit / divider);

        Log.e("b", "limit = " + newLimit);

        return newLimit;
    }
}
