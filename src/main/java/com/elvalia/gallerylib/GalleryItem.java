package com.elvalia.gallerylib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One grid cell: a folder (its name, image count and cover picture) or, with an empty path, a
 * single picked image and how many times it is selected.
 */
public class GalleryItem {
    private static final int THUMBNAIL_SIZE = 256;

    String path;
    String imagePath;
    int imageCount;
    int selectedCount;

    public GalleryItem(String path, String imagePath, int imageCount, int selectedCount) {
        this.path = path;
        this.imagePath = imagePath;
        this.imageCount = imageCount;
        this.selectedCount = selectedCount;
    }

    public String getPath() {
        return path;
    }

    /**
     * Decodes the picture halved until its shorter side is below twice the thumbnail size, e.g. a
     * 4000x3000 photo is read at 500x375. Runs off the main thread in GalleryAdapter.
     */
    public Bitmap getBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only pass that reads just the size and allocates no pixels.
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = 1;
        // If the size cannot be read, outWidth and outHeight are -1, the loop does not run, and
        // the decode below returns null.
        while (Math.min(options.outWidth, options.outHeight) / options.inSampleSize >= THUMBNAIL_SIZE * 2) {
            // Doubling keeps the sample size a power of two.
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }
}
