/*
 * Drives an exit overlay inside an activity: the constructor finds the overlay view and wires one
 * shared click listener to its ok, cancel and save buttons. Unless ads are turned off by the
 * static flag or the per-activity check, it also starts a native ad helper that fills the
 * overlay's ad container. show makes the overlay visible; cancel or hide make it invisible; ok
 * finishes the activity; save goes to the caller's OnSaveListener.
 */
package com.elvalia.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.elvalia.adlibrary.R;
import com.elvalia.adsettings.AdSettings;

public class ExitScreenController {

    private Activity activity = null;
    private OnSaveListener listener;
    private View exitLayout = null;
    /**
     * One listener serves all three buttons and branches on the clicked view's id; any other id is
     * ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.exit_screen_cancel) {
                exitLayout.setVisibility(View.INVISIBLE);

            } else if (id == R.id.exit_screen_ok) {
                activity.finish();

            } else if (id == R.id.exit_screen_save) {
                listener.onSave();
            }
        }
    };

    /**
     * 广告->取消，App退出，保存
     */
    public interface OnSaveListener {
        void onSave();
    }

    public ExitScreenController(Activity activity, OnSaveListener listener) {
        this.activity = activity;
        this.exitLayout = activity.findViewById(R.id.layout_admob_native_exit);
        activity.findViewById(R.id.exit_screen_ok).setOnClickListener(clickListener);
        activity.findViewById(R.id.exit_screen_cancel).setOnClickListener(clickListener);
        activity.findViewById(R.id.exit_screen_save).setOnClickListener(clickListener);
        this.listener = listener;

        // The static flag is tested first, and the per-activity check runs only when that flag is
        // false.
        if (!AdSettings.adsDisabled)
            if (!AdSettings.isAdsDisabled(this.activity)) {

                new AdmobNativeAdHelper(activity,AdUtility.admobNativeExitCollageIds, R.id.exit_nativeAdContainer, R.layout.admob_native_ad_app_install_front, false, Color.WHITE);

            }
    }

    public void show() {
        // Looks the overlay up again if the constructor's lookup returned null.
        if (exitLayout == null) {
            exitLayout = activity.findViewById(R.id.layout_admob_native_exit);
        }
        exitLayout.setVisibility(View.VISIBLE);
        // bringToFront moves the overlay to the end of its parent's child order, so it draws over
        // the other content.
        exitLayout.bringToFront();
    }


    public void hide() {
        exitLayout.setVisibility(View.INVISIBLE);
    }
}
