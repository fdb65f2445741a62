/*
 * Checks that when RemoteConfigManager's fetches fail, each of the four stored timing values ends
 * as a default. The two interstitial periods set beforehand keep 40 and 90, and the two fan values
 * come out as 8 and 12.
 */
package com.elvalia.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    /** The fetch fails on the stand-in, so each value is the default the manager set. */
    @Test
    public void failedFetchesStoreTheDefaults() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Stored before fetching, so the failed fetches must leave these two as they are.
        AdUtility.setInterInter(activity, 40);
        AdUtility.setEditInter(activity, 90);
        RemoteConfigManager config = new RemoteConfigManager(activity, "promo");
        config.fetchFanTimeout(activity);
        config.fetchFanInterTimeout(activity);
        config.fetchInterPeriod(activity);
        config.fetchInterEditPeriod(activity);
        // Fetch results are handled on the main looper, so it is idled before the values are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, AdmobNativeAdHelper.getFanPeriod(activity));
        assertEquals(12, AdUtility.getFanInter(activity));
        assertEquals(40, AdUtility.getInterInter(activity));
        assertEquals(90, AdUtility.getEditInter(activity));
    }
}
