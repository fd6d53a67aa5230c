/*
 * Runs a photo slideshow on a SurfaceHolder using two threads: a loop thread started by start(),
 * which draws and schedules, and a HandlerThread that decodes photos. The loop redraws only after
 * more than 28 ms have passed since the last draw. When the configured interval has elapsed it
 * requests the next photo, and it posts a load whenever fewer than two frames exist. The loader
 * builds a PhotoFrame and, if one is already shown, animates the old frame out and the new one in.
 * Frames that reach TO_BE_DESTROYED are destroyed and removed by the loop. Every access to the
 * surface is made under mSurfaceHolderLock, and stop() joins the loop thread before it releases
 * the surface and the frames.
 */
package com.velnenor.slideshow;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import com.velnenor.slideshow.animation.AnimationFactory;

import java.util.concurrent.CopyOnWriteArrayList;

public class PhotoRenderer {

    /** The drawing surface. */
    private SurfaceHolder mSurfaceHolder;

    /** The surface rectangle to be used. */
    private Rect mSurfaceRect;

    /** The PhotoFrame list, added to by the worker thread while the loop thread walks it. */
    private final CopyOnWriteArrayList<PhotoFrame> mPhotoFrames;

    /**
     * Serialises surface replacement in setSurfaceHolder with canvas locking on the loop thread.
     */
    private final Object mSurfaceHolderLock = new Object();

    private final FrameLayout mLayout = new FrameLayout();

    private PhotoCollection mPhotos;

    private boolean mVisible = false;

    private final int mBackgroundColor;

    private final float mDensity;

    private boolean mShowPlaceHolder = true;

    /**
     * Set by start() so the first loop pass paints the whole surface black once.
     */
    private boolean mClearFrame = false;

    /**
     * Interval between load attempts while no frame exists, in place of the configured speed.
     */
    private static final long SPEED_NO_PHOTO = 3000;

    private volatile boolean mStopped = false;

    private int mAnimationType = 0;

    /**
     * Uptime of the last load request; measured against the speed interval in the loop.
     */
    private long mLastPictureShownTime = 0;

    /**
     * Set by the loop thread and cleared by the worker thread when it finishes, so it is volatile.
     */
    private volatile boolean mIsLoadingPhoto = false;

    private Handler mHandler;

    private final HandlerThread mWorkerThread;

    private Bitmap mPlaceHolder;

    private Bitmap mHighlightCover;

    private final Context mContext;

    /**
     * Raised by the interval timer, by the collection's load-finished callback and by layout
     * changes; cleared when a load is posted.
     */
    private boolean mLoadNextPhoto = true;

    private Thread mLoopThread;

    /**
     * Most recently shown photo; an equal next photo is skipped so the same picture is not shown
     * twice in a row.
     */
    private PhotoCollection.PhotoInfo mLastPhoto;

    private SharedPreferences mSharedPrefs;

    private Configuration mConfig;

    /**
     * Passed to the next animation pair once after a layout change, then reset by the loader.
     */
    private boolean mSwitchLayout = false;

    public PhotoRenderer(Context context) {
        mPhotoFrames = new CopyOnWriteArrayList<PhotoFrame>();
        Resources res = context.getResources();
        mBackgroundColor = res.getColor(R.color.background_color);
        mDensity = res.getDisplayMetrics().density;

        mLayout.setDensity(mDensity);

        AnimationFactory.createAnimationHandler();
        mWorkerThread = new HandlerThread("worker_thread");
        mWorkerThread.start();
        try {
            // If the worker's Looper cannot be used, falls back to a Handler bound to the
            // constructing thread's Looper.
            mHandler = new Handler(mWorkerThread.getLooper());
        } catch(Exception e) {
            mHandler = new Handler();
        }
        mContext = context;
        mPhotos = new PhotoCollection(mContext, new PhotoCollection.PhotoLoadListener() {

            @Override
            public void onLoadFinished() {
                mLoadNextPhoto = true;
            }
        });

        mConfig = new Configuration();
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mConfig.setSpeed(mSharedPrefs.getInt(Configuration.SHARED_PREFS_SPEED_KEY,
                Configuration.DEFAULT_SPEED));
        int layoutSize = Integer.valueOf(mSharedPrefs.getString(
                Configuration.SHARED_PREFS_LAYOUT_SIZE_KEY,
                String.valueOf(Configuration.LAYOUT_SIZE_LARGE)));
        mConfig.setLayoutSize(layoutSize);
    }

    private void loadResources() {
        mPhotos.loadPhotos();

        if (mHighlightCover == null) {
            mHighlightCover = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.highlight_cover);
        }
    }

    private final SharedPreferences.OnSharedPreferenceChangeListener mSharedPrefsListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // A layout size change resets the photo history and the last photo, flags the next
            // transition as a layout switch, and asks for a new photo straight away.
            if (Configuration.SHARED_PREFS_PHOTOS_KEY.equals(key)) {
                mPhotos.loadPhotos();
            } else if (Configuration.SHARED_PREFS_SPEED_KEY.equals(key)) {
                mConfig.setSpeed(sharedPreferences.getInt(
                        Configuration.SHARED_PREFS_SPEED_KEY, Configuration.DEFAULT_SPEED));
            } else if (Configuration.SHARED_PREFS_LAYOUT_SIZE_KEY.equals(key)) {
                int layoutSize = Integer.valueOf(mSharedPrefs.getString(
                        Configuration.SHARED_PREFS_LAYOUT_SIZE_KEY,
                        String.valueOf(Configuration.LAYOUT_SIZE_LARGE)));
                if (layoutSize != mConfig.getLayoutSize()) {
                    mConfig.setLayoutSize(layoutSize);
                    mLayout.setLayout(layoutSize);
                    mPhotos.clearHistory();
                    mLastPhoto = null;
                    mSwitchLayout = true;
                    mLoadNextPhoto = true;
                }
            }
        }
    };

    /**
     * Sets the SurfaceHolder to draw on. A null value is acceptable, and
     * typically used to indicate that the surface is temporarily unavailable
     * (e.g. the renderer is stopped).
     */
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        // A null holder leaves mSurfaceRect and the layout as they were.
        synchronized (mSurfaceHolderLock) {
            mSurfaceHolder = surfaceHolder;
            if (surfaceHolder != null) {
                mSurfaceRect = new Rect(surfaceHolder.getSurfaceFrame());
                mLayout.setSurfaceRect(mSurfaceRect);
                mLayout.setLayout(mConfig.getLayoutSize());
            }
        }
    }

    public void setPreviewMode() {
        mConfig.setPreviewMode();
    }

    /**
     * Notifies the renderer that visibility of the surface has changed.
     * Rendering only occurs when the surface is visible.
     */
    public void setVisibility(boolean visible) {
        mVisible = visible;
    }

    private boolean isPortrait() {
        return (android.content.res.Configuration.ORIENTATION_PORTRAIT
                == mContext.getResources().getConfiguration().orientation);
    }

    public void start(SurfaceHolder holder) {
        mSharedPrefs.registerOnSharedPreferenceChangeListener(mSharedPrefsListener);
        mClearFrame = true;
        mShowPlaceHolder = true;
        mLayout.setOrientation(isPortrait());
        mLayout.setPreview(mConfig.isPreview());
        setSurfaceHolder(holder);

        // Photo list and highlight bitmap are loaded on the worker thread, so the first load
        // happens off the caller's thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                loadResources();
            }
        });
        mStopped = false;
        mLoopThread = new Thread(new Runnable() {

            @Override
            public void run() {
                long lastDrawTimestamp = 0;
                while (true) {
                    try {
                        // mStopped is the only way out of the loop; an InterruptedException is
                        // swallowed and the loop continues.
                        if (mStopped) {
                            break;
                        }
                        if (SystemClock.uptimeMillis() - lastDrawTimestamp
                                > Configuration.FRAME_DURATION) {
                            onDrawFrame();
                            lastDrawTimestamp = SystemClock.uptimeMillis();
                        }
                        // With no frames, a load is retried every SPEED_NO_PHOTO ms instead of
                        // waiting for the configured interval.
                        long speed = mPhotoFrames.size() == 0 ? SPEED_NO_PHOTO : mConfig.getSpeed();
                        if (SystemClock.uptimeMillis() - mLastPictureShownTime > speed) {
                            // The timestamp resets even while hidden, so hidden time does not
                            // trigger a burst of loads when the surface becomes visible again.
                            if (mVisible) {
                                mLoadNextPhoto = true;
                            }
                            mLastPictureShownTime = SystemClock.uptimeMillis();
                        }

                        if (isReadyToLoadPhoto()) {
                            loadNextPhoto();
                        }
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
        mLoopThread.start();
    }

    public void onSurfaceRedrawNeeded() {
        for (PhotoFrame photoFrame : mPhotoFrames) {
            photoFrame.invalidate();
        }
        mShowPlaceHolder = true;
    }

    /**
     * Fewer than two frames means at most one transition at a time, an outgoing and an incoming
     * frame; a third photo waits until the old one is removed.
     */
    private boolean isReadyToLoadPhoto() {
        return mVisible && mLoadNextPhoto && !mIsLoadingPhoto && mSurfaceRect != null
                && mPhotoFrames.size() < 2;
    }

    private void loadNextPhoto() {
        // Both flags change before posting, so the loop cannot post a second load while this one
        // is pending.
        mIsLoadingPhoto = true;
        mLoadNextPhoto = false;
        mLastPictureShownTime = SystemClock.uptimeMillis();
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Bitmap bitmap = null;
                PhotoCollection.PhotoInfo photoInfo = mPhotos.getNextPhoto();
                // A null result or a repeat of mLastPhoto leaves bitmap null, and no frame is
                // added.
                if (photoInfo != null && !photoInfo.equals(mLastPhoto)) {
                    int rotateDegree = photoInfo.getRotateDegree();
                    bitmap = BitmapManager.getBitmap(mContext, photoInfo.getFilePath(), mLayout
                        .getPhotoRect().width(), mLayout.getPhotoRect().height(),
                        rotateDegree == 90 || rotateDegree == 270);
                }
                if (bitmap != null) {
                    mLastPhoto = photoInfo;
                    PhotoFrame newFrame = new PhotoFrame(bitmap, photoInfo, mLayout);
                    // The first frame is added without an animation (READY). When one frame
                    // already exists, it starts fading out immediately while the new one starts
                    // after the factory's animate-in delay.
                    if (mPhotoFrames.size() == 1) {
                        mPhotoFrames.get(0).animateOut(mAnimationType, 0, mSwitchLayout);
                        newFrame.animateIn(mAnimationType,
                                AnimationFactory.getAnimateInDelay(mAnimationType), mSwitchLayout);
                    }
                    mPhotoFrames.add(newFrame);
                    mSwitchLayout = false;
                }
                // Placeholder is decoded only while it is still requested and no frame exists, for
                // example when the first load finds no usable photo; onDrawFrame shows it once.
                if (mShowPlaceHolder && mPhotoFrames.size() == 0) {
                    mPlaceHolder = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.image_error);

                }
                mShowPlaceHolder = false;
                mIsLoadingPhoto = false;
            }
        });

    }

    /**
     * Draws a single frame.
     */
    private void onDrawFrame() {
        boolean needRedraw = false;
        final int numFrames = mPhotoFrames.size();
        PhotoFrame photoFrame = null;
        // Walks backwards so remove(i) does not shift frames that have not been visited yet.
        for (int i = numFrames - 1; i >= 0; --i) {
            photoFrame = mPhotoFrames.get(i);
            if (photoFrame.getState() == PhotoFrame.PhotoState.TO_BE_DESTROYED) {
                photoFrame.destroy();
                mPhotoFrames.remove(i);
            } else {
                needRedraw = photoFrame.needsRedraw();
            }
        }

        if (mClearFrame) {
            synchronized (mSurfaceHolderLock) {
                Canvas c = mSurfaceHolder.lockCanvas();
                c.drawColor(Color.BLACK);
                mSurfaceHolder.unlockCanvasAndPost(c);
                mClearFrame = false;
            }
        }

        // Layered redraw: once a lower frame is drawn, redraw becomes true and higher visible
        // frames are drawn too. Example: [old ANIMATE_OUT and dirty, new ANIMATE_IN]: the old
        // frame draws through needsRedraw(false); the new one draws through needsRedraw(true).
        if (mVisible && needRedraw) {
            synchronized (mSurfaceHolderLock) {
                Canvas c = mSurfaceHolder.lockCanvas();
                c.drawColor(mBackgroundColor);
                boolean redraw = false;
                boolean needDraw = false;
                for (PhotoFrame frame : mPhotoFrames) {
                    needDraw = frame.needsRedraw(redraw);
                    if (!redraw) {
                        redraw = frame.needsRedraw();
                    }
                    if (needDraw) {
                        frame.draw(c);
                    }
                }
                // Highlight cover is stretched over the whole surface on top of every frame.
                c.drawBitmap(mHighlightCover, null, mSurfaceRect, null);
                mSurfaceHolder.unlockCanvasAndPost(c);
            }
        }

        // Placeholder is centred on the surface, drawn once, then recycled, so it is only shown
        // until the next redraw.
        if (mPlaceHolder != null) {
            synchronized (mSurfaceHolderLock) {
                Canvas c = mSurfaceHolder.lockCanvas();
                Rect rect = mLayout.getSurfaceRect();
                int x = rect.centerX() - mPlaceHolder.getWidth() / 2;
                int y = rect.centerY() - mPlaceHolder.getHeight() / 2;
                c.drawBitmap(mPlaceHolder, x, y, null);
                mPlaceHolder.recycle();
                mPlaceHolder = null;
                mSurfaceHolder.unlockCanvasAndPost(c);
            }
        }
    }

    public void stop() {
        // Joining the loop thread before setSurfaceHolder(null) and destroying the frames ensures
        // no draw touches a released surface or a recycled bitmap.
        if (!mStopped) {
            mStopped = true;
            mSharedPrefs.unregisterOnSharedPreferenceChangeListener(mSharedPrefsListener);

            try {
                if (mLoopThread != null) {
                    mLoopThread.join();
                    mLoopThread = null;
                }
            } catch (InterruptedException e) {
            }
            setSurfaceHolder(null);
            for (PhotoFrame photoFrame : mPhotoFrames) {
                photoFrame.destroy();
            }
            mPhotoFrames.clear();
            mPhotos.clearHistory();
            mLastPhoto = null;
        }
    }

    /**
     * Stops the renderer, ends the worker thread and then recycles the highlight cover.
     */
    public void destroy() {
        stop();
        mWorkerThread.quit();
        if (mHighlightCover != null) {
            mHighlightCover.recycle();
            mHighlightCover = null;
        }
    }
}
