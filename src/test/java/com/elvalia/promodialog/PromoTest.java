/*
 * Exercises the full-screen promo flow end to end. FsPromoHelper decides on each launch whether to
 * start PromoActivity, using preference keys for the last show time, the clicked promos and the
 * app-open count. launch mirrors one app start by creating a helper, asking it to show, then
 * saving. PromoActivity renders a FullScreenModel passed as a parcelable extra and records clicks
 * into the same preferences. PromoAdapter rows open an installed app or its store page, and
 * PromoPipCamera draws a photo in a mask over a blurred copy and handles drags and taps.
 */
package com.elvalia.promodialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elvalia.imagesavelib.LibResources;
import com.elvalia.imagesavelib.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    /**
     * Milliseconds in one day, used to backdate the last-show time.
     */
    static final long DAY = 1000L * 3600 * 24;
    /**
     * Each test instance gets its own host, whose default preferences are where the promo state is
     * read and written.
     */
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host);

    /**
     * save must follow showPromo so that what the helper updated reaches the preferences the next
     * launch reads; without it every launch would look like the first.
     */
    boolean launch() {
        FsPromoHelper helper = new FsPromoHelper(host);
        boolean shown = helper.showPromo(host);
        helper.save();
        return shown;
    }

    /**
     * Backdates the last show so the wait rule can be probed at fractional days; for example, 1.9
     * days becomes 164,160,000 ms before now.
     */
    void lastShownDaysAgo(double days) {
        prefs.edit().putLong("fs_last_show", System.currentTimeMillis() - (long) (days * DAY)).apply();
    }

    /**
     * Registers a package with the shadow package manager so the helper sees that promo's app as
     * installed and passes it over.
     */
    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(host.getPackageManager()).installPackage(info);
    }

    @Test
    public void secondLaunchShowsAnUninstalledUnclickedPromoThenWaitsTwoThenThreeDays() {
        // Each bundled raw JSON must parse and offer an English header.
        FullScreenModel[] raw = new FullScreenModel[4];
        int[] ids = {R.raw.fs_promo_art, R.raw.fs_promo_bg, R.raw.fs_pip_collage, R.raw.fs_promo_video};
        for (int i = 0; i < 4; i++) {
            raw[i] = new Gson().fromJson(new InputStreamReader(host.getResources().openRawResource(ids[i])), FullScreenModel.class);
            assertNotNull(raw[i].getFullScreenText("en").getHeader());
        }
        // The texts carry region tags, yet asking for de still finds de_DE, so the lookup matches
        // the bare language against the tagged one.
        FullScreenModel tagged = new Gson().fromJson("{fullScreenTextArray:[{language:'en_US',header:'Head'},{language:'de_DE',header:'Kopf'}]}", FullScreenModel.class);
        assertEquals("Kopf", tagged.getFullScreenText("de").getHeader());
        // Of the four bundled promos, the first two get installed and the third is marked clicked,
        // leaving the fourth as the one expected below.
        install(raw[0].packageName);
        install(raw[1].packageName);
        // a stored click entry that contains the adId excludes that promo
        prefs.edit().putStringSet("fs_clicked_promos", new HashSet<>(Collections.singleton("x" + raw[2].adId))).apply();

        // The first launch shows nothing and starts no activity; the second shows the remaining
        // promo with a show count of 1.
        assertFalse(launch());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(launch());
        Intent shown = shadowOf(host).getNextStartedActivity();
        assertEquals(PromoActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(raw[3].adId, ((FullScreenModel) shown.getParcelableExtra("fs_model")).adId);
        assertEquals(1, shown.getIntExtra("show_count", 0));

        // Right after a show, and again at 1.9 days, nothing is shown; at 2.1 days the promo shows
        // again.
        assertFalse(launch());
        lastShownDaysAgo(1.9);
        assertFalse(launch());
        lastShownDaysAgo(2.1);
        assertTrue(launch());
        // Drains the started intent so it cannot be mistaken for a later launch's.
        shadowOf(host).getNextStartedActivity();
        // After the second show the gap is three days: 2.1 days is refused and 3.1 is accepted, so
        // the wait grows with each show.
        lastShownDaysAgo(2.1);
        assertFalse(launch());
        lastShownDaysAgo(3.1);
        assertTrue(launch());
        // once that last promo is clicked nothing is left to show
        prefs.edit().putStringSet("fs_clicked_promos", new HashSet<>(Arrays.asList(raw[2].adId, raw[3].adId))).apply();
        // Four days is past any wait seen above, so the refusal comes from all four bundled promos
        // being installed or clicked.
        lastShownDaysAgo(4);
        assertFalse(launch());
    }

    @Test
    public void downloadedPromoKeepsDefaultsForMissingKeysAndAMalformedOneIsPassedOver() throws Exception {
        // A downloaded promo file takes part in selection alongside the bundled ones, and here it
        // is the one shown.
        File file = PromoActivity.getDownloadedPromoFile(host);
        FileOutputStream out = new FileOutputStream(file);
        out.write("{adId:'dl',packageName:'com.test.dl',fullScreenTextArray:[{language:'en',header:'H'}]}".getBytes());
        out.close();
        // An open count of 1 makes this launch behave as the second, so a promo is shown straight
        // away.
        prefs.edit().putInt("fs_app_opened", 1).apply();
        assertTrue(launch());
        FullScreenModel shown = shadowOf(host).getNextStartedActivity().getParcelableExtra("fs_model");
        assertEquals("dl", shown.adId);
        // The JSON gave no colours or cancellable flag, so these values are the model's defaults.
        assertEquals(Color.WHITE, shown.layoutBgColor);
        assertEquals(Color.BLACK, shown.headerColor);
        assertEquals(0xFF29D697, shown.buttonColor);
        assertTrue(shown.cancellable);

        out = new FileOutputStream(file); // a partly written download
        out.write("{adId:'dl',packageName:".getBytes());
        out.close();
        lastShownDaysAgo(2.1);
        // The truncated JSON cannot be parsed, yet after the wait a promo is still shown, and it
        // is some promo other than the broken file.
        assertTrue(launch());
        assertNotEquals("dl", ((FullScreenModel) shadowOf(host).getNextStartedActivity().getParcelableExtra("fs_model")).adId);
    }

    /**
     * English is the second text, so seeing its strings proves selection is by language, not
     * position. A null imageUrl is written as a JSON null. The later assertions check that the
     * four colour ints come out as yellow, red, green and blue. The intent carries an existing
     * clicked set and a show count, as the helper passes them.
     */
    PromoActivity startPromo(boolean cancellable, String imageUrl) {
        FullScreenModel model = new Gson().fromJson("{adId:'ad7',packageName:'com.test.other',actionUrl:'https://promo.test/open?ref=',"
                + "layoutBgColor:-256,headerColor:-65536,messageColor:-16711936,buttonColor:-16776961,cancellable:" + cancellable
                + ",fullScreenTextArray:[{language:'de',header:'Kopf'},{language:'en',header:'Head',subHeader:'Sub',message:'Msg',buttonText:'Get',imageUrl:"
                + (imageUrl == null ? null : "'" + imageUrl + "'") + "}]}", FullScreenModel.class);
        Intent intent = new Intent(host, PromoActivity.class).putExtra("fs_model", model)
                .putExtra("clicked_set", new HashSet<>(Collections.singleton("old"))).putExtra("show_count", 1);
        return Robolectric.buildActivity(PromoActivity.class, intent).setup().get();
    }

    String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void promoShowsTextsColoursAndImageAndActionOpensLinkAndRecordsClick() throws Exception {
        // A solid red PNG in the cache dir gives a file URI the image loader can read with no
        // network.
        File png = new File(host.getCacheDir(), "promo.png");
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(png);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PromoActivity promo = startPromo(false, Uri.fromFile(png).toString());

        assertEquals("Head", text(promo, LibResources.Ids.fs_promo_header));
        assertEquals("Sub", text(promo, LibResources.Ids.fs_sub_header));
        assertEquals("Msg", text(promo, LibResources.Ids.fs_message));
        assertEquals("Get", text(promo, LibResources.Ids.fs_button_action));
        assertEquals(Color.RED, promo.headerTextView.getCurrentTextColor());
        assertEquals(Color.GREEN, promo.messageTextView.getCurrentTextColor());
        assertEquals(Color.YELLOW, ((android.graphics.drawable.ColorDrawable) promo.promoLayout.getBackground()).getColor());
        assertEquals(Color.BLUE, ((android.graphics.drawable.ColorDrawable) promo.actionButton.getBackground()).getColor());
        // the chosen text's image arrives through the Picasso target (its dispatcher batches on the clock)
        for (int i = 0; i < 500 && ((BitmapDrawable) promo.promoImageView.getDrawable()).getBitmap() == null; i++) {
            // Each pass advances the fake clock by 100 ms and sleeps briefly so the loader's
            // background threads can deliver; 500 passes cap the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(Color.RED, ((BitmapDrawable) promo.promoImageView.getDrawable()).getBitmap().getPixel(5, 5));

        promo.findViewById(LibResources.Ids.fs_button_action).performClick();
        // The action URL gets the package name and the ad id appended, joined by an underscore.
        assertEquals("https://promo.test/open?ref=" + host.getPackageName() + "_ad7",
                shadowOf(promo).getNextStartedActivity().getDataString());
        // The click adds this ad id to the clicked set passed in, so earlier entries are kept and
        // this promo is excluded on later launches.
        assertEquals(new HashSet<>(Arrays.asList("old", "ad7")), prefs.getStringSet("fs_clicked_promos", null));
        assertTrue(promo.isFinishing());
    }

    @Test
    public void closeFinishesAndBackFinishesOnlyACancellablePromo() {
        // A non-cancellable promo ignores back, but its close button still finishes it without
        // starting anything.
        PromoActivity fixed = startPromo(false, null);
        fixed.onBackPressed();
        assertFalse(fixed.isFinishing());
        fixed.findViewById(LibResources.Ids.fs_promo_close_button).performClick();
        assertTrue(fixed.isFinishing());
        assertNull(shadowOf(fixed).getNextStartedActivity());

        PromoActivity cancellable = startPromo(true, null);
        cancellable.onBackPressed();
        assertTrue(cancellable.isFinishing());
    }

    @Test
    public void promoRowOpensInstalledAppElseItsStorePage() {
        // Registering a launcher activity gives this package a launch intent, while the second
        // package is unknown to the package manager.
        ComponentName main = new ComponentName("com.test.installed", "com.test.installed.Main");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(main, launcher);

        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new PromoAdapter(Arrays.asList(new PromoApp(R.drawable.empty_photo, "Installed", "com.test.installed"),
                new PromoApp(R.drawable.empty_photo, "Missing", "com.test.missing")), host));
        host.setContentView(list);
        // Idling lets the RecyclerView lay out both rows before they are read and clicked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Missing", ((TextView) list.getChildAt(1).findViewById(LibResources.Ids.promo_square_text)).getText());
        list.getChildAt(0).performClick();
        assertEquals(main, shadowOf(host).getNextStartedActivity().getComponent());
        // A missing app leads to its market page, with this app's package as the referrer source.
        list.getChildAt(1).performClick();
        assertEquals("market://details?id=com.test.missing&referrer=utm_source%3D" + host.getPackageName(),
                shadowOf(host).getNextStartedActivity().getDataString());
    }

    /**
     * Builds a square view around a 300x200 photo whose left half is red and right half blue,
     * measured and laid out at the given size.
     */
    PromoPipCamera pip(int size) {
        // 300x200: left half red, right half blue
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(0, 0, 150, 200, red);
        PromoPipCamera view = new PromoPipCamera(host, size, photo, "com.test.pip");
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        return view;
    }

    /**
     * Finds the source pixel drawn at view point (x, y) by mapping it through the inverted photo
     * matrix; the casts truncate toward zero.
     */
    static int mapped(Bitmap bitmap, Matrix matrix, float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return bitmap.getPixel((int) p[0], (int) p[1]);
    }

    /**
     * Allows each colour channel a difference below 16 to absorb filtering when the photo is
     * scaled; alpha is not compared.
     */
    static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16);
    }

    @Test
    public void pipDrawsPhotoInMaskOverBlurredCopyAndDragStaysWithinMask() {
        for (int round = 0; round < 2; round++) { // both mask shapes
            PromoPipCamera view = pip(400);
            Bitmap shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(shot));
            // A copy, so touch handling later in the round cannot change the bounds being compared
            // against.
            RectF mask = new RectF(view.maskBounds);
            // The photo starts centred on the mask.
            RectF centred = new RectF(0, 0, 300, 200);
            view.photoMatrix.mapRect(centred);
            assertEquals(mask.centerX(), centred.centerX(), 0.5f);
            assertEquals(mask.centerY(), centred.centerY(), 0.5f);
            // Points a quarter of the mask width either side of the centre map into the red and
            // blue halves, so a wrong matrix would show the wrong colour.
            for (float dx : new float[]{-mask.width() / 4, mask.width() / 4}) {
                assertNear(mapped(view.photoBitmap, view.photoMatrix, mask.centerX() + dx, mask.centerY()),
                        shot.getPixel((int) (mask.centerX() + dx), (int) mask.centerY()));
            }
            // outside the mask: the copy, blurred across the red/blue edge the sharp photo has at x=197.5
            assertFalse(mask.contains(195, 5));
            // The top-left corner lies outside the mask, where the background copy still shows
            // red.
            assertNear(Color.RED, shot.getPixel(5, 5));
            int back = shot.getPixel(195, 5);
            // At x=195, both red and blue above 40 show that the copy mixes the two colours there.
            assertTrue(Integer.toHexString(back), Color.red(back) > 40 && Color.blue(back) > 40);

            // A drag far past the bounds is clamped so the photo's top-left meets the mask's;
            // moving back 10 px frees the left edge by exactly that much while the photo still
            // covers the mask.
            view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, mask.centerX(), mask.centerY()));
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, mask.centerX() + 1000, mask.centerY() + 1000));
            RectF photo = new RectF(0, 0, 300, 200);
            view.photoMatrix.mapRect(photo);
            assertEquals(mask.left, photo.left, 0.5f);
            assertEquals(mask.top, photo.top, 0.5f);
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, mask.centerX() + 990, mask.centerY() + 1000));
            photo.set(0, 0, 300, 200);
            view.photoMatrix.mapRect(photo);
            assertEquals(mask.left - 10, photo.left, 0.5f);
            assertTrue(photo.contains(mask));
            // Ending a drag starts no activity.
            view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 0, 0));
            assertNull(shadowOf(host).getNextStartedActivity());
        }
    }

    /**
     * A single-pointer event whose down time and event time are both now, with meta state 0.
     */
    static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void secondTapInRightOrLowerHalfOpensStoreOnce() {
        PromoPipCamera view = pip(400);
        // The first tap, in the lower-right corner, only arms the view.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 390, 390));
        // A tap at the top left opens nothing.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 5));
        assertNull(shadowOf(host).getNextStartedActivity());
        // A tap in the right half opens the store page, with a referrer that names this app and
        // the pip promo.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 390, 5));
        assertEquals("market://details?id=com.test.pip&referrer=utm_source%3D" + host.getPackageName() + "_promo_pip",
                shadowOf(host).getNextStartedActivity().getDataString());
        // A tap in the lower half after the store has opened starts nothing, so the store opens at
        // most once.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 390));
        assertNull(shadowOf(host).getNextStartedActivity());
        // with no app for the store link the tap does nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view = pip(400);
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 390, 390));
        // With activity checking on and nothing handling the market link, both corner taps start
        // nothing and do not throw.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 390, 390));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
