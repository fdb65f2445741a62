package com.elvalia.background_eraser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;

import com.background.eraser.editor.remove.object.R;
import com.elvalia.cropimages.BitmapDecoder;

import java.io.File;

/**
 * Screen size checks, links out of the app, and loading of media-store images by id.
 */
public class EraseHelper {

    /**
     * An on-screen navigation bar takes room from the app, so the real screen is then larger
     * than the size the display reports for the app.
     */
    public static boolean hasNavigationBar(Context context, Display display) {
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // Either axis counts, so a bar at the side in landscape is found as well as one at the
        // bottom.
        return real.x > usable.x || real.y > usable.y;
    }

    /**
     * The system's navigation bar height in pixels, or 0 if the system does not define one.
     */
    public static int getNavigationBarHeight(Activity activity) {
        // Looked up by name among the platform's own resources; getIdentifier returns 0 when the
        // name does not exist.
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void openWebsite(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.website_url))));
    }

    public static void shareApp(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        // The store link follows the recommendation text directly, with no space added between
        // them.
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.photo_actvity_app_recommand)
                + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.photo_activity_share_title)));
    }

    /**
     * Loads media-store image imageId, turned by orientation degrees, with its longer side at most
     * maxSize. sampleSizeOut[0] receives the sample size of the decode. Returns null if the media store has
     * no file for the id or the file cannot be read.
     */
    public static Bitmap loadScaledBitmap(Context context, long imageId, int orientation, int maxSize, int[] sampleSizeOut) {
        String path = BitmapDecoder.mediaStorePath(context, imageId);
        Bitmap src = (path == null) ? null : BitmapDecoder.decodeSampled(new File(path), maxSize, sampleSizeOut);
        if (src == null) {
            return null;
        }
        // The sampled decode keeps the longer side between maxSize and twice that; the matrix
        // brings it down to maxSize and turns it in one step.
        float scale = Math.min(1f, (float) maxSize / Math.max(src.getWidth(), src.getHeight()));
        Matrix matrix = new Matrix();
        // Scaling comes before turning, so maxSize limits the longer side of the unturned image. A
        // turn by 90 swaps width and height but keeps that side.
        matrix.postScale(scale, scale);
        matrix.postRotate(orientation);
        // Filtering smooths the downscale. For example, a 400x300 decode with maxSize 256 gets
        // scale 0.64 and becomes 256x192.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
