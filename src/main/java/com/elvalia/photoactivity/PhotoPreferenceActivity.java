/*
 * Shows the settings screen: the activity sets its layout and puts a PreferenceFragment into the
 * content frame, and the fragment styles the toolbar, loads the preference XML and wires click
 * handlers. These handlers open store pages with a web fallback, share a store link, and show a
 * change log from the version entry, all through the captured host activity.
 */
package com.elvalia.photoactivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elvalia.photolib.ChangeLog;
import com.elvalia.photolib.R;

import java.util.Locale;

/**
 * The settings preference screen of this app.
 *
 */
public class PhotoPreferenceActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No fragment is restored here: the fragment looks up the toolbar in this layout, so the
		// content view must be set before the fragment is attached. The views' state comes back in
		// onRestoreInstanceState.
		super.onCreate(null);
		setContentView(R.layout.prefs_settings);
		getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsPreference()).commit();
	}

	/**
	 * Declared static so the framework can re-create the fragment through its no-argument
	 * constructor without an enclosing activity instance.
	 */
	public static class SettingsPreference extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.photo_preferences);
			final Activity activity = getActivity();

			// The toolbar lives in the activity's prefs_settings layout, so this lookup works only
			// after the activity has set its content view.
			Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
			toolbar.setBackgroundColor(Color.BLACK);
			toolbar.setTitleTextColor(Color.WHITE);
			Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
			// SRC_ATOP tints the arrow white so it stays visible on the black bar.
			drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			toolbar.setNavigationIcon(drawable);

			((AppCompatActivity) activity).setSupportActionBar(toolbar);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});

			// Keys must match those in photo_preferences; a missing key gives null, and the
			// listener call would throw.
			Preference rate = findPreference("rateKey");
			rate.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Open the app's store page, falling back to the web page
					String appPackageName = activity.getPackageName();
					try {
						// The market scheme opens the store app; when no activity handles it,
						// ActivityNotFoundException leads to the same page over https.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
					}
					return true;
				}
			});

			Preference sharePreference = findPreference("shareKey");
			sharePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					try {
						Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						// The subject is the app's label, and the body appends the store link to
						// the recommendation text.
						shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.photo_actvity_app_recommand)
								+ "https://play.google.com/store/apps/details?id=" + activity.getPackageName().toLowerCase(Locale.ENGLISH) + " " + "\n\n");
						startActivity(Intent.createChooser(shareIntent, getString(R.string.photo_activity_share_title)));
					} catch (Exception e) {
					}
					return true;
				}
			});

			Preference myAppsPreference = findPreference("otherKey");
			myAppsPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					try {
						// Same market-then-https fallback as the rating entry, aimed at the
						// developer page.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=DEVELOPER_ID")));
					} catch (android.content.ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
					}
					return true;
				}
			});

			Preference version = findPreference("version");

			try {
				// app_version is a format string whose placeholder receives versionName; if the
				// package can't be found, the title is left empty.
				version.setTitle(String.format(getString(R.string.app_version),
						activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName));
			} catch (PackageManager.NameNotFoundException e) {
				version.setTitle("");
			}

			final Context context = getActivity();
			version.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					try {
						// A new ChangeLog is built on each click, and only
						// ActivityNotFoundException is caught around showing its dialog.
						ChangeLog cl = new ChangeLog(context);
						cl.getLogDialog().show();
					} catch (ActivityNotFoundException ignored) {
					}
					return true;
				}
			});
		}
	}
}
