/*
 * An ImageButton that measures itself square. Its side is sized so that rowCount buttons plus a
 * fixed spacing span the screen width. The screen size and spacing are read once at construction.
 * rowCount defaults to 3 and can be set through the un-namespaced XML attribute
 * squareButtonRowCount.
 */
package com.elvalia.background_eraser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.background.eraser.editor.remove.object.R;

@SuppressLint("AppCompatCustomView")
public class SquareButton extends ImageButton {

    /**
     * Code-built instances skip attribute parsing and keep rowCount 3.
     */
    public SquareButton(Context context) {
        super(context);
        initScreenSize(context);
    }

    public SquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public SquareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    public SquareButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs);
    }
    int rowCount = 3;
    int screenWidth;
    int screenHeight;
    int spacing;

    void initFromAttributes(Context c, AttributeSet attributeSet) {
        initScreenSize(c);
        // The attribute is read with a null namespace; a value that does not parse as an integer
        // leaves rowCount at 3.
        String rowCountValue = attributeSet.getAttributeValue(null, "squareButtonRowCount");
        if (rowCountValue != null) {
            try {
                rowCount = Integer.parseInt(rowCountValue);
            } catch (Exception e) { }
        }
    }
    void initScreenSize(Context c) {
        Display display = ((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        // Six times the recent_full dimension, in pixels, is taken from the screen width before
        // dividing it among the buttons.
        spacing = (int)(c.getResources().getDimension(R.dimen.recent_full) *6);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = width < height ? width : height;

        float mul;
        {
            mul =1;
            if (screenWidth > 0 && screenHeight > 0) {
                // Short side over long side, so orientation does not matter. For 1080x1920 this is
                // 0.5625, which misses the first threshold and selects 0.5.
                float screenRatio = (float) Math.min(screenWidth, screenHeight) / Math.max(screenWidth, screenHeight);
                if (screenRatio < 0.56155556f)
                    mul = 0.4f;
                else if (screenRatio < 0.5685f)
                    mul = 0.5f;
                else if (screenRatio < 0.606f)
                    mul = 0.6f;

            }
        }
        int w  = (int)(size* mul);
        // Whenever screenWidth is known, this replaces the ratio-based size, ignoring the measure
        // spec. For example, a width of 1080 with spacing 60 and rowCount 3 gives 340 pixels.
        if (screenWidth > 0) {
            w = (screenWidth-spacing)/rowCount;
        }

        // Uses the same value for width and height, which keeps the button square.
        setMeasuredDimension(w, w);
    }
}
