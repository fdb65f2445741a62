package com.elvalia.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that stops passing touch events to its children while {@link #fanShield} is set.
 * */

public class FanLinearLayout extends LinearLayout {
    /**
     * Set by callers; nothing here clears it.
     */
    public boolean fanShield = false;

    public FanLinearLayout(Context context) {
        super(context);
    }

    public FanLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FanLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FanLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        Log.e("FanLinearLayout","fanShield "+fanShield);
        if (fanShield) {
            return false;
        }
        return super.dispatchTouchEvent(motionEvent);
    }
}
