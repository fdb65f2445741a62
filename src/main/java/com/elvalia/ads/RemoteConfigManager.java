/*
 * Uses Firebase Remote Config to pull ad timing settings and copy them into the app's local ad
 * settings. The constructor initialises Firebase, turns developer mode off and registers defaults
 * for five keys. Two of those defaults are read from AdUtility's stored periods, so a key with no
 * server value falls back to the local value. Each fetch method starts an asynchronous fetch tied
 * to the given context, which must be an Activity. On completion it activates fetched values if
 * the fetch succeeded, reads one key and writes it back through AdUtility or AdmobNativeAdHelper.
 */
package com.elvalia.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Map;
import java.util.TreeMap;

public class RemoteConfigManager {

    private FirebaseRemoteConfig remoteConfig;
    private FirebaseRemoteConfigSettings configSettings;
    /**
     * Seconds a fetched config stays cached before fetch contacts the server again; 1800 is thirty
     * minutes.
     */
    private long cacheExpiration = 1800;
    /**
     * Default values keyed by remote parameter name, handed to remoteConfig as its defaults.
     */
    Map<String, Object> defaults = new TreeMap<>();

    public RemoteConfigManager(Context context,String defaultFsPromo) {
        FirebaseApp.initializeApp(context);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // With developer mode off, getCacheExpiration keeps the 1800-second cache instead of
        // dropping to 0.
        configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        remoteConfig.setConfigSettings(configSettings);

        // Defaults are what getLong returns while no server value has been activated: fan_timeout
        // then reads 8 and fan_inter 12.
        defaults.put("fan_timeout", 8L);
        defaults.put("fan_inter", 12L);
        // These two defaults copy the values already stored, so without a server value the
        // write-back stores the same number again.
        defaults.put("inter_period",AdUtility.getInterInter(context));
        defaults.put("inter_edit_period",AdUtility.getEditInter(context));
        defaults.put("fs_promo",defaultFsPromo);
        remoteConfig.setDefaults(defaults);
    }

    public int fetchFanTimeout(final Context context)
    {
        // The cast throws ClassCastException for a non-Activity context, and the activity-scoped
        // listener is removed if that activity stops before the fetch completes.
        remoteConfig.fetch(getCacheExpiration())
                .addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {


                    @Override
                    public void onComplete(Task<Void> task) {

                        if (task.isSuccessful()) {
                            Log.d("FirebaseConfig", "task success");
                            // Activation makes the fetched values visible to getLong; after a
                            // failed fetch, the previously active or default values are read
                            // instead.
                            remoteConfig.activateFetched();
                        }
                        else
                        {
                            Log.d("FirebaseConfig", "task not success");
                        }

                        Long fanTimeout;

                        fanTimeout =  remoteConfig.getLong("fan_timeout");

                        Log.e("FirebaseConfig", "Before timeout is: " + AdmobNativeAdHelper.getFanPeriod(context));

                        int prev = AdmobNativeAdHelper.getFanPeriod(context);
                        // intValue narrows the long: a remote value of 8 stores 8, but a value
                        // above Integer.MAX_VALUE would wrap around.
                        int tim = fanTimeout != null ? fanTimeout.intValue() : prev;
                        AdmobNativeAdHelper.setFanPeriod(context, tim);

                        Log.e("FirebaseConfig", "After timeout is: " + AdmobNativeAdHelper.getFanPeriod(context));
                    }
                });

        // Returns 10 at once, before the fetch completes; the fetched timeout reaches callers only
        // through AdmobNativeAdHelper.getFanPeriod.
        return 10;

    }



    /**
     * Same flow as fetchFanTimeout for the fan_inter key, with the value stored through
     * AdUtility.setFanInter.
     */
    public int fetchFanInterTimeout(final Context context)
    {

        remoteConfig.fetch(getCacheExpiration())
                .addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {


                    @Override
                    public void onComplete(Task<Void> task) {

                        if (task.isSuccessful()) {
                            Log.d("FirebaseConfig", "task success");
                            remoteConfig.activateFetched();
                        }
                        else
                        {
                            Log.d("FirebaseConfig", "task not success");
                        }

                        Long fanInter;

                        fanInter =  remoteConfig.getLong("fan_inter");

                        Log.e("FirebaseConfig", "Before fan inter timeout is: " + AdUtility.getFanInter(context));

                        int prev = AdUtility.getFanInter(context);
                        int tim = fanInter != null ? fanInter.intValue() : prev;
                        AdUtility.setFanInter(context, tim);

                        Log.e("FirebaseConfig", "After fan inter timeout is: " + AdUtility.getFanInter(context));

                    }
                });

        return 10;

    }



    /**
     * Same flow for inter_period; the value stays a Long throughout, so no narrowing to int
     * happens.
     */
    public int fetchInterPeriod(final Context context)
    {

        remoteConfig.fetch(getCacheExpiration())
                .addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {


                    @Override
                    public void onComplete(Task<Void> task) {

                        if (task.isSuccessful()) {
                            Log.d("FirebaseConfig", "task success");
                            remoteConfig.activateFetched();
                        }
                        else
                        {
                            Log.d("FirebaseConfig", "task not success");
                        }

                        Long interinter;

                        interinter =  remoteConfig.getLong("inter_period");

                        Log.e("FirebaseConfig", "Before inter period is: " + AdUtility.getInterInter(context));

                        Long prev = AdUtility.getInterInter(context);
                        Long tim = interinter != null ? interinter : prev;
                        AdUtility.setInterInter(context,tim);

                        Log.e("FirebaseConfig", "After inter period is: " + AdUtility.getInterInter(context));

                    }
                });

        return 10;

    }



    /**
     * Same flow for inter_edit_period, kept as a Long and stored through AdUtility.setEditInter.
     */
    public int fetchInterEditPeriod(final Context context)
    {

        remoteConfig.fetch(getCacheExpiration())
                .addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {


                    @Override
                    public void onComplete(Task<Void> task) {

                        if (task.isSuccessful()) {
                            Log.d("FirebaseConfig", "task success");
                            remoteConfig.activateFetched();
                        }
                        else
                        {
                            Log.d("FirebaseConfig", "task not success");
                        }

                        Long editInter;

                        editInter =  remoteConfig.getLong("inter_edit_period");

                        Log.e("FirebaseConfig", "Before edit inter period is: " + AdUtility.getEditInter(context));

                        Long prev = AdUtility.getEditInter(context);
                        Long tim = editInter != null ? editInter : prev;
                        AdUtility.setEditInter(context,tim);

                        Log.e("FirebaseConfig", "After edit inter period is: " + AdUtility.getEditInter(context));

                    }
                });

        return 10;

    }





    /**
     * Checks the developer-mode flag on every call; once it sets cacheExpiration to 0, the field
     * stays 0 for this instance even if the mode is later turned off.
     */
    private long getCacheExpiration() {
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        return cacheExpiration;
    }

}
