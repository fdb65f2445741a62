/*
 * Activity base that may show a rating request each time it is created or restarted, when
 * RateUtils reports one is due and the shouldShowRate hook agrees. The static showRateIfNeeded
 * runs the same RateUtils check for any FragmentActivity but skips the hook.
 */
package com.elvalia.ratelib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class AppiraterBase extends FragmentActivity {
    static int launchThreshold = 2600;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAndShowRate();
    }

    protected void checkAndShowRate() {
        if (RateUtils.shouldShowRatingRequest(this) && shouldShowRate()) {
            RateUtils.showRatingRequest(this);
        }
    }

    public static void showRateIfNeeded(FragmentActivity activity) {
        if (RateUtils.shouldShowRatingRequest(activity)) {
            RateUtils.showRatingRequest(activity);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        checkAndShowRate();
    }

    /**
     * Subclasses override this to hold the request back; returning true leaves the decision to
     * RateUtils alone.
     */
    protected boolean shouldShowRate() {
        return true;
    }
}
