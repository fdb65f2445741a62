/*
 * Robolectric tests for AdUtility's interstitial flow, whose ad, last show time and period live in
 * static fields. Each test clears those fields and loads an ad first, so no state leaks between
 * tests. Time moves only by idling the main looper for given durations, which runs the delays the
 * code posts in a set order. The tests check the splash-then-ad show and its minimum period, the
 * reload with another unit id after a failure, and that a loaded ad keeps no destroyed activity
 * alive.
 */
package com.elvalia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elvalia.adresources.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdUtilityTest {
    Activity activity;

    @Before
    public void loadInterstitial() {
        activity = Robolectric.setupActivity(Activity.class);
        // Static fields outlive a test in the same JVM, so they are reset before each load.
        AdUtility.interstitialAd = null;
        AdUtility.lastShowTime = 0;
        AdUtility.loadInterstitial(activity);
        // idle(0) runs only tasks already due, which is enough for the load callback to mark the
        // ad loaded.
        idle(0);
        assertTrue(AdUtility.interstitialAd.isLoaded());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Pops the next started activity; with none it is null and this throws, so the test that
     * expects none checks getNextStartedActivity directly.
     */
    String startedActivity() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showOpensTheSplashThenTheAdNotAgainWithinThePeriod() {
        // A 60-second minimum period between shows; the later step moves lastShowTime back 61000
        // ms to pass it.
        AdUtility.setInterInter(activity, 60);
        AdUtility.showInterstitial(activity, 1, "test");
        idle(700);
        assertEquals(AdSplashActivity.class.getName(), startedActivity());
        // After 700 ms the splash has started but the show time is still 0; it is set only after
        // longDelay more.
        assertEquals(0, AdUtility.lastShowTime);
        idle(AdUtility.longDelay);
        assertTrue(AdUtility.lastShowTime > 0);

        AdUtility.showInterstitial(activity, 2, "test");
        idle(2000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        AdUtility.lastShowTime -= 61000; // the period has passed
        AdUtility.showInterstitial(activity, 3, "test");
        idle(700);
        assertEquals(AdSplashActivity.class.getName(), startedActivity());
    }

    @Test
    public void failureLoadsTheNextUnitId() throws Exception {
        InterstitialAd failing = AdUtility.interstitialAd;
        // An empty unit id makes this load fail, which should make AdUtility swap in a new ad
        // object loaded with another unit id.
        failing.setAdUnitId("");
        failing.loadAd(new AdRequest.Builder().build());
        idle(0);
        assertNotSame(failing, AdUtility.interstitialAd);
        assertTrue(AdUtility.interstitialAd.isLoaded());
        // The unit id sits in a private field, so it is read by reflection and compared with the
        // high id resource.
        Field unitId = InterstitialAd.class.getDeclaredField("adUnitId");
        unitId.setAccessible(true);
        assertEquals(activity.getString(R.string.interstital_ad_id_high), unitId.get(AdUtility.interstitialAd));
    }

    @Test
    public void theAdKeepsNoClosedActivity() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The weak reference lets the test see whether anything still holds the activity after it
        // is destroyed.
        WeakReference<Activity> closed = new WeakReference<>(controller.get());
        AdUtility.loadInterstitialAd(controller.get(), true);
        idle(0);
        controller.pause().stop().destroy();
        controller = null;
        // System.gc is only a request, so up to 20 tries 10 ms apart are allowed before the
        // reference must be cleared.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(closed.get());
    }
}
