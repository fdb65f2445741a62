/*
 * Draws an image masked by a second bitmap over a tiled checkerboard, optionally darkened, fitted
 * into the view at 90% and centered. The image and mask are shared with the caller, so changes
 * made to the mask appear after invalidate. The fitting matrix is built in onSizeChanged, and
 * onDraw relies on it.
 */
package com.elvalia.background_eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;

import com.background.eraser.editor.remove.object.R;

public class SmoothView extends View {
    Paint imagePaint;
    Paint maskPaint;
    Bitmap imageBitmap;
    Bitmap maskBitmap;
    Paint checkerPaint;
    Paint darkPaint;
    boolean darkBackground;
    Bitmap checkerTile;
    Matrix imageMatrix;

    public SmoothView(Context ctx, Bitmap image, Bitmap mask) {
        super(ctx);

        checkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        checkerTile = BitmapFactory.decodeResource(getResources(),R.drawable.bg3);
        checkerPaint.setShader(new BitmapShader(checkerTile,Shader.TileMode.REPEAT,Shader.TileMode.REPEAT));

        imageBitmap = image;
        maskBitmap = mask;
        // DST_IN keeps the image already drawn only where the mask has alpha, scaling its alpha by
        // the mask's.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Semi-transparent black, drawn over the checkerboard when darkBackground is set.
        darkPaint.setColor(0x77000000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!maskBitmap.isPremultiplied())
                maskBitmap.setPremultiplied(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0,0,getWidth(),getHeight(),checkerPaint);

        if (darkBackground) {
            canvas.drawRect(0,0,getWidth(),getHeight(),darkPaint);
        }
        // The offscreen layer confines DST_IN to the image. Without it, the mask would also cut
        // away the checkerboard drawn beneath.
        int sc = canvas.saveLayer(0,0,getWidth(),getHeight(),null, Canvas.ALL_SAVE_FLAG);

        canvas.drawBitmap(imageBitmap,imageMatrix,imagePaint);
        canvas.drawBitmap(maskBitmap,imageMatrix,maskPaint);
        canvas.restoreToCount(sc);
    }

    /**
     * Also triggers a redraw, so callers need not invalidate.
     */
    public void setBackgroundDark(boolean isNight) {

        darkBackground = isNight;
        invalidate();
    }


    @Override
    protected void onSizeChanged(int w, int h, int p_w, int p_h) {
        super.onSizeChanged(w, h, p_w, p_h);
        updateMatrix(w,h);
    }

    private void updateMatrix(int w, int h) {
        // Skips zero sizes, which would give a zero scale; imageMatrix keeps its previous value.
        if (w <= 0 || h <= 0)
            return;
        float imgW = imageBitmap.getWidth();
        float imgH = imageBitmap.getHeight();
        // Fits the image inside the view with a 10% margin. A 500x500 image in a 1000x800 view
        // gets min(2, 1.6) times 0.9, which is 1.44, for a 720x720 image offset by (140, 40).
        float factor = Math.min(w / imgW, h / imgH)*0.9f;
        imageMatrix = new Matrix();
        imageMatrix.reset();
        imageMatrix.postScale(factor,factor);
        imageMatrix.postTranslate((w-factor*imgW)/2,(h-factor*imgH)/2);
        invalidate();
    }

}
