/*
 * Holds slideshow settings: a per-instance display duration, preview flag and layout size, plus a
 * process-wide extra-large-screen flag that reads false until checkScreenType sets it from a
 * Context.
 */
package com.velnenor.slideshow;

import android.content.Context;

/**
 * Store configuration parameters.
 */
public class Configuration {
    private static final int LARGE_SCREEN_MIN_DP = 800;
    /**
     * Integer division gives 28 milliseconds per frame, roughly 35 frames per second.
     */
    public static final long FRAME_DURATION = 1000 / 35;
    public static final int DEFAULT_SPEED = 5;
    /* User preference data key */
    public static final String SHARED_PREFS_PHOTOS_KEY = "photos_key";
    public static final String SHARED_PREFS_SPEED_KEY = "speed_key";
    public static final String SHARED_PREFS_LAYOUT_SIZE_KEY = "layout_size_key";
    /* No 3D large photo mode. */
    public static final int LAYOUT_SIZE_LARGE = 3;
    /* 3D medium photo mode. */
    public static final int LAYOUT_SIZE_MEDIUM = 2;
    /* 3D small photo mode. */
    public static final int LAYOUT_SIZE_SMALL = 1;

    /**
     * Static, so one checkScreenType call affects every reader in the process, including
     * FrameLayout.setLayout.
     */
    private static boolean sIsScreenExtraLarge = false;
    /* Photo display duration */
    private long mSpeed;
    /* Is slideshow photo layout preview */
    private boolean mIsPreview;
    /* Photo layout size */
    private int mLayoutSize;

    public static void checkScreenType(Context context) {
        int smallestWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
        // Uses the smallest width in dp, so the result does not change with orientation; 800 dp or
        // more counts as extra large.
        if (smallestWidthDp >= LARGE_SCREEN_MIN_DP) {
            sIsScreenExtraLarge = true;
        } else {
            sIsScreenExtraLarge = false;
        }

    }
    public static boolean isScreenExtraLarge() {
        return sIsScreenExtraLarge;
    }
    public Configuration() {
        // 5000 ms equals DEFAULT_SPEED of 5 seconds after the conversion done in setSpeed.
        mSpeed = 5000;
        mIsPreview = false;
        mLayoutSize = LAYOUT_SIZE_LARGE;
    }
    public long getSpeed() {
        return mSpeed;
    }
    public void setSpeed(int speed) {
        // Takes seconds and stores milliseconds, so setSpeed(5) gives back the default of 5000.
        mSpeed = speed * 1000;
    }
    public int getLayoutSize() {
        return mLayoutSize;
    }
    public void setLayoutSize(int layout) {
        mLayoutSize = layout;
    }
    public void setPreviewMode() {
        mIsPreview = true;
    }
    public boolean isPreview() {
        return mIsPreview;
    }
}
