/*
 * Part of the wallpaper host stand-in: the surface that the host hands a wallpaper engine. A
 * canvas locked on it draws into a Bitmap of the surface's size, which keeps what was drawn before
 * as a real surface may; unlockCanvasAndPost shows the frame, and shown() gives a copy of what is
 * shown, as a person would see it.
 */
package com.velnenor.slideshow.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

public class BitmapSurfaceHolder implements SurfaceHolder {

    private final Bitmap mDrawing;

    private final Bitmap mShown;

    public BitmapSurfaceHolder(int width, int height) {
        mDrawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mShown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** A copy of the last frame posted. */
    public synchronized Bitmap shown() {
        return mShown.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(mDrawing);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public synchronized void unlockCanvasAndPost(Canvas canvas) {
        new Canvas(mShown).drawBitmap(mDrawing, 0, 0, null);
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, mDrawing.getWidth(), mDrawing.getHeight());
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Surface getSurface() {
        return null;
    }
}
