/*
 * Exposes two static native methods, each taking bitmaps and an int; no Java logic lives here.
 */
package com.elvalia.background_eraser;

import android.graphics.Bitmap;

public class Mask {

    // implemented in native code.
    public static native void processLabels(Bitmap foreBitmap, Bitmap backBitmap, int labels);
    public static native void processSmooth(Bitmap original,Bitmap maskBitmap, int sizeTier);

}
