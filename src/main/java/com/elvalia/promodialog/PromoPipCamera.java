/*
 * Draws a square promo preview made of layers. A blurred, centre-cropped copy of a photo forms the
 * background, and the photo itself is clipped to a mask shape under a decorative frame, with a
 * badge at the bottom left. The constructor picks one of two mask and frame pairs by cycling a
 * static counter and builds the bitmaps. setMatrixes then derives the matrices that map photo,
 * mask and frame into a canvas of canvasSize pixels, plus the mask's on-screen bounds. Dragging
 * inside the mask moves the photo through photoMatrix, and constrainPhoto keeps it covering the
 * mask; a second or later tap in the lower or right half opens the store page once.
 */
package com.elvalia.promodialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elvalia.imagesavelib.AppInfo;
import com.elvalia.imagesavelib.R;

public class PromoPipCamera extends View  {

    Bitmap photoBitmap;
    Bitmap blurredBackground;
    Bitmap maskBitmap;
    Bitmap frameBitmap;
    /**
     * Drawn unscaled in the bottom-left corner, on top of everything.
     */
    Bitmap badgeBitmap;

    /**
     * photoMatrix maps photo pixels to view pixels; overlayMatrix does the same for mask pixels,
     * frameMatrix for frame pixels and backMatrix for background pixels.
     */
    Matrix photoMatrix;
    Matrix overlayMatrix;
    Matrix backMatrix;
    Matrix frameMatrix;


    float lastX, lastY;

    /**
     * Index into maskConfigs chosen for this instance.
     */
    int currentIndex = 0;
    /**
     * Shared by all instances, so successive views alternate between the two masks: 0, 1, 0 and so
     * on.
     */
    private static int instanceCounter;
    /**
     * Replaced when the constructor gets a non-null packageName; the referrer and "_promo_pip" are
     * appended on tap.
     */
    String storeUrl = "market://details?id=com.elvalia.pipcamera";


    /**
     * Set by setMatrixes to the total photo scale: the photo-to-mask cover ratio times the frame
     * ratio.
     */
    float scale = 1f;

    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Uses SRC_IN, so the photo keeps pixels only where the layer already holds mask alpha.
     */
    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    RectF clipRect = new RectF();

    Matrix scratchMatrix = new Matrix();
    /**
     * Mask rectangle in view pixels, computed by setMatrixes and used for the touch hit test and
     * for clamping the photo.
     */
    RectF maskBounds = new RectF();
    /**
     * Side of the square drawing area in view pixels, which the frame and background are scaled to
     * fill.
     */
    float canvasSize;
    private int activePointerId = 1;
    /**
     * In each entry, rows is the frame drawable id and columns the mask drawable id; width and
     * height are the mask's offset inside the frame, in frame pixels.
     */
    GridSize[] maskConfigs;

    /**
     * True when the current gesture began outside maskBounds, in which case moves are ignored.
     */
    boolean outsideMask = true;
    boolean promoOpened = false;
    /**
     * Counts every ACTION_DOWN, so the first tap never opens the store.
     */
    int tapCount = 0;

    public PromoPipCamera(Context context, int canvasSize, Bitmap photoBitmap, String packageName) {
        super(context);

        this.photoBitmap = photoBitmap;
        // Built first because setMatrixes reads its width; the source photo is left unchanged.
        blurredBackground = cropToSquareBlurred(photoBitmap);

        maskConfigs = new GridSize[2];

        // Reads the counter before incrementing it, so the first instance gets index 0.
        currentIndex = instanceCounter % maskConfigs.length;
        instanceCounter++;
        Log.e("PromoPipCamera", "currentIndex "+currentIndex);
        // based on resources size

        maskConfigs[0] = new GridSize(289, 15, R.drawable.promo_bottle_mask, R.drawable.promo_bottle_overlay, -1);
        maskConfigs[1] = new GridSize(103, 129, R.drawable.promo_six_zip_mask, R.drawable.promo_six_zip_overlay, -1);
        frameBitmap = BitmapFactory.decodeResource(getResources(), maskConfigs[currentIndex].rows);
        // loadMask reduces the mask drawable to an ALPHA_8 bitmap, keeping only its alpha.
        maskBitmap = loadMask(maskConfigs[currentIndex].columns);
        badgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ad_badge_house);

        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        this.canvasSize = canvasSize;

        // Needs maskBitmap, frameBitmap, blurredBackground and canvasSize to be set already.
        setMatrixes();
        if (packageName != null) {
            storeUrl = "market://details?id=" + packageName;
        }
    }


    /**
     * Example: a 300x400 mask and a 600x600 photo give ratios 0.5 and 0.667, so the photo becomes
     * 400x400 and the centring offsets are -50 and 0. Photo, mask and frame are then scaled by
     * canvasSize over the frame width, and the background by canvasSize over its own width.
     */
    public void setMatrixes() {
        float maskWidth = maskBitmap.getWidth();
        float maskHeight = maskBitmap.getHeight();
        float photoWidth = photoBitmap.getWidth();
        float photoHeight = photoBitmap.getHeight();

        float photoScaleRatio = maskWidth / photoWidth;
        float photoHeightScaleRatio = maskHeight / photoHeight;
        // The larger ratio makes the photo cover the mask in both directions, cropping the
        // overflow instead of leaving gaps.
        photoScaleRatio = Math.max(photoScaleRatio, photoHeightScaleRatio);
        scale = photoScaleRatio;

        photoMatrix = new Matrix();
        photoMatrix.reset();
        photoMatrix.postScale(photoScaleRatio, photoScaleRatio);


        // Negative half of the overflow, which centres the scaled photo on the mask.
        float photoxDiff = -(photoWidth * photoScaleRatio - maskWidth) / 2.0f;
        float photoyDiff = -(photoHeight * photoScaleRatio - maskHeight) / 2.0f;


        // The frame fills canvasSize across its width; e.g. canvasSize 600 with a 1200-wide frame
        // gives 0.5.
        float frameScaleRatio = canvasSize / frameBitmap.getWidth();

        frameMatrix = new Matrix();
        frameMatrix.reset();
        frameMatrix.postScale(frameScaleRatio, frameScaleRatio);

        // The background is square, so scaling by its width fills the canvas both ways.
        float backScaleRatio = canvasSize / blurredBackground.getWidth();


        backMatrix = new Matrix();
        backMatrix.reset();
        backMatrix.postScale(backScaleRatio, backScaleRatio);

        overlayMatrix = new Matrix();
        overlayMatrix.reset();

        scale *= frameScaleRatio;
        overlayMatrix.postScale(frameScaleRatio, frameScaleRatio);
        // reflect the scaling
        photoMatrix.postScale(frameScaleRatio, frameScaleRatio);
        // find the difference in pixels
        frameScaleRatio = canvasSize / frameBitmap.getWidth();

        // The mask's offset inside the frame, converted from frame pixels to view pixels.
        float finalDiffX = maskConfigs[currentIndex].width * frameScaleRatio;
        float finalDiffY = maskConfigs[currentIndex].height * frameScaleRatio;

        // Mask and photo get the same frame offset, so the photo stays aligned with its mask.
        overlayMatrix.postTranslate(finalDiffX, finalDiffY);
        // The photo's centring offset is in mask pixels, so it takes the frame scaling too.
        photoMatrix.postTranslate(finalDiffX + photoxDiff * frameScaleRatio, finalDiffY + photoyDiff * frameScaleRatio);

        // After mapRect, maskBounds holds the mask's rectangle in view pixels.
        maskBounds.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
        overlayMatrix.mapRect(maskBounds);

    }


    /**
     * Fills green first and draws the badge last so it sits above the layered content.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.GREEN);

        drawContent(canvas);


        // Inset 10 px from the left and bottom edges.
        canvas.drawBitmap(badgeBitmap, 10, getHeight() - badgeBitmap.getHeight() - 10, null);

    }

    /**
     * Draw order matters: background, then a layer holding mask and photo, then the frame on top.
     * Any recycled bitmap is skipped.
     */
    private void drawContent(Canvas canvas) {
        if (!blurredBackground.isRecycled()) {
            canvas.drawBitmap(blurredBackground, backMatrix, bitmapPaint);
        }

        clipRect.set(0, 0, canvasSize, canvasSize);
        if (!maskBitmap.isRecycled()) {

            // The offscreen layer confines SRC_IN to mask and photo; without it the photo would be
            // combined with the background too.
            int saveCount = canvas.saveLayer(clipRect, null, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.drawBitmap(maskBitmap, overlayMatrix, bitmapPaint);

            if (!photoBitmap.isRecycled()) {
                // Through maskPaint's SRC_IN, the photo shows only where the mask has alpha and
                // takes on that alpha.
                canvas.drawBitmap(photoBitmap, photoMatrix, maskPaint);
            }

            // Composites the masked photo onto the canvas beneath the frame.
            canvas.restoreToCount(saveCount);
        }
        if (!frameBitmap.isRecycled()) {
            canvas.drawBitmap(frameBitmap, frameMatrix, bitmapPaint);
        }
    }

    /**
     * Measures a square from the smaller of the two offered sizes, ignoring spec modes; e.g.
     * 1080x1500 gives 1080x1080.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        wSize = wSize > hSize ? hSize : wSize;

        setMeasuredDimension(wSize, wSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();

                activePointerId = ev.getPointerId(0);
                // Every down counts, including ones that go on to drag the photo.
                tapCount++;
                // Opens the store on the second or later tap that lands anywhere except the
                // top-left quarter, and only once per view.
                if ((y > getHeight() / 2 || x > getWidth() / 2) && !promoOpened && tapCount > 1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The URL is storeUrl followed by AppInfo's referrer and "_promo_pip".
                    Uri uri = Uri.parse(storeUrl + AppInfo.getReferrer(getContext()) + "_promo_pip");
                    intent.setData(uri);
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) { // no store app here
                        e.printStackTrace();
                    }
                    // Set even when no activity handled the intent, so later taps never retry.
                    promoOpened = true;
                    return true;
                }

                lastX = x;
                lastY = y;
                // Hit test in view pixels; points on the boundary count as inside.
                outsideMask = x < maskBounds.left ||
                        x > maskBounds.right ||
                        y < maskBounds.top ||
                        y > maskBounds.bottom;
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                // A gesture that began outside the mask is not consumed for moves.
                if (outsideMask) {
                    return false;
                }

                // Uses the tracked pointer, which may have changed after a pointer-up.
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                final float dx = (x - lastX);
                final float dy = (y - lastY);

                // Moves the photo by the finger's delta in view pixels, then clamps it so it still
                // covers the mask.
                photoMatrix.postTranslate(dx, dy);

                constrainPhoto();

                lastX = x;
                lastY = y;

                invalidate();

                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = 1;
                break;
            }

            // When the tracked finger lifts, tracking passes to pointer index 0 or 1, and
            // lastX/lastY are reset from it so the next move does not jump.
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {

                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                activePointerId = 1;
        }

        return true;
    }

    /**
     * Reused output buffer: getCenterOfMask returns this same array on each call, so callers must
     * copy it before calling again.
     */
    float centerPoint[] = new float[2];

    /**
     * Centre of the mask in view pixels, found by mapping the mask-pixel centre through
     * overlayMatrix.
     */
    float[] getCenterOfMask() {
        centerPoint[0] = maskBitmap.getWidth() / 2f;
        centerPoint[1] = maskBitmap.getHeight() / 2f;

        overlayMatrix.mapPoints(centerPoint);

        return centerPoint;
    }

    RectF photoBounds = new RectF();
    float[] matrixValues = new float[9];

    /**
     * Shifts the photo back so it covers maskBounds after a drag. Horizontally a right gap wins,
     * else a left gap, else no shift; vertically the same holds for bottom and top. Example: mask
     * 100..400 and photo 120..500 give a left shift of -20; the right has no gap, so -20 applies
     * and the photo becomes 100..480.
     */
    private void constrainPhoto() {

        // The photo's rectangle in view pixels under the current photoMatrix.
        photoBounds.set(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight());
        photoMatrix.mapRect(photoBounds);

        float minimumOffsetLeft = photoBounds.left > maskBounds.left ? maskBounds.left - photoBounds.left : 0;
        float minimumOffsetTop = photoBounds.top > maskBounds.top ? maskBounds.top - photoBounds.top : 0;

        float minimumOffsetRight = photoBounds.right < maskBounds.right ? maskBounds.right - photoBounds.right : minimumOffsetLeft;
        float minimumOffsetBottom = photoBounds.bottom < maskBounds.bottom ? maskBounds.bottom - photoBounds.bottom : minimumOffsetTop;


        photoMatrix.postTranslate(minimumOffsetRight, minimumOffsetBottom);

    }

    /**
     * Returns a new bitmap: the centre square of the input, downscaled to 0.4 and then blurred in
     * place. The radius is 9 at width 1600 and scales linearly with width: 800 gives round(4.5) =
     * 5, and 320 gives 1.8, raised to 2.
     */
    public Bitmap cropToSquareBlurred(Bitmap inputBmp) {

        // calculate blur radius based on image resolution
        float ratio = (float) Math.sqrt( inputBmp.getWidth() * inputBmp.getWidth() / (1600f * 1600f));

        int radius = Math.round(9 * ratio);

        if( radius < 2) {
            radius = 2;
        }

        Bitmap resultBitmap;

        // Example 1000x600: the x offset is 500 - 300 = 200, the square side is 600 and the output
        // is 240x240.
        if (inputBmp.getWidth() > inputBmp.getHeight()) {
            resultBitmap = cropBitmap(inputBmp, inputBmp.getWidth() / 2 - (inputBmp.getHeight() / 2), 0, inputBmp.getHeight(), inputBmp.getHeight(), false);
        } else {
            resultBitmap = cropBitmap(inputBmp, 0, inputBmp.getHeight() / 2 - (inputBmp.getWidth() / 2), inputBmp.getWidth(), inputBmp.getWidth(), false);
        }

        blurBitmap(resultBitmap, radius);

        return resultBitmap;
    }

    /**
     * Copies the region at x,y of size width x height into a new ARGB_8888 bitmap scaled to 0.4,
     * scaling the origin too so the region lands at 0,0. Sizes truncate, e.g. 601 becomes 240.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height, boolean filter) {
        Matrix matrix = new Matrix();
        matrix.setScale(0.4F, 0.4F);
        matrix.postTranslate(-x * 0.4F, -y * 0.4F);
        Bitmap resultBitmap = Bitmap.createBitmap((int) (width * 0.4F), (int) (height * 0.4F), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        canvas.drawBitmap(bitmap, matrix, paint);
        return resultBitmap;
    }

    /**
     * Decodes a mask drawable and keeps only its alpha channel.
     */
    Bitmap loadMask(int maskResId) {
        Bitmap wholeMask = BitmapFactory.decodeResource(getResources(), maskResId);
        return toAlpha8(wholeMask);
    }

    // recycles the source bitmap
    private Bitmap toAlpha8(Bitmap source) {
        // Drawing into an ALPHA_8 bitmap keeps only each pixel's alpha, which is all SRC_IN needs
        // from the mask.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ALPHA_8);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, 0, 0, null);
        source.recycle();
        return bitmap;
    }

    // stack blur, applied in place to the bitmap's pixels
    public Bitmap blurBitmap(Bitmap bitmap, int radius) {
        // A radius below 1 returns null and leaves the bitmap untouched; otherwise the same bitmap
        // is modified and returned.
        if (radius < 1) {
            return (null);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // One ARGB int per pixel; the horizontal pass reads from here and the vertical pass writes
        // back here.
        int[] pix = new int[width * height];
        Log.e("pix", width + " " + height + " " + pix.length);
        bitmap.getPixels(pix, 0, width, 0, 0, width, height);

        int widthMinus1 = width - 1;
        int height_minus_1 = height - 1;
        int radius_times_2_plus_1 = radius + radius + 1;

        // Per-channel results of the horizontal pass, which the vertical pass reads as its input.
        int[] redChannel = new int[width * height];
        int[] greenChannel = new int[width * height];
        int[] blueChannel = new int[width * height];
        // Clamped source indices computed once and reused: x positions for every row, then row
        // offsets for every column, so its length is the larger dimension.
        int[] vmin = new int[Math.max(width, height)];

        // Sum of the triangular weights; radius 2 has weights 1,2,3,2,1 totalling 9, which is
        // ((5+1)>>1) squared.
        int divisor = (radius_times_2_plus_1 + 1) >> 1;
        divisor *= divisor;
        // Lookup table for sum divided by divisor; the largest possible sum is 255 times the
        // weight sum, so 256*divisor entries cover it.
        int[] dv = new int[256 * divisor];
        for (int i = 0; i < (256 * divisor); i++) {
            dv[i] = (i / divisor);
        }

        // Ring buffer of the 2r+1 pixels in the window, with stackpointer marking the centre slot.
        int[][] stack = new int[radius_times_2_plus_1][3]; // r, g, b
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r1 = radius + 1;
        int p;
        int rsum, gsum, bsum;
        // The outsums hold the left half plus the centre, where weights fall as the window moves;
        // the insums hold the right half, where they rise. Subtracting outsum and adding insum
        // shifts the triangle by one pixel.
        int routsum, goutsum, boutsum;
        int rinsum, ginsum, binsum;

        int yi = 0;
        int yw = 0;

        // horizontal pass
        for (int y = 0; y < height; y++) {
            // Primes the window for this row before sliding it.
            rsum = gsum = bsum = 0;
            routsum = goutsum = boutsum = 0;
            rinsum = ginsum = binsum = 0;
            for (int i = -radius; i <= radius; i++) {
                // Positions left of the row repeat pixel 0, and positions past the end repeat the
                // last pixel.
                p = pix[yi + Math.min(widthMinus1, Math.max(i, 0))];

                sir = stack[i + radius];
                sir[0] = (p & 0x00ff0000) >> 16;
                sir[1] = (p & 0x0000ff00) >> 8;
                sir[2] = (p & 0x000000ff);

                // The weight is radius+1-|i|: 1 at the window edges and radius+1 at the centre.
                rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            stackpointer = radius;

            for (int x = 0; x < width; x++) {

                // Weighted average of the window, divided through the dv table.
                redChannel[yi] = dv[rsum];
                greenChannel[yi] = dv[gsum];
                blueChannel[yi] = dv[bsum];

                // The slide: drop the outgoing half, remove the oldest slot, load the incoming
                // pixel into it, add insum, then move the new centre from insum to outsum.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                // The oldest slot is stackpointer - radius; adding 2r+1 before the modulo keeps
                // the index non-negative.
                stackstart = stackpointer - radius + radius_times_2_plus_1;
                sir = stack[stackstart % radius_times_2_plus_1];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                // x positions depend only on the width, so they are computed on the first row
                // alone.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, widthMinus1);
                }

                p = pix[yw + vmin[x]];

                sir[0] = (p & 0x00ff0000) >> 16;
                sir[1] = (p & 0x0000ff00) >> 8;
                sir[2] = (p & 0x000000ff);

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % radius_times_2_plus_1;
                sir = stack[(stackpointer) % radius_times_2_plus_1];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                // yi walks the whole image row by row, while yw marks the start of the current
                // row.
                yi++;
            }
            yw += width;
        }

        // vertical pass
        for (int x = 0; x < width; x++) {
            rsum = gsum = bsum = 0;
            routsum = goutsum = boutsum = 0;
            rinsum = ginsum = binsum = 0;
            // Starts radius rows above the top; max(0, yp) clamps those rows to row 0.
            int yp = -radius * width;
            for (int i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + radius];
                sir[0] = redChannel[yi];
                sir[1] = greenChannel[yi];
                sir[2] = blueChannel[yi];

                rbs = r1 - Math.abs(i);
                rsum += redChannel[yi] * rbs;
                gsum += greenChannel[yi] * rbs;
                bsum += blueChannel[yi] * rbs;

                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }

                // Stops advancing near the bottom, so for short images the window entries past the
                // last row repeat it.
                if (i < height_minus_1) {
                    yp += width;
                }
            }

            yi = x;
            stackpointer = radius;
            for (int y = 0; y < height; y++) {
                // keeps the original alpha
                pix[yi] = (pix[yi] & ~0xffffff) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                // The same slide as the horizontal pass, moving down one row each step.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackstart = stackpointer - radius + radius_times_2_plus_1;
                sir = stack[(stackstart) % radius_times_2_plus_1];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                // Row offsets, already multiplied by width and clamped to the last row, computed
                // on the first column alone.
                if (x == 0) {
                    vmin[y] = Math.min(y + r1, height_minus_1) * width;
                }

                p = x + vmin[y];

                sir[0] = redChannel[p];
                sir[1] = greenChannel[p];
                sir[2] = blueChannel[p];

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % radius_times_2_plus_1;
                sir = stack[stackpointer];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi += width;
            }
        }
        Log.e("pix", width + " " + height + " " + pix.length);
        // Writes the result back into the same bitmap, which therefore has to be mutable.
        bitmap.setPixels(pix, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
