/*
 * Covers the save screen: it shows the saved image and its folder, each button starts its own
 * intent, the two ad flags each switch on only their own kind of ad, and the like screen loads its
 * page. open() writes a red 40×30 PNG and starts the activity with the extras it is given. The ads
 * flag controls the ad placed in the container, and the inter flag controls whether back leads to
 * the splash screen.
 */
package com.elvalia.imagesavelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalia.ads.AdSplashActivity;
import com.elvalia.background_eraser.SelectImageActivity;
import com.elvalia.facebook.FacebookLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SaveImageActivityTest {

    /**
     * Set by open(); the share test compares it with the Uri in EXTRA_STREAM.
     */
    File saved;

    /** The save screen, started with the extras EraseActivity's save option 3 gives. */
    SaveImageActivity open(boolean ads, boolean inter) throws Exception {
        saved = File.createTempFile("saved", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(saved)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The folder extra ends up in the "Image saved in" message checked below.
        Intent intent = new Intent().putExtra("imagePath", saved.getPath())
                .putExtra("urlFacebookLike", "https://www.example.com/like").putExtra("proVersionUrl", "")
                .putExtra("folder", "/Eraser/").putExtra("twitter_message", "#eraser ")
                .putExtra("should_show_ads", ads).putExtra("show_inter_ad", inter);
        SaveImageActivity activity = Robolectric.buildActivity(SaveImageActivity.class, intent).setup().get();
        // Idled so that work posted during setup finishes before the test asserts.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void showsTheSavedImageAndItsFolder() throws Exception {
        SaveImageActivity activity = open(false, false);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.save_image_view)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(20, 15));
        assertEquals("Image saved in /Eraser/", ((TextView) activity.findViewById(R.id.save_image_message)).getText().toString());
    }

    @Test
    public void eachButtonStartsItsIntent() throws Exception {
        SaveImageActivity activity = open(false, false);

        activity.findViewById(R.id.save_image_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is carried inside the chooser under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.save_image_facebook).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookLike.class.getName(), facebook.getComponent().getClassName());
        // The default here is true, so the assert passes only if isTwitter was explicitly set to
        // false.
        assertFalse(facebook.getBooleanExtra("isTwitter", true));

        activity.findViewById(R.id.save_image_twitter).performClick();
        Intent twitter = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookLike.class.getName(), twitter.getComponent().getClassName());
        // The default here is false, so this checks that isTwitter was set to true.
        assertTrue(twitter.getBooleanExtra("isTwitter", false));

        activity.findViewById(R.id.save_image_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP brings back the home screen already on the stack, and the save screen finishes
        // itself.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachKindOfAdShowsOnlyWhenAsked() throws Exception {
        SaveImageActivity nativeOnly = open(true, false);
        // With only the ads flag set, one view is placed in the ad container.
        assertEquals(1, ((ViewGroup) nativeOnly.findViewById(R.id.save_image_ad_container)).getChildCount());
        nativeOnly.onBackPressed();
        // Two seconds of main-looper time are run so that any delayed launch after back would
        // fire. None is expected.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(nativeOnly).getNextStartedActivity());

        SaveImageActivity interOnly = open(false, true);
        assertEquals(0, ((ViewGroup) interOnly.findViewById(R.id.save_image_ad_container)).getChildCount());
        interOnly.onBackPressed();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // With only the inter flag set, the container stays empty and back leads to
        // AdSplashActivity.
        assertEquals(AdSplashActivity.class.getName(), shadowOf(interOnly).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookLikeOpensItsPageOrTwitters() {
        FacebookLike like = Robolectric.setupActivity(FacebookLike.class);
        WebView page = (WebView) shadowOf(like).getContentView();
        // With no isTwitter extra the page loads the redirect URL string; with isTwitter true it
        // loads the other profile page.
        assertEquals(like.getString(LibResources.string.facebook_redirect_url), shadowOf(page).getLastLoadedUrl());
        Intent twitter = new Intent().putExtra("isTwitter", true);
        page = (WebView) shadowOf(Robolectric.buildActivity(FacebookLike.class, twitter).setup().get()).getContentView();
        assertEquals("https://twitter.com/example_app", shadowOf(page).getLastLoadedUrl());
    }
}
