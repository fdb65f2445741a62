/*
 * Groups the rectangles, matrices and rotation that place one indexed item. The main bounds is
 * kept by reference alongside an integer copy rounded from it; that copy is computed in each
 * constructor and refreshed only by roundBounds. A caller that edits the RectF returned by
 * getBounds must call roundBounds before reading getRoundedBounds, or it gets the old edges.
 */
package com.elvalia.promodialog;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class PromoLayoutBounds {
    int index;
    RectF outerBounds;
    private RectF bounds;
    private Rect roundedBounds;
    RectF clipBounds;
    RectF visibleBounds;
    RectF cropBounds;
    RectF paddingBounds;
    Matrix matrix;
    Matrix rotationMatrix;
    Matrix scaleMatrix;
    int rotation;

    public PromoLayoutBounds(int index, RectF bounds, RectF clipBounds, RectF visibleBounds, Matrix matrix, int rotation, RectF outerBounds) {
        this.index = index;
        this.bounds = bounds;
        this.roundedBounds = new Rect();
        // bounds must be non-null here; round takes each edge to the nearest integer, so a left
        // edge of 10.6 becomes 11 and one of 10.4 becomes 10.
        this.bounds.round(this.roundedBounds);
        this.clipBounds = clipBounds;
        this.visibleBounds = visibleBounds;
        this.matrix = matrix;
        this.rotation = rotation;
        this.outerBounds = outerBounds;
    }

    public RectF getBounds() {
        return bounds;
    }

    public Rect getRoundedBounds() {
        return roundedBounds;
    }

    /**
     * Writes into the existing Rect, so any holder of getRoundedBounds sees the new values without
     * asking again.
     */
    public void roundBounds() {
        bounds.round(roundedBounds);
    }

    /**
     * Like the shorter constructor, but also sets the crop and padding rectangles and the separate
     * rotation and scale matrices, which the shorter one leaves null.
     */
    public PromoLayoutBounds(int index, RectF bounds, RectF clipBounds, RectF visibleBounds, RectF cropBounds, RectF paddingBounds, Matrix matrix, Matrix rotationMatrix, Matrix scaleMatrix, int rotation, RectF outerBounds) {
        this.index = index;
        this.bounds = bounds;
        this.roundedBounds = new Rect();
        this.bounds.round(this.roundedBounds);
        this.clipBounds = clipBounds;
        this.visibleBounds = visibleBounds;
        this.cropBounds = cropBounds;
        this.paddingBounds = paddingBounds;
        this.matrix = matrix;
        this.rotationMatrix = rotationMatrix;
        this.scaleMatrix = scaleMatrix;
        this.rotation = rotation;
        this.outerBounds = outerBounds;
    }
}
