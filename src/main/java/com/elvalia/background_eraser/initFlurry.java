package com.elvalia.background_eraser;

import android.content.Context;
import android.util.Log;

/**
 * Starts analytics. No analytics service is here, so the call is only logged.
 */
public class initFlurry {

    /**
     * The key is only written to the log.
     */
    public static void initFlurry(Context context, String apiKey) {
        Log.i("initFlurry", "analytics not started for " + context.getPackageName() + ", key " + apiKey);
    }
}
