package com.elvalia.background_eraser;

import android.graphics.Matrix;

/**
 * Maps screen points to bitmap coordinates through the inverse of the view matrix. The cursor
 * sits at the view centre until the first touch, so until then its bitmap point is mapped again
 * on every updatePosition; after that it is the bitmap point of the last touch.
 */
public class TouchMapper {
    Matrix inverse = new Matrix();
    float[] point = new float[2];

    // bitmap coordinates of the last touch
    float touchX, touchY;
    boolean touched = false;

    // bitmap coordinates of the cursor
    float x, y;

    // cursor radius on screen, the same share of the view width as EraseView.cursorRadius.
    float radius;

    public void setTouchPoint(Matrix matrix, float x, float y) {
        mapPoint(matrix, x, y);
        touchX = point[0];
        touchY = point[1];
        touched = true;
    }

    public void updatePosition(Matrix matrix, int viewWidth, int viewHeight) {
        if (touched) {
            x = touchX;
            y = touchY;
        } else {
            mapPoint(matrix, viewWidth / 2f, viewHeight / 2f);
            x = point[0];
            y = point[1];
        }
    }

    private void mapPoint(Matrix matrix, float x, float y) {
        // Inverted on every call because the view matrix may have changed. If the matrix cannot be
        // inverted, the previous inverse is used.
        matrix.invert(inverse);
        point[0] = x;
        point[1] = y;
        inverse.mapPoints(point);
    }

    public void setRadius(int viewWidth) {
        // For example, a view 1080 pixels wide gives a radius of 100.
        radius = viewWidth / 10.8f;
    }

    public float getTouchX() {
        return touchX;
    }

    public float getTouchY() {
        return touchY;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
