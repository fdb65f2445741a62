/*
 * Drives the settings screen under Robolectric. One test opens the activity and checks that its
 * toolbar is the action bar and that its preference fragment holds four entries. It then triggers
 * each entry through its click listener and reads back the intent or dialog that entry produced.
 * The click helper serves the three store-linked entries and pops the shadow's queue of started
 * activities, so each call must follow exactly one launch. A final recreate checks that the
 * toolbar background survives the activity being rebuilt.
 */
package com.elvalia.photoactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ImageButton;
import android.widget.Toolbar;

import com.elvalia.photolib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreferenceActivityTest {

    @Test
    public void settingsOpenWithToolbarAndFourEntriesThatEachAct() {
        PhotoPreferenceActivity activity = Robolectric.setupActivity(PhotoPreferenceActivity.class);
        // Idling the main looper lets anything posted during setup run before the views and
        // fragment are looked up.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Comparing against the content view confirms that the toolbar found is the one inside the
        // layout set as content.
        assertSame(toolbar, shadowOf(activity).getContentView().findViewById(R.id.toolbar));
        assertNotNull(activity.getActionBar());

        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(4, settings.getPreferenceScreen().getPreferenceCount());
        // The rate link (market scheme) and the web link in the share text both use this store
        // path, so both are built from the package name.
        String store = "details?id=" + activity.getPackageName();

        assertEquals("market://" + store, click(settings, "rateKey", activity).getDataString());

        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser intent does, so
        // the send action is read from the inner intent.
        Intent share = click(settings, "shareKey", activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/" + store));

        assertTrue(click(settings, "otherKey", activity).getDataString().startsWith("market://dev?id="));

        Preference version = settings.findPreference("version");
        assertEquals("Version 1.0", version.getTitle());
        // The version entry starts no activity; its listener shows an alert dialog, which is read
        // back as the latest one shown.
        version.getOnPreferenceClickListener().onPreferenceClick(version);
        ShadowAlertDialog log = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(log.getMessage().toString().contains("Share the result from the save screen"));

        // Every ImageButton child is clicked, which covers the navigation button, and that click
        // must finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick(); // navigation: back
        }
        assertTrue(activity.isFinishing());

        // after a rotation the settings come back with their toolbar
        PhotoPreferenceActivity again = Robolectric.buildActivity(PhotoPreferenceActivity.class).setup().recreate().get();
        // The cast requires the toolbar background to be a plain ColorDrawable, and the check runs
        // on the recreated instance.
        assertEquals(Color.BLACK, ((ColorDrawable) again.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    /**
     * Calls the listener directly instead of clicking a view, then pops the next started activity;
     * the result is null if the listener launched nothing.
     */
    static Intent click(PreferenceFragment settings, String key, PhotoPreferenceActivity activity) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(activity).getNextStartedActivity();
    }
}
