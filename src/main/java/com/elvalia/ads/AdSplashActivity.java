package com.elvalia.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.elvalia.adresources.R;

public class AdSplashActivity extends Activity {
    /**
     * This field and longDelay below mirror AdUtility's delays but are separate copies; changing
     * one does not change the other.
     */
    public static int shortDelay = 300;
    public static int longDelay = 800;
    /**
     * Read once when the activity is constructed, so the splash closes 800 ms after onCreate
     * unless longDelay was changed before launch.
     */
    int delayMillis = longDelay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial_splash_screen);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, this.delayMillis);
    }

    /**
     * Back is ignored so the splash cannot be dismissed before its timer finishes it.
     */
    @Override
    public void onBackPressed() {
    }
}
