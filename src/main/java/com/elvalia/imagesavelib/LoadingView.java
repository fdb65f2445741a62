/*
 * A RelativeLayout filled from the splash-screen layout that removes itself through the
 * WindowManager when Back is pressed.
 */
package com.elvalia.imagesavelib;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class LoadingView extends RelativeLayout {
    private static final String TAG = "LoadingView";

    public LoadingView(Context context) {
        super(context);
        inflate(getContext(), LibResources.Layouts.interstitial_splash_screen, this);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Log.e(TAG, "dispatchKeyEventPreIme("+event+")");
        // Back is caught before the input method sees it. The view is removed and the key consumed
        // only while it is attached, which means it still has a window token. When removal fails
        // or there is no token, false is returned. Other keys get default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            WindowManager wm = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);

            if (this.getWindowToken() != null) {
                try {
                    wm.removeView(this);
                    Log.e(TAG, "dispatchKeyEventPreIme view removed!");
                    return true;
                } catch(Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        } else {
            return super.dispatchKeyEventPreIme(event);
        }
        return false;
    }
}
