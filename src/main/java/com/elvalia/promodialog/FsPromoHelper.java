/*
 * Decides when to launch a full-screen promo and which one, using counters kept in the default
 * SharedPreferences. The constructor runs load, which reads the counters, bumps the open count and
 * parses bundled JSON promos minus excluded ids. showPromo then applies the timing rule and picks
 * a promo: a newer downloaded file first, else a random bundled one whose app is not installed and
 * that was not clicked. It then starts PromoActivity. The counters live only in fields until save
 * writes them, so save has to follow showPromo for the timing to carry across launches.
 */
package com.elvalia.promodialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.elvalia.imagesavelib.AppInfo;
import com.elvalia.imagesavelib.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

public class FsPromoHelper {


	/**
	 * Substrings read from "fs_exclude_list"; loadModels drops a bundled promo whose adId contains
	 * any non-empty entry, and null means nothing is excluded.
	 */
	private HashSet<String> excludeList;
	/**
	 * The stored value plus one for this construction, so the very first launch sees 1.
	 */
	private int appOpenCount;
	private int showCount;
	/**
	 * Wall-clock millis of the last launched promo, 0 if none; also the cutoff that a downloaded
	 * promo file must be newer than.
	 */
	private long lastShowTime;

    private SharedPreferences preferences;
    /**
     * Entries read from "fs_clicked_promos"; a promo counts as clicked when any entry contains its
     * adId. The set is also handed to PromoActivity.
     */
    private HashSet<String> clickedPromos;

    public FsPromoHelper(Context context) {
        load(context);
    }

	/**
	 * Candidate bundled promos, filled by loadModels; pickModel removes installed or clicked ones
	 * for the rest of this helper's life.
	 */
	private ArrayList<FullScreenModel> models = new ArrayList<>();
	/**
	 * Raw JSON resources, each parsed into one FullScreenModel in this order.
	 */
	private int[] resourceIds = new int[]{
            R.raw.fs_promo_art,
            R.raw.fs_promo_bg,
            R.raw.fs_pip_collage,
            R.raw.fs_promo_video,
	};

    void load(Context context) {

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Has to be read before loadModels, which filters on excludeList.
        excludeList = (HashSet<String>)preferences.getStringSet("fs_exclude_list", null);

        loadModels(context);

        appOpenCount = preferences.getInt("fs_app_opened", 0);
        showCount = preferences.getInt("fs_show_count", 0);
        lastShowTime = preferences.getLong("fs_last_show", 0);

        clickedPromos = (HashSet<String>)preferences.getStringSet("fs_clicked_promos", null);
        if (clickedPromos == null) {
            clickedPromos = new HashSet<>();
        }

        Log.e("FsPromohelper", "clicked set = "+clickedPromos.toString());
        // Counts this launch; a stored 1 from the previous save becomes 2, which isTimeToShow
        // treats as the first showing.
        appOpenCount++;
    }


/**
 * Clears and rebuilds models from resourceIds, reading each resource whole as UTF-8 JSON. A
 * resource that fails to read or parse, or parses to null, is skipped without affecting the
 * others.
 */
private void loadModels(Context context) {
        models.clear();

		for(int id : resourceIds) {
			try {
				InputStream is = context.getResources().openRawResource(id);
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				String json = new String(buffer, "UTF-8");
				is.close();
				Gson gson = new Gson();
				FullScreenModel model = gson.fromJson(json, FullScreenModel.class);
				if (model == null){
					continue;
				}

                // if it is in exclude list, skip this model
				boolean allowed = true;
				if (excludeList != null && !excludeList.isEmpty()) {
				    for (String excluded : excludeList) {
				        if (excluded == null || excluded.isEmpty()) {
				            continue;
                        }
				        // Substring match, so one short entry can exclude several adIds; all
				        // entries are checked even after a hit.
				        if (model.adId.contains(excluded)) {
                            Log.e("FsPromohelper", "excluded = "+excluded);
                            allowed = false;
                        }
                    }
                }

				if (allowed) {
                    models.add(model);
                }
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}

	}


    /**
     * Persists the open count, show count and last show time, with apply writing asynchronously;
     * does nothing when preferences were never loaded.
     */
    public void save() {
        if (preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("fs_app_opened", appOpenCount);
        editor.putInt("fs_show_count", showCount);
        editor.putLong("fs_last_show", lastShowTime);
        editor.apply();
    }

	/**
	 * Returns true only when a promo activity was started.
	 */
	public boolean showPromo(Activity activity) {
		if (isTimeToShow()) {

            FullScreenModel model = pickModel(activity);
            if (model == null) {
				return false;
            }

            // Increased before building the intent so PromoActivity receives the new count, e.g. 1
            // on the first show.
            showCount++;
            Intent showIntent = new Intent(activity, PromoActivity.class);
            showIntent.putExtra("fs_model", model);
            showIntent.putExtra("clicked_set", clickedPromos);
            showIntent.putExtra("show_count",showCount);

            activity.startActivity(showIntent);
            lastShowTime = System.currentTimeMillis();

            return true;
		}

		return false;
	}

    /**
     * Opens 0 and 1 never show and open 2 always does. After that, exactly one earlier show needs
     * a gap over two days; any other count (0 or 2 and up) needs over three days, and with
     * lastShowTime 0 that passes at once.
     */
    private boolean isTimeToShow() {
        if (appOpenCount < 2) {
            return false;
        }

        if (appOpenCount == 2) {
            return true;
        }

        if (showCount == 1) {
           // in two days, show again
            if (System.currentTimeMillis() - lastShowTime > (2 * DateUtils.DAY_IN_MILLIS)) {
                return true;
            }
        } else {
            // in three days show
            if (System.currentTimeMillis() - lastShowTime > (3 * DateUtils.DAY_IN_MILLIS)) {
                return true;
            }
        }

        return false;
    }



	/**
	 * A downloaded promo file wins when it is newer than lastShowTime and its app is not
	 * installed. Otherwise the bundled list is filtered and one entry is chosen uniformly at
	 * random, or null when none remain.
	 */
	private FullScreenModel pickModel(Activity activity) {

		// if something is downloaded and if it is newer than last promo, then it should be shown.
		if (hasPromoFile(activity)) {
			FullScreenModel model = readModelFromFile(activity);
			if (model != null && !AppInfo.isAppInstalled(model.getPackageName(), activity)) {
				return model;
			}
		}

		// remove the ones that has same package name and the ones that is clicked before
		Iterator<FullScreenModel> iterator = models.iterator();
		// Removal is permanent for this helper, so later calls pick from what is left.
		while (iterator.hasNext()) {
			FullScreenModel model = iterator.next();
			if (AppInfo.isAppInstalled(model.getPackageName(), activity)) {
				iterator.remove();
			} else if (isClicked(model.adId)) { // if it is clicked before, no more show this
                iterator.remove();
            }
		}

		if (!models.isEmpty()) {
		    // pick a random one
            Random r = new Random();
		    return models.get(r.nextInt(models.size()));
        }

		return null;

	}

    private boolean hasPromoFile(Context context) {

        File promoFile = PromoActivity.getDownloadedPromoFile(context);
        if (promoFile != null && promoFile.exists()) {
            // A file modified at or before the last show is ignored, so a download is preferred
            // only until the next promo is shown.
            if (promoFile.lastModified() > lastShowTime) {
                return true;
            }

        }

        return false;

    }

    /**
     * True when any non-null entry contains adId as a substring; a null or empty set means nothing
     * was clicked.
     */
    private boolean isClicked(String adId){
        if (clickedPromos != null && !clickedPromos.isEmpty()) {
            for (String clickedEntry: clickedPromos) {
                if (clickedEntry == null) {
                    continue;
                }
                if (clickedEntry.contains(adId)) {
                    return true;
                }
            }

        }
        return false;


    }


    /**
     * Joins the file's lines without separators, which JSON tolerates, then parses with Gson. Any
     * read failure or parse error yields null, which pickModel treats as having no downloaded
     * promo.
     */
    private FullScreenModel readModelFromFile(Context context) {

        FileInputStream fis = null;
        String json = "";
        try {

            fis = new FileInputStream(PromoActivity.getDownloadedPromoFile(context));

            DataInputStream in = new DataInputStream(fis);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;

            while ((strLine = br.readLine()) != null) {
                json += strLine;
            }

            in.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            return new Gson().fromJson(json, FullScreenModel.class);
        } catch (JsonParseException e) { // a malformed or partly written download
            e.printStackTrace();
            return null;
        }

    }
}
