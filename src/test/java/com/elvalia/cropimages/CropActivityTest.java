/*
 * Exercises the crop screen's touch editing and the result it returns. crop() writes a
 * red-and-blue 400×200 PNG and starts the activity with an image path, a result path and a maximum
 * size. drag turns bitmap coordinates into view coordinates through the view's left, top and
 * scale, so the asserts are written in bitmap pixels. The tests cover corner resizing, moving
 * clamped to the image, the minimum crop side, touches outside the crop, the saved file and the
 * cancel paths.
 */
package com.elvalia.cropimages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elvalia.photolib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /** A 400x200 image, red on its left half and blue on its right, on the crop screen. */
    static CropActivity crop(File result) throws Exception {
        File file = File.createTempFile("img", ".png");
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // Columns from x 200 to 399 are turned blue, leaving red on the left.
        for (int x = 200; x < 400; x++) for (int y = 0; y < 200; y++) b.setPixel(x, y, Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 599 is larger than both sides of the image, and the initial crop of 0,0,400,200 below
        // shows the image is kept at full size.
        Intent intent = new Intent().putExtra("imagepath", file.getPath()).putExtra("resultpath", result.getPath()).putExtra("MAX_SIZE", 599);
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    /** Drags from bitmap point (x0, y0) to (x1, y1), given in bitmap pixels. */
    static void drag(CropActivity.CropView v, float x0, float y0, float x1, float y1) {
        // A bitmap point maps to the view as left + x × scale, and the same for y with top. Down,
        // move and up form one complete gesture.
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.left + x0 * v.scale, v.top + y0 * v.scale, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, v.left + x1 * v.scale, v.top + y1 * v.scale, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, v.left + x1 * v.scale, v.top + y1 * v.scale, 0));
    }

    @Test
    public void cornersResizeAndInsideMovesWithinTheImage() throws Exception {
        // The result goes into a directory that is not created here, so decoding it later succeeds
        // only if saving creates that directory.
        File result = new File(File.createTempFile("dir", "").getPath() + "-out", "crop.png");
        CropActivity activity = crop(result);
        CropActivity.CropView v = activity.cropView;
        assertTrue(v.getWidth() > 0);
        assertEquals(new RectF(0, 0, 400, 200), v.crop);
        drag(v, 0, 0, 220, 50);                 // top-left corner
        assertEquals(new RectF(220, 50, 400, 200), v.crop);
        // The move is by (+600, −520). Right clamps at 400, keeping the width of 180 so left stays
        // 220. Top clamps at 0, keeping the height of 150 so bottom becomes 150.
        drag(v, 300, 120, 900, -400);           // move, stopped by the right and top edges
        assertEquals(new RectF(220, 0, 400, 150), v.crop);
        // The minimum side is two handle sizes, converted from view pixels to bitmap pixels by
        // dividing by scale.
        drag(v, 400, 150, 0, 0);                // bottom-right corner, stopped at the minimum side
        float min = 2 * v.handle / v.scale;
        assertEquals(220 + min, v.crop.right, 0.01f);
        assertEquals(min, v.crop.bottom, 0.01f);
        // The start point (10, 190) lies left of the crop's left edge at 220, so the drag changes
        // nothing.
        drag(v, 10, 190, 50, 50);               // outside: nothing moves
        assertEquals(220 + min, v.crop.right, 0.01f);

        activity.findViewById(R.id.crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(result.getPath(), shadowOf(activity).getResultIntent().getStringExtra("resultpath"));
        Bitmap cropped = BitmapFactory.decodeStream(new FileInputStream(result));
        // The saved width is the rounded right edge minus 220, and the whole crop lies in the blue
        // half.
        assertEquals(Math.round(220 + min) - 220, cropped.getWidth());
        assertEquals(Color.BLUE, cropped.getPixel(0, 0));
        assertEquals(Color.BLUE, cropped.getPixel(cropped.getWidth() - 1, cropped.getHeight() - 1));
    }

    @Test
    public void backAndAnUnreadableImageReturnCanceled() throws Exception {
        CropActivity activity = crop(File.createTempFile("crop", ".png"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // The image path does not exist and no result path is given. The activity is expected to
        // finish with RESULT_CANCELED during setup.
        Intent missing = new Intent().putExtra("imagepath", "/no/such.png").putExtra("MAX_SIZE", 599);
        activity = Robolectric.buildActivity(CropActivity.class, missing).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
