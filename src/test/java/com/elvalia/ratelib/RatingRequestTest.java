/*
 * Tests the rating request the home screen shows after enough launches. openedBefore stores a
 * launch count two below the threshold, so the next launch only counts and the one after shows the
 * request. request finds it by tag, and click presses a dialog button and then idles so layout
 * changes apply. Accepting through nudge and rate opens the store, declining the nudge leads to a
 * feedback mail, and after either path the next launch shows nothing. The last test checks that
 * openStorePage falls back to the web store page when only a browser handles links.
 */
package com.elvalia.ratelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;

import com.elvalia.background_eraser.SelectImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RatingRequestTest {

    /** Opens the home screen once; returns it with the rating request it shows, if any. */
    static SelectImageActivity launch() {
        // Each call builds a fresh activity on the same preferences, so launches add to the stored
        // count.
        SelectImageActivity home = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        // Idling lets the request's fragment transaction run before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Counts all openings but the last two before the threshold as made already. */
    static void openedBefore() {
        // With a threshold of 10, say, 8 is stored, so the first launch shows nothing and the
        // second shows the request.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(RateUtils.LAUNCH_COUNT, AppiraterBase.launchThreshold - 2).commit();
    }

    /**
     * Returns null when no request was shown.
     */
    static RatingRequestDialogFragment request(SelectImageActivity home) {
        return (RatingRequestDialogFragment) home.getSupportFragmentManager().findFragmentByTag("rating_request");
    }

    static void click(RatingRequestDialogFragment request, int id) {
        request.getDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void requestAfterLaunchesNudgeYesLeadsToStoreAndNotAgain() {
        openedBefore();
        assertNull(request(launch()));
        SelectImageActivity home = launch();
        RatingRequestDialogFragment request = request(home);
        assertEquals(View.VISIBLE, request.nudgeLayout.getVisibility());

        // Accepting the nudge swaps to the rate layout, and accepting that opens this app's market
        // page.
        click(request, RateResources.Ids.irr_nudge_accept_btn);
        assertEquals(View.VISIBLE, request.rateLayout.getVisibility());
        assertEquals(View.GONE, request.nudgeLayout.getVisibility());
        click(request, RateResources.Ids.irr_rate_accept_btn);
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());

        // Once the user has gone to rate, a further launch shows no request.
        assertNull(request(launch()));
    }

    @Test
    public void nudgeNoLeadsToFeedbackMail() {
        openedBefore();
        launch();
        SelectImageActivity home = launch();
        RatingRequestDialogFragment request = request(home);
        // Declining the nudge leads to the feedback layout, whose accept button starts a SENDTO
        // mail intent addressed to the feedback inbox.
        click(request, RateResources.Ids.irr_nudge_decline_btn);
        assertEquals(View.VISIBLE, request.feedbackLayout.getVisibility());
        click(request, RateResources.Ids.irr_feedback_accept_btn);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"feedback@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Sending feedback also stops later requests.
        assertNull(request(launch()));
    }

    @Test
    public void storePageFallsBackToWebWithoutAMarketApp() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A browser handling https views is the only registered handler, and with activity
        // checking on the market link has none, so openStorePage must fall back to the web URL.
        ComponentName browser = new ComponentName("web.browser", "web.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RateUtils.openStorePage(activity, "a.b");
        assertEquals("https://play.google.com/store/apps/details?id=a.b", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
