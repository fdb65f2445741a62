/*
 * Tests BannerAdHelper's loading and its fallback across unit ids. A container subclass counts
 * every addView, and each attempt adds one AdView, so the counter measures load attempts. banner()
 * reads the text of the first child of the AdView that was kept. An empty id makes a load fail.
 */
package com.elvalia.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdHelperTest {
    /**
     * Number of addView calls on the container, one per load attempt.
     */
    int loads;

    /** Loads a banner for ids into a container that counts the AdViews put in it. */
    FrameLayout load(String... ids) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout container = new FrameLayout(activity) {
            @Override
            public void addView(View child, ViewGroup.LayoutParams params) {
                loads++;
                super.addView(child, params);
            }
        };
        activity.setContentView(container);
        BannerAdHelper helper = new BannerAdHelper();
        helper.setContainer(activity, container);
        // A null ids array means the app's default banner ids; load((String[]) null) passes the
        // array itself as null, not an array holding null.
        helper.loadAd(activity, ids == null ? AdUtility.getBannerAdIds(activity) : ids);
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    static String banner(FrameLayout container) {
        return ((TextView) ((AdView) container.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void showsTheBannerInItsContainer() {
        FrameLayout container = load((String[]) null);
        assertEquals(1, container.getChildCount());
        assertEquals("banner-highest", banner(container));
    }

    @Test
    public void failureMovesToTheNextUnitId() {
        // The empty first id fails, so a second AdView is added for banner-b, making two loads.
        FrameLayout container = load("", "banner-b");
        assertEquals(2, loads);
        assertEquals("banner-b", banner(container));
    }

    @Test
    public void aBurstOfFailuresRetriesAtMost12Times() {
        // Both ids fail: one first load plus 12 retries, and the AdView left in place holds no
        // banner.
        FrameLayout container = load("", "");
        assertEquals(1 + 12, loads);
        assertEquals(0, ((AdView) container.getChildAt(0)).getChildCount());
    }
}
