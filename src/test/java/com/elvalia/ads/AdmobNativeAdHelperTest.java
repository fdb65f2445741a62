/*
 * Robolectric tests of AdmobNativeAdHelper on a 360x640dp screen. Each test sets a LinearLayout
 * with the exit ad container id as the activity's content, builds a helper for one native unit and
 * layout, and idles the main looper so the load completes. The tests check that the ad view is
 * inflated into the container with its headline, body and call-to-action views bound. They check
 * that maxHeight comes from a dimension picked by the screen's aspect ratio, less the navigation
 * bar for back cards when soft keys are recorded. They also check a layout whose media view has no
 * id and an ad loaded into a hidden container.
 */
package com.elvalia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.adlib.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AdmobNativeAdHelperTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and container.
     */
    Activity activity = Robolectric.setupActivity(Activity.class);
    LinearLayout container = new LinearLayout(activity);

    /**
     * back picks the back-card variant; the looper is idled so loading and inflation are done
     * before the helper is returned.
     */
    AdmobNativeAdHelper load(boolean back) {
        container.setId(R.id.exit_nativeAdContainer);
        activity.setContentView(container);
        AdmobNativeAdHelper helper = new AdmobNativeAdHelper(activity, R.string.admob_native_front_highest,
                R.id.exit_nativeAdContainer, R.layout.admob_native_ad_app_install_front, back, 197);
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    /**
     * Truncated to int pixels so it compares directly with maxHeight.
     */
    int dimen(int id) {
        return (int) activity.getResources().getDimension(id);
    }

    @Test
    public void inflatesTheAdIntoItsContainerSizedByTheScreenRatio() {
        AdmobNativeAdHelper helper = load(false);
        assertTrue(helper.adLoaded);
        UnifiedNativeAdView ad = (UnifiedNativeAdView) container.getChildAt(0);
        // The headline text the loaded ad supplies for this unit.
        assertEquals("native-front-highest", ((TextView) ad.getHeadlineView()).getText().toString());
        assertSame(ad.findViewById(R.id.appinstall_headline), ad.getHeadlineView());
        assertSame(ad.findViewById(R.id.appinstall_body), ad.getBodyView());
        assertSame(ad.findViewById(R.id.appinstall_call_to_action), ad.getCallToActionView());
        // 640/360 is the 16:9 bucket
        assertEquals(dimen(R.dimen.admob_native_ad_image_extra_dimen_3), helper.maxHeight);
    }

    @Test
    public void backCardsLeaveRoomForSoftKeys() {
        // Sets both soft-key flags in default preferences, marking soft keys as already checked
        // and present; commit writes them before the helper is built.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("hasSoftKeyChecked", true).putBoolean("hasSoftKeys", true).commit();
        // The platform's navigation bar height, looked up by name in the android package; it must
        // be positive or the subtraction below would prove nothing.
        int navigationBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
        assertTrue(navigationBar > 0);
        // For example, a 300 px back dimension and a 96 px bar would give a maxHeight of 204.
        assertEquals(dimen(R.dimen.admob_native_ad_image_extra_dimen_3_back) - navigationBar, load(true).maxHeight);
    }

    @Test
    public void imageAdFitsALayoutWithoutMediaViewAndAHiddenAdStopsWaitingOnceReplaced() {
        // the layout's media view comes without its id, so the ad view has none
        activity.getLayoutInflater().setFactory2(new LayoutInflater.Factory2() {
            // Only the MediaView tag is built here, without attrs, so it gets no id; returning
            // null for the other tags leaves them to the inflater.
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return name.equals(MediaView.class.getName()) ? new MediaView(context) : null;
            }

            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return null;
            }
        });
        // The container is hidden before loading, so the helper has a hidden ad to deal with.
        container.setVisibility(View.GONE);
        AdmobNativeAdHelper helper = load(false);
        assertTrue(helper.adLoaded);
        assertEquals(null, ((UnifiedNativeAdView) container.getChildAt(0)).getMediaView());
        // the hidden ad waits to be shown until another ad replaces it
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        // Removing the ad view acts as its replacement; after two seconds of looper time nothing
        // stays scheduled, shown by a zero next task time.
        container.removeAllViews();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
