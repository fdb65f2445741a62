/*
 * Drives the home screen along each route to the erase screen: picking a file, tapping a recent
 * media-store image, and falling back to a bundled sample when no picker exists. It also covers
 * the rate, info and share buttons, the tall-screen layout and the no-permission fallback. A fake
 * provider serves media rows that all point at one temporary PNG. throughCrop runs the crop screen
 * that home started, presses done and feeds the result back, so that the next launch is the erase
 * screen. Results are checked by decoding the file whose path the erase intent carries.
 */
package com.elvalia.background_eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import com.background.eraser.editor.remove.object.R;
import com.elvalia.cropimages.CropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SelectImageActivityTest {

    /** A media store of `rows` images that all live in `file`; each query gets the columns it asks for. */
    public static class Media extends ContentProvider {
        /**
         * Every row's _data column returns this file's path.
         */
        File file;
        /**
         * Number of rows each query returns.
         */
        int rows = 1;
        /**
         * Degrees reported in the orientation column. At 90, callers turn the image a quarter
         * turn.
         */
        int orientation = 90;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cur = new MatrixCursor(projection);
            for (int r = 0; r < rows; r++) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Any other column gets 7 plus the row index, so with 7 rows the values run
                    // from 7 to 13.
                    row[i] = projection[i].equals("_data") ? file.getPath() : projection[i].equals("orientation") ? orientation : 7 + r;
                }
                cur.addRow(row);
            }
            return cur;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a blank w×h PNG to a new temporary file and returns it.
     */
    static File png(int w, int h) throws Exception {
        File file = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static SelectImageActivity home() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any lookup.
        return Robolectric.buildActivity(SelectImageActivity.class).setup().get();
    }

    /** Runs the crop screen home started, presses done, hands its result back; returns the erase intent. */
    static Intent throughCrop(SelectImageActivity home) {
        IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(21, crop.requestCode);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        activity.findViewById(R.id.crop_done).performClick();
        // Passing the crop screen's result code and intent back to home is what makes home launch
        // the erase screen.
        shadowOf(home).receiveResult(crop.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        IntentForResult erase = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(45, erase.requestCode);
        assertEquals(EraseActivity.class.getName(), erase.intent.getComponent().getClassName());
        return erase.intent;
    }

    static void assertImage(Intent erase, int w, int h) throws Exception {
        // The erase intent carries the cropped file's path, and its decoded size is compared with
        // the expected size.
        Bitmap cropped = BitmapFactory.decodeStream(new FileInputStream(erase.getStringExtra("selectedImagePath")));
        assertEquals(w, cropped.getWidth());
        assertEquals(h, cropped.getHeight());
    }

    @Test
    public void pickedImageGoesThroughCropToErase() throws Exception {
        SelectImageActivity home = home();
        View select = home.findViewById(R.id.select_image);
        assertEquals(View.VISIBLE, select.getVisibility());
        select.performClick();
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // No drag happens on the crop screen, so the crop keeps the whole 300×200 picked image.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(300, 200))));
        assertImage(throughCrop(home), 300, 200);
    }

    @Test
    public void recentImageFromMediaStoreGoesThroughCropToErase() throws Exception {
        // Storage permission is granted so that home reads recent images from the media store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registered under the "media" authority so that the activity's media queries reach this
        // fake provider.
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        media.file = png(200, 100);
        media.rows = 7;
        SelectImageActivity home = home();
        // The provider offers 7 rows, but home keeps only 5 recent images.
        assertEquals(5, home.recentImages.size());
        // The thumbnail and the crop are both turned by the stored orientation.
        Bitmap thumb = ((BitmapDrawable) ((ImageButton) home.findViewById(R.id.recent_4)).getDrawable()).getBitmap();
        // The 200×100 image, turned by the stored 90 degrees, gives a thumbnail 100 wide and 200
        // tall.
        assertEquals(100, thumb.getWidth());
        assertEquals(200, thumb.getHeight());
        home.findViewById(R.id.recent_1).performClick();
        // recent_1 carries 8, which is the value of the provider's second row.
        assertEquals(8L, shadowOf(home).peekNextStartedActivity().getExtras().getLong("imageIdForThumb"));
        assertImage(throughCrop(home), 100, 200);
    }

    @Test
    public void sampleImageOpensWhenNoAppCanPick() throws Exception {
        // When activities are checked, starting an intent that nothing resolves fails, so home
        // opens its 360×480 sample instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SelectImageActivity home = home();
        home.findViewById(R.id.add_btn).performClick();
        assertImage(throughCrop(home), 360, 480);
    }

    @Test
    public void rateInfoAndShareStartTheirIntents() {
        SelectImageActivity home = home();
        home.findViewById(R.id.main_rate).performClick();
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.main_info).performClick();
        assertEquals(home.getString(R.string.website_url), shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.main_share).performClick();
        // The share intent is wrapped in a chooser, and the inner send intent sits in
        // EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Try this app: https://play.google.com/store/apps/details?id=" + home.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void selectButtonHidesOnScreenTallerThan9to16() {
        // 800dp tall over 360dp wide is about 2.22, which is taller than 16:9 (about 1.78), so the
        // select button is hidden.
        assertEquals(View.INVISIBLE, home().findViewById(R.id.select_image).getVisibility());
    }

    @Test
    public void withoutStoragePermissionRecentButtonOpensPicker() {
        SelectImageActivity home = home();
        // No permission is granted in this test, so a recent-image button falls back to the picker
        // with request code 103.
        home.findViewById(R.id.recent_2).performClick();
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(103, pick.requestCode);
    }

    @Test
    public void loadScaledBitmapFitsMaxSizeAndTurns() throws Exception {
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        media.file = png(1000, 400);
        int[] dims = new int[1];
        // 7 matches the value of the provider's first row and 90 is the turn. 1000×400 turned
        // becomes 400×1000, and fitting the long side to 300 gives 120×300. dims[0] is expected to
        // come back as 2.
        Bitmap b = EraseHelper.loadScaledBitmap(RuntimeEnvironment.getApplication(), 7, 90, 300, dims);
        assertEquals(120, b.getWidth());
        assertEquals(300, b.getHeight());
        assertEquals(2, dims[0]);
    }
}
