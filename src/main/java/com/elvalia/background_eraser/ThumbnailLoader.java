package com.elvalia.background_eraser;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One recent media-store image: its id and the rotation stored with it.
 */
public class ThumbnailLoader {
    /**
     * Longest side of a thumbnail, in pixels.
     */
    static final int THUMB_SIZE = 256;

    Context context;
    long mediaId;
    int rotation;

    public ThumbnailLoader(Context context, long mediaId, int rotation) {
        this.context = context;
        this.mediaId = mediaId;
        this.rotation = rotation;
    }

    /**
     * The image at thumbnail size, turned by its rotation; null if it cannot be read.
     */
    public Bitmap loadBitmap() {
        // The sample size of the decode is not needed here, so it goes into a throwaway array.
        return EraseHelper.loadScaledBitmap(context, mediaId, rotation, THUMB_SIZE, new int[1]);
    }
}
