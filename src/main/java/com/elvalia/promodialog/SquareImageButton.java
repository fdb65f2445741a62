/*
 * An image button sized from the screen width, read once from the default display when it is
 * constructed, rather than from the constraints its parent passes in.
 */
package com.elvalia.promodialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageButton;

@SuppressLint("AppCompatCustomView")
public class SquareImageButton extends ImageButton {
	/**
	 * Set only in the constructors, so later screen changes are not picked up.
	 */
	int screenWidth;
	int screenHeight;

	public SquareImageButton(Context context) {
		super(context);

		readScreenSize(context);
	}

	public SquareImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		readScreenSize(context);
	}

	public SquareImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, 0);

		readScreenSize(context);
	}

    public SquareImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        readScreenSize(context);
    }


    /**
     * Below HONEYCOMB_MR2 the older Display width and height getters are used; later versions fill
     * a Point through getSize.
     */
    @SuppressLint("NewApi")
	void readScreenSize(Context context) {
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
     
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		} else {
			Point size = new Point();
			display.getSize(size);
			
			screenWidth = size.x;
			screenHeight = size.y;
		}
		
		
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int desiredSize;

        // Always one seventh of the screen width on both sides.
        desiredSize = Math.round(screenWidth/7f);


		// Example: a screen width of 1080 gives 154.29, rounded to 154, so the button is 154x154
		// whatever the parent offers.
		setMeasuredDimension(desiredSize, desiredSize);
	}
}
