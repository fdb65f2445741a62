package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' VideoController: the stand-in's house ads have no video.
 */
public class VideoController {

    public boolean hasVideoContent() {
        return false;
    }

    /** Width over height of the video; 0 when there is none. */
    public float getAspectRatio() {
        return 0f;
    }
}
