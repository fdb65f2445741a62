/*
 * Shows the home screen, where the user picks a photo to erase its background from. When storage
 * reading is allowed, the five newest gallery images fill five thumbnail buttons. A tapped
 * thumbnail, a picked photo or the sample image is sent to CropActivity with request code 21. When
 * that returns OK, onActivityResult finds the saved crop file and opens EraseActivity with request
 * code 45. The layout also adapts to tall screens at creation time.
 */
package com.elvalia.background_eraser;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.background.eraser.editor.remove.object.R;
import com.elvalia.commonlib.CommonLibrary;
import com.elvalia.cropimages.CropActivity;
import com.elvalia.photoactivity.PhotoActivity;
import com.elvalia.photolib.SampleSizeCalculator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectImageActivity extends PhotoActivity {

    /**
     * Tag for the Log call in startCrop.
     */
    String logTag = "SelectImageActivity";
    /**
     * Stays null until loadRecentImages runs, which happens only when storage permission is
     * granted or the SDK is below M; openRecentImage checks for that null.
     */
    List<ThumbnailLoader> recentImages;
    /**
     * Caps how many rows queryRecentImages turns into thumbnails; it matches the five recent
     * buttons.
     */
    int recentLimit = 5;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFlurry.initFlurry(this, "YOUR_FLURRY_API_KEY");
        // From M onward, reading storage is a runtime permission, so the recent list loads only if
        // it is already granted.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStoragePermission();
        }
        else {
            loadRecentImages();
        }

        { // adjust layout for tall screens
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            float screenWidth = size.x;
            float screenHeight = size.y;

            boolean tallScreen;
            {
                // Uses width over usable height, taking off the navigation bar height when one is
                // shown. For example, 1080 over 2160 gives 0.5, which is below the threshold and
                // counts as tall.
                float screenRatio = screenWidth/(EraseHelper.hasNavigationBar(context,display)?(screenHeight-EraseHelper.getNavigationBarHeight(activity)):screenHeight);
                tallScreen = screenRatio < 0.56155556f;
            }
            // On tall screens the select button is hidden and the thumbnail table is anchored
            // above dummy_bottom. requestLayout is then called so the new rule takes effect.
            if (tallScreen) {
                View selectImgBtn = findViewById(R.id.select_image);
                selectImgBtn.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams tableParams = (RelativeLayout.LayoutParams) findViewById(R.id.table_layout).getLayoutParams();
                tableParams.addRule(RelativeLayout.ABOVE,R.id.dummy_bottom);

                findViewById(R.id.table_layout).requestLayout();
            }
        }
    }

    /**
     * Only checks the permission and never asks for it, so when it is denied the recent buttons
     * keep their layout images and recentImages stays null.
     */
    private void checkStoragePermission()
    {
        boolean hasStoragePermission = (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
        if (hasStoragePermission) {
            loadRecentImages();
        }
    }

    void loadRecentImages() {
        recentImages = queryRecentImages();

        // The order of this array matches the indexes that myClickHandler passes to
        // openRecentImage.
        ImageButton[] imBtns = new ImageButton[] {
                (ImageButton)findViewById(R.id.recent_0),
                (ImageButton)findViewById(R.id.recent_1),
                (ImageButton)findViewById(R.id.recent_2),
                (ImageButton)findViewById(R.id.recent_3),
                (ImageButton)findViewById(R.id.recent_4),
        };

        // Fewer than five images leaves the remaining buttons unchanged; each bitmap is loaded on
        // the calling thread.
        int count = Math.min(recentImages.size(),imBtns.length);
        for (int i = 0; i < count; ++i) {
            ThumbnailLoader recentImage = recentImages.get(i);
            imBtns[i].setImageBitmap(recentImage.loadBitmap());
        }

    }
    @Override
    protected int[] getClickableViewIds() {
        return new int[] {
        };
    }
    @Override
    protected boolean isEditorScreen() {
        return false;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_image;
    }
    @Override
    protected int getBannerViewId() {
        return 0;
    }
    @Override
    protected int getParallaxLayoutId() {
        return 0;
    }
    @Override
    protected int getHeaderViewId() {
        return 0;
    }
    @Override
    protected int getFooterViewId() {
        return 0;
    }
    @Override
    protected void openSampleImage() {
        startCropForPath(SampleImages.imagePath);
    }
    @Override
    public void myClickHandler(View view) {
        int id = view.getId();
        if (
                id == R.id.select_image ||
                id == R.id.add_btn
                ) {
            // Passes request code 103 to the inherited photo picker.
            selectPhoto(103);
        }

        if (id == R.id.recent_0) {
            openRecentImage(0);
        }
        if (id == R.id.recent_1) {
            openRecentImage(1);
        }
        if (id == R.id.recent_2) {
            openRecentImage(2);
        }
        if (id == R.id.recent_3) {
            openRecentImage(3);
        }
        if (id == R.id.recent_4) {
            openRecentImage(4);
        }

        if (id == R.id.main_rate) {
            rateApp();
        }
        if (id == R.id.main_info) {
            EraseHelper.openWebsite(activity);
        }
        if (id == R.id.main_share) {
            EraseHelper.shareApp(activity);
        }
    }

    void openRecentImage(int index) {
        // Falls back to the photo picker when no recent list was loaded or the tapped slot has no
        // image, e.g. index 3 with only two images.
        if (recentImages == null || recentImages.size() <= index) {
            selectPhoto(103);
            return;
        }
        startCrop(recentImages.get(index));
    }

    /**
     * Identifies the image by its MediaStore id and orientation instead of a file path. It caps
     * size at 599 and tells CropActivity where to save. Result code 21 leads to onActivityResult.
     */
    void startCrop(ThumbnailLoader img) {
        Intent intent = new Intent(context, CropActivity.class);
        int maxSize = 599;
        intent.putExtra("MAX_SIZE", maxSize);
        intent.putExtra("imageIdForThumb", img.mediaId);
        intent.putExtra("orientation", img.rotation);
        intent.putExtra("resultpath", getResultPath());
        intent.putExtra("mode", 0);
        startActivityForResult(intent, 21);
        {
            Log.e(logTag,"!CommonLibrary.isAppPro(this) "+!CommonLibrary.isAppPro(this));
            if (!CommonLibrary.isAppPro(this)) {
                Activity current = activity;
            }
        }
    }


    void startErase(String path) {
        int maxSize = 599;
        // Turns the fixed cap of 599 into a device-dependent largest dimension, which is passed to
        // EraseActivity as MAX_SIZE.
        int largeDimSize = SampleSizeCalculator.computeMaxSize(context, 1, maxSize, true, SampleSizeCalculator.sharedTag);
        Intent intent = new Intent(context, EraseActivity.class);
        intent.putExtra("selectedImagePath", path);
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", largeDimSize);

        // Request code 45 is not handled below; it goes straight to the superclass.
        startActivityForResult(intent, 45);
        {
            if (!CommonLibrary.isAppPro(this)) {
                Activity current = activity;
            }
        }
    }

    @Override
    public boolean isHomeScreen() {
        return true;
    }


    /**
     * Returns at most recentLimit images, newest by DATE_MODIFIED first, each holding its id and
     * orientation. A null or empty cursor gives an empty list.
     */
    private List<ThumbnailLoader> queryRecentImages() {
        List<ThumbnailLoader> ret = new ArrayList<>();

        String[] columns = {
                MediaStore.MediaColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.MediaColumns._ID,
                MediaStore.Images.Media.ORIENTATION
        };
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cur = context.getContentResolver().query(queryUri, columns, "1) GROUP BY 1,(2", null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");

        if (cur != null && cur.moveToFirst()) {
            int k = 0;
            int idColIndex = cur.getColumnIndex(MediaStore.MediaColumns._ID);
            int orientColIndex = cur.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            do {
                // k counts rows before adding, so with recentLimit 5 the sixth row breaks out and
                // five images are returned.
                if (k++ >= recentLimit) {
                    break;
                }
                int mediaId = cur.getInt(idColIndex);
                int rotation = cur.getInt(orientColIndex);
                ThumbnailLoader image = new ThumbnailLoader(context, mediaId, rotation);
                ret.add(image);
            } while(cur.moveToNext());
        }
        if (cur != null)
            cur.close();

        return ret;
    }
    /**
     * Crops from a file path rather than a media id; it uses the same cap, mode and request code
     * as startCrop.
     */
    private void startCropForPath(String path)
    {
        Intent intent = new Intent(SelectImageActivity.this, CropActivity.class);
        intent.putExtra("imagepath", path);
        intent.putExtra("resultpath", getResultPath());
        int maxSize = 599;
        intent.putExtra("MAX_SIZE", maxSize);

        intent.putExtra("mode", 0); // output_mode
        startActivityForResult(intent, 21);
    }
    /**
     * The same path serves as CropActivity's output target and as the fallback when a crop result
     * names no file or a missing one.
     */
    private String getResultPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.directory)
                + getString(R.string.crop_file_name);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 21) {
            if (resultCode == RESULT_OK) {
                // photo already saved
                // open edit photo activity
                String cropResult = null;
                if (data != null) {
                    Bundle extras = data.getExtras();
                    cropResult = extras.getString("resultpath");
                }
                // Prefers the path the crop screen reports, then the default result path.
                String res = (cropResult == null)?getResultPath():cropResult;

                if (!(new File(res).exists())) {
                    res = getResultPath();
                    if (!(new File(res).exists())) {
                        // With no file at either path the erase screen is not opened; this return
                        // also skips the superclass call below.
                        return;
                    }
                }
                startErase(res);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps a reference to the activity; both callbacks have empty bodies.
     */
    static class FinishListener {
        final SelectImageActivity activity;

        FinishListener(SelectImageActivity activity) {
            this.activity = activity;
        }

        public void onCancelled() {
        }

        public void onFinished() {
        }
    }
}
