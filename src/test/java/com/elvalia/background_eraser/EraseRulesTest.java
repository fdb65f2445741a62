/*
 * Checks three parts of the eraser: the colour-tolerance flood fill on a one-row image, that paths
 * and actions come back unchanged from a Parcel, and that native region labelling merges regions
 * smaller than a minimum area into their neighbours. Each test builds its own input and asserts on
 * the result directly. The labelling test must load the native library before it calls Mask.
 */
package com.elvalia.background_eraser;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EraseRulesTest {

    /**
     * Flood-fills a one-row image made from row, starting at its first pixel with that pixel's
     * colour as the target, and returns the filled copy. The same array is both source and
     * destination, labels may be null, and the asserts show that filled pixels become 0.
     */
    int[] fill(int tolerance, int[] labels, int... row) {
        int[] px = row.clone();
        FloodFill f = new FloodFill(px, labels, row.length, 1);
        f.setTolerance(tolerance);
        f.fill(px, px, new Point(0, 0), row[0], 0, row.length, 1);
        return px;
    }

    @Test
    public void floodFillTakesConnectedPixelsWithinTolerancePercentOfEachChannel() {
        // 0x80 is 128, so at tolerance 10 a channel of 0x99 (153) or an alpha of 0xe6 (230) is
        // exactly 25 away and is taken. 0x66 (102) is 26 away and blocks the fill, so the base
        // pixel after it is never reached.
        int base = 0xff808080;
        // tolerance 0 takes only the exact colour
        assertArrayEquals(new int[]{0, 0, 0xff818080}, fill(0, null, base, base, 0xff818080));
        // tolerance 10 allows 25 per channel (alpha too), and stops at the first pixel beyond
        assertArrayEquals(new int[]{0, 0, 0, 0xff808066, base},
                fill(10, null, base, 0xff999999, 0xe6808080, 0xff808066, base));
        // labels keep the fill inside the start's label
        assertArrayEquals(new int[]{0, base}, fill(50, new int[]{1, 2}, base, base));
        // a replacement that still matches does not loop
        assertArrayEquals(new int[]{0, 0}, fill(50, null, 0, 0));
    }

    @Test
    public void parcelledPathsAndActionsKeepTheirPoints() {
        CustomPath path = new CustomPath();
        path.moveTo(0, 0);
        path.quadTo(50, 100, 100, 0);
        Parcel parcel = Parcel.obtain();
        path.writeToParcel(parcel, 0);
        // The Parcel is rewound so that the read starts at the data just written.
        parcel.setDataPosition(0);
        CustomPath copy = CustomPath.CREATOR.createFromParcel(parcel);
        RectF a = new RectF(), b = new RectF();
        // Comparing the bounds of the original and the copy checks that the move and quad points
        // survived the round trip.
        path.computeBounds(a, true);
        copy.computeBounds(b, true);
        assertEquals(a, b);

        Action dab = new Action(12, 34, 0, Action.TYPE_PATH, 5f, 2);
        parcel = Parcel.obtain();
        dab.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Action back = Action.CREATOR.createFromParcel(parcel);
        // The action is compared through its text form and its key instead of by object identity.
        assertEquals(dab.toString(), back.toString());
        assertEquals(dab.getKey(), back.getKey());
    }

    @Test
    public void labelsMergeRegionsSmallerThanMinArea() {
        // Loaded before the first Mask call, which this test expects to rely on native code.
        System.loadLibrary("native-lib");
        // The left half is red, the right half (x 20 to 40) is blue, and a 3×3 green speck sits at
        // 5..8 inside the red.
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xffff0000);
        Canvas c = new Canvas(image);
        Paint p = new Paint();
        p.setColor(0xff0000ff);
        c.drawRect(20, 0, 40, 40, p);
        p.setColor(0xff00ff00);
        c.drawRect(5, 5, 8, 8, p); // a 9-pixel speck in the red half
        Bitmap labels = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // With a minimum area of 5, the 9-pixel speck keeps its own label, separate from both
        // halves.
        Mask.processLabels(image, labels, 5);
        assertNotEquals(labels.getPixel(0, 0), labels.getPixel(6, 6));
        assertNotEquals(labels.getPixel(0, 0), labels.getPixel(30, 0));
        // With a minimum area of 20, the 9-pixel speck is absorbed into the surrounding red
        // region. The two 400-pixel halves stay apart.
        Mask.processLabels(image, labels, 20);
        assertEquals(labels.getPixel(0, 0), labels.getPixel(6, 6));
        assertNotEquals(labels.getPixel(0, 0), labels.getPixel(30, 0));
        // The top byte of a label pixel is 0xff, so labels are written fully opaque.
        assertEquals(0xff, labels.getPixel(6, 6) >>> 24);
    }
}
