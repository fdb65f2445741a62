/*
 * Tests ExitScreenController over the exit layout. Building the controller loads a native ad into
 * the exit container unless ad removal is owned. Its buttons hide the overlay, finish the
 * activity, or call the save listener passed to the constructor, whose calls are counted in saves.
 */
package com.elvalia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.adfree.AdFreeHelper;
import com.elvalia.adlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitScreenControllerTest {
    Activity activity = Robolectric.setupActivity(Activity.class);
    int saves;

    ExitScreenController exitScreen() {
        activity.setContentView(R.layout.admob_native_exit);
        // The listener only counts calls, so the test can check that save runs it once without
        // finishing.
        ExitScreenController exit = new ExitScreenController(activity, () -> saves++);
        // Idled so the native ad load finishes before anything is counted.
        shadowOf(Looper.getMainLooper()).idle();
        return exit;
    }

    int adsShown() {
        return ((ViewGroup) activity.findViewById(R.id.exit_nativeAdContainer)).getChildCount();
    }

    @Test
    public void cancelHidesOkFinishesSaveCallsTheListener() {
        exitScreen().show();
        assertEquals(1, adsShown());
        View overlay = activity.findViewById(R.id.layout_admob_native_exit);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Cancel makes the overlay INVISIBLE rather than GONE; save still reaches the listener
        // afterwards.
        activity.findViewById(R.id.exit_screen_cancel).performClick();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        activity.findViewById(R.id.exit_screen_save).performClick();
        assertEquals(1, saves);
        assertFalse(activity.isFinishing());
        // Only ok finishes the activity.
        activity.findViewById(R.id.exit_screen_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noExitAdWhenAdRemovalIsOwned() {
        // commit, not apply, so the flag is stored before the controller reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(AdFreeHelper.KEY_AD_FREE, true).commit();
        exitScreen();
        assertEquals(0, adsShown());
    }
}
