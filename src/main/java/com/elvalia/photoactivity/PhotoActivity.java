package com.elvalia.photoactivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.elvalia.cropimages.CropActivity;
import com.elvalia.photolib.R;
import com.elvalia.ratelib.AppiraterBase;
import com.elvalia.ratelib.RateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the photo screens: sets the subclass's layout, routes its clickable views to
 * myClickHandler, picks a photo and hands it to crop (request 21), and offers the rating request.
 */
public abstract class PhotoActivity extends AppiraterBase {

	/**
	 * Both refer to this activity, for calls that need a Context or an Activity.
	 */
	protected Context context = this;
	protected Activity activity = this;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			myClickHandler(v);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// Runs after setContentView, because findViewById finds nothing before the layout is set.
		// Every id must be in the layout, or this line throws.
		for (int id : getClickableViewIds()) {
			findViewById(id).setOnClickListener(clickListener);
		}
	}

	protected abstract int[] getClickableViewIds();

	protected abstract boolean isEditorScreen();

	protected abstract int getLayoutId();

	protected abstract int getBannerViewId();

	protected abstract int getParallaxLayoutId();

	protected abstract int getHeaderViewId();

	protected abstract int getFooterViewId();

	protected abstract void openSampleImage();

	public abstract void myClickHandler(View view);

	public abstract boolean isHomeScreen();

	/**
	 * Opens the system's image picker; the picked image comes back with requestCode. Without an
	 * app that can pick, the sample image opens instead.
	 */
	protected void selectPhoto(int requestCode) {
		try {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
		} catch (ActivityNotFoundException e) {
			openSampleImage();
		}
	}

	public void rateApp() {
		RateUtils.openStorePage(activity, getPackageName());
	}

	/**
	 * A picked image (request 103) is copied to a file, since the picker may answer with any
	 * content uri, and that file goes to crop with request 21.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick with request 103 is handled here; everything else, crop's request
		// 21 included, is ignored.
		if (requestCode != 103 || resultCode != RESULT_OK) {
			return;
		}
		// A single fixed cache file, so each pick overwrites the previous one.
		File picked = new File(getCacheDir(), "picked_image");
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(picked);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(context, CropActivity.class);
		intent.putExtra("imagepath", picked.getAbsolutePath());
		// The external storage root, the directory string and the file name string are joined with
		// no separator added.
		intent.putExtra("resultpath", Environment.getExternalStorageDirectory().getAbsolutePath()
				+ getString(R.string.directory) + getString(R.string.crop_file_name));
		// Passed to crop as MAX_SIZE for decoding the picked file.
		intent.putExtra("MAX_SIZE", 599);
		intent.putExtra("mode", 0);
		startActivityForResult(intent, 21);
	}
}
