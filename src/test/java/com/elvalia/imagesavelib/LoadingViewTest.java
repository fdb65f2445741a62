/*
 * Checks that the loading overlay consumes the back key and removes itself from the window, while
 * other keys pass through. The view is added straight to the window manager, and the main looper
 * is idled so that attaching and removing take effect before each check.
 */
package com.elvalia.imagesavelib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Test
    public void backRemovesTheOverlayOtherKeysDoNot() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LoadingView view = new LoadingView(activity);
        activity.getWindowManager().addView(view, new WindowManager.LayoutParams());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isAttachedToWindow());

        // Returning false means the key was not handled and stays available to others.
        assertFalse(view.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(view.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Idled again so that the removal started by back completes before detachment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.isAttachedToWindow());
    }
}
