/*
 * Holds an EraseActivity and, when exit is requested, starts its save task with option 4, saving
 * then finishing.
 */
package com.elvalia.background_eraser;

import android.util.Log;

class ExitSaveCallback {
    final EraseActivity activity;

    ExitSaveCallback(EraseActivity activity) {
        this.activity = activity;
    }

    public void onExitRequested() {
        Log.e("EraseActivity", "NativeExitMainHelper ");
        activity.new SaveTask().execute(4);
    }
}
