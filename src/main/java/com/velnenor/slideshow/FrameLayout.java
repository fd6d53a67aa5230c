/*
 * Computes the rectangles a slideshow frame is drawn into: the photo, a mirror reflection under
 * it, a thin shadow strip at the top of the mirror, and a wider corner shadow. Orientation,
 * density and the preview flag must be set, and then setSurfaceRect called, before setLayout,
 * because setLayout derives every rect from those values. The large layout uses the whole surface
 * as the photo and has no mirror or shadow. The copy constructor gives the copy its own Rect
 * objects, so changing one layout's rects does not change the other's.
 */
package com.velnenor.slideshow;

import android.graphics.Rect;

/**
 * Rects to be displayed on surface.
 */
public class FrameLayout {
    private static final int SHADOW_HEIGHT = 4;
    private static final int CORNER_SHADOW_HEIGHT = 50;
    private static final int CORNER_SHADOW_WIDTH = 50;
    /**
     * Negative, so the corner shadow starts above the mirror top and overlaps the lower edge of
     * the photo.
     */
    private static final int CORNER_SHADOW_Y_OFFSET = -32;

    /* Is portrait mode */
    private boolean mIsPortrait;
    /* Surface rect */
    private Rect mSurfaceRect;
    /* Photo rect */
    private Rect mPhotoRect;
    /* Mirror rect */
    private Rect mMirrorRect;
    /* Shadow rect */
    private Rect mShadowRect;
    /* Corner Shadow rect */
    private Rect mCornerShadowRect;
    /* Display density */
    private float mDensity;
    /* Is slide-show layout preview mode */
    private boolean mIsPreview = false;
    /* Photo layout size */
    private int mLayoutSize = Configuration.LAYOUT_SIZE_LARGE;

    /**
     * Default constructor.
     */
    public FrameLayout(){

    }

    /**
     * Copy constructor.
     * @param layout The source frame layout waiting to be copied.
     */
    public FrameLayout(FrameLayout layout) {
        mIsPortrait = layout.isPortrait();
        mLayoutSize = layout.getLayoutSize();
        // New Rect objects, so later edits to either layout's rects do not reach the other; the
        // photo rect gets its own copy even when the source's photo rect is its surface rect.
        mSurfaceRect = new Rect(layout.getSurfaceRect());
        mPhotoRect = new Rect(layout.getPhotoRect());

        // The large layout has no mirror or shadow rects to copy; the corner shadow may be null
        // because the portrait medium layout never creates one.
        if(mLayoutSize != Configuration.LAYOUT_SIZE_LARGE){
            mMirrorRect = new Rect(layout.getMirrorRect());
            mShadowRect = new Rect(layout.getShadowRect());
            Rect shadow = layout.getCornerShadowRect();
            mCornerShadowRect = (shadow != null)? new Rect(shadow) : null;
        }
    }

    /**
     * Set the rotation of the display.
     * @param isPortrait If device is in landscape or portrait mode.
     */
    public void setOrientation(boolean isPortrait) {
        mIsPortrait = isPortrait;
    }
    /**
     * Record the display density.
     * @param density The display density.
     */
    public void setDensity(float density) {
        mDensity = density;
    }
    /**
     * Set slide-show layout preview flag.
     * @param isPreview slide-show layout preview flag.
     */
    public void setPreview(boolean isPreview) {
        mIsPreview = isPreview;
    }
    /**
     * Set the mSurface rect.
     * @param rect The surface rect waiting to be set.
     */
    public void setSurfaceRect(Rect rect){
        mSurfaceRect = new Rect(rect);
        // The photo rect is the very same object as the surface rect, which is the large layout;
        // setLayout replaces it with a new rect for small and medium.
        mPhotoRect = mSurfaceRect;
    }
    /**
     * Set photo layout size.
     * @param layoutSize Photo layout size.
     */
    public void setLayout(int layoutSize) {
        // Positions are fractions of the surface's bottom and right coordinates, so setSurfaceRect
        // must already have run or mSurfaceRect is null.
        mLayoutSize = layoutSize;
        switch (layoutSize) {
            case Configuration.LAYOUT_SIZE_MEDIUM:
                if(mIsPortrait) {
                    // Example for a 1080x1920 portrait surface: the photo spans rows 480 to 1280
                    // at full width, the mirror spans rows 1280 to 1680, and at density 3 the
                    // shadow spans rows 1280 to 1292.
                    mPhotoRect = new Rect(mSurfaceRect);
                    mPhotoRect.top = mSurfaceRect.bottom /4;
                    mPhotoRect.bottom = mSurfaceRect.bottom * 2 / 3;

                    /* Mirror rect is under photo rect */
                    mMirrorRect = new Rect(mSurfaceRect);
                    mMirrorRect.top = mPhotoRect.bottom;
                    mMirrorRect.bottom = mMirrorRect.top + mPhotoRect.height() / 2;

                    mShadowRect = new Rect(mSurfaceRect);
                    mShadowRect.top = mMirrorRect.top;
                    mShadowRect.bottom = (int) (mShadowRect.top + SHADOW_HEIGHT * mDensity);
                    break;
                }
                /* Medium layout in landscape uses the small layout */
            case Configuration.LAYOUT_SIZE_SMALL:
                /* 3D small layout */
                mPhotoRect = new Rect(mSurfaceRect);
                // Preview, portrait and extra-large screens get a centered photo area half the
                // surface wide; the else branch is the landscape layout on smaller screens.
                if (mIsPreview || mIsPortrait || Configuration.isScreenExtraLarge()) {
                    mPhotoRect.top = mSurfaceRect.bottom /4;
                    mPhotoRect.bottom = mSurfaceRect.bottom * 2 / 3;
                    mPhotoRect.left = mSurfaceRect.right /4 + 1;
                    mPhotoRect.right = mSurfaceRect.right * 3 / 4;
                } else {
                    // Example for a 1920x1080 landscape surface: top 324, bottom 720, left 480,
                    // right 1280, giving an 800x396 photo area left of center.
                    mPhotoRect.top = mSurfaceRect.bottom * 3 / 10;
                    mPhotoRect.bottom = mSurfaceRect.bottom * 2 / 3;
                    mPhotoRect.left = mSurfaceRect.right /4;
                    mPhotoRect.right = mSurfaceRect.right * 2 / 3;
                }

                /* Mirror rect is under photo rect */
                mMirrorRect = new Rect(mPhotoRect);
                mMirrorRect.top = mPhotoRect.bottom;
                mMirrorRect.bottom = mMirrorRect.top + mPhotoRect.height() / 2;

                 /* Shadow rect is at the top of mirror rect */
                mShadowRect = new Rect(mPhotoRect);
                mShadowRect.top = mMirrorRect.top;
                mShadowRect.bottom = (int) (mShadowRect.top + SHADOW_HEIGHT * mDensity);

                /* Corner shadow rect is under photo rect */
                mCornerShadowRect = new Rect();
                mCornerShadowRect.top = (int) (mShadowRect.top + CORNER_SHADOW_Y_OFFSET * mDensity);
                mCornerShadowRect.bottom = (int) (mCornerShadowRect.top + CORNER_SHADOW_HEIGHT * mDensity);
                mCornerShadowRect.left = (int) (mPhotoRect.left - CORNER_SHADOW_WIDTH * mDensity);
                mCornerShadowRect.right = (int) (mPhotoRect.right + CORNER_SHADOW_WIDTH * mDensity);
                break;
            default:
                // Any other value, including LAYOUT_SIZE_LARGE, makes the photo rect the surface
                // rect itself and clears mirror and shadow.
                mPhotoRect = mSurfaceRect;
                mMirrorRect = null;
                mShadowRect = null;
                break;
        }
    }

    /**
     * Get surface rect.
     * @return surface rect.
     */
    public Rect getSurfaceRect() {
        // The getters return the internal Rect objects, not copies, so a caller that edits one
        // changes this layout.
        return mSurfaceRect;
    }
    /**
     * Get mirror rect.
     * @return mirror rect.
     */
    public Rect getMirrorRect() {
        return mMirrorRect;
    }
    /**
     * Get photo rect.
     * @return photo rect.
     */
    public Rect getPhotoRect() {
        return mPhotoRect;
    }
    /**
     * Get shadow rect.
     * @return shadow rect.
     */
    public Rect getShadowRect() {
        return mShadowRect;
    }
    /**
     * Get corner shadow rect.
     * @return corner shadow rect.
     */
    public Rect getCornerShadowRect() {
        return mCornerShadowRect;
    }
    /**
     * Get photo layout size.
     * @return photo size.
     */
    public int getLayoutSize() {
        return mLayoutSize;
    }
    /**
     * Device is in portrait or landscape mode.
     * @return true if device is in portrait mode.
     */
    public boolean isPortrait() {
        return mIsPortrait;
    }
}
