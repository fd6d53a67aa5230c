/*
 * Holds one decoded photo and paints it onto a shared canvas, together with a faded reflection
 * below it, a gradient drop shadow, optional corner shadows and a white top edge line. animateIn
 * and animateOut attach a PhotoAnimation whose callbacks drive the PhotoState; draw() takes that
 * animation's Paint each time so the photo and every decoration fade or move together. A state
 * change signalled by an animation's end is applied on the following draw, after one last frame
 * painted with the final animation paint. Reflection and corner shadow bitmaps are built lazily,
 * and destroy() recycles all bitmaps, so the frame must not be drawn after it.
 */
package com.velnenor.slideshow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.velnenor.slideshow.animation.AnimationFactory;
import com.velnenor.slideshow.animation.PhotoAnimation;

public class PhotoFrame {

    /** 43% transparency, 1 - (255*43% = 110) */
    private static final int TRANSPARENCY_43_PERCENT = 110;

    /** 0% transparency. */
    private static final int TRANSPARENCY_0_PERCENT = 255;

    /** Shadow dark color. */
    private static final int SHADOW_DARK_COLOR = 0xCC000000; // 80%

    /** Shadow light color. */
    private static final int CORNER_SHADOW_COLOR = 0x40000000; // 25%

    /**
     * Decoded photo owned by this frame; destroy() recycles it.
     */
    private Bitmap mPhotoBitmap;

    private PhotoCollection.PhotoInfo mPhotoInfo;

    /**
     * A separate FrameLayout instance built from the one passed in, used for every rectangle this
     * frame draws into.
     */
    private FrameLayout mLayout;

    /**
     * Paint taken from the running animation for the current draw, or null when no animation
     * applies; the decoration paints copy it.
     */
    private Paint mPaint;

    private PhotoAnimation mPhotoAnimation;

    /**
     * Set by an animation's end callback and consumed by the next draw(), which paints the end
     * state once and then advances mState.
     */
    private boolean mAnimateEndFrame = false;

    private PhotoState mState;

    /**
     * Read by needsRedraw(false); cleared at the start of each draw() and set again while an
     * animation is still running.
     */
    private boolean mIsDirty = true;

    /**
     * Reflection cached only while animating in or out; draw() recycles it in any other state, so
     * outside an animation it is rebuilt on each draw.
     */
    private Bitmap mMirrorBitmap;

    /**
     * Built on first use and kept until destroy().
     */
    private Bitmap mCornerShadowBitmap;

    public PhotoFrame(Bitmap bitmap, PhotoCollection.PhotoInfo photoInfo, FrameLayout layout) {
        mPhotoBitmap = bitmap;
        mPhotoInfo = photoInfo;
        // Set to READY: the frame is visible as soon as it is drawn, and its first draw moves it
        // to SHOWN.
        mLayout = new FrameLayout(layout);
        mState = PhotoState.READY;
    }

    public void animateIn(int animation, long delay, boolean switchLayout) {
        // Keeps a delayed incoming frame out of plain redraws until onAnimationStart marks it
        // dirty and switches it to ANIMATE_IN.
        mIsDirty = false;
        mPhotoAnimation = AnimationFactory.createAnimation(animation, true, switchLayout);
        mPhotoAnimation.setAnimationCallback(new PhotoAnimation.AnimationCallback() {

            @Override
            public void onAnimationStart() {
                mIsDirty = true;
                mState = PhotoState.ANIMATE_IN;
            }

            @Override
            public void onAnimationEnd() {
                mAnimateEndFrame = true;
            }
        });
        mPhotoAnimation.start(delay);
    }

    public void animateOut(int animation, long delay, boolean switchLayout) {
        mPhotoAnimation = AnimationFactory.createAnimation(animation, false, switchLayout);
        mPhotoAnimation.setAnimationCallback(new PhotoAnimation.AnimationCallback() {

            @Override
            public void onAnimationStart() {
                mIsDirty = true;
                mState = PhotoState.ANIMATE_OUT;
            }

            @Override
            public void onAnimationEnd() {
                mAnimateEndFrame = true;
            }
        });
        mPhotoAnimation.start(delay);
    }

    public boolean needsRedraw() {
        return needsRedraw(false);
    }

    /**
     * When a frame beneath this one was repainted, the canvas was cleared, so this frame must be
     * painted again if it is visible (ANIMATE_IN, SHOWN or ANIMATE_OUT), whatever its dirty flag
     * says.
     * Otherwise only the dirty flag decides.
     */
    public boolean needsRedraw(boolean lowLayerDrawn) {
        if (lowLayerDrawn) {
            return (mState == PhotoState.ANIMATE_IN || mState == PhotoState.SHOWN
                    || mState == PhotoState.ANIMATE_OUT);
        } else {
            return mIsDirty;
        }
    }

    public PhotoState getState() {
        return mState;
    }

    public void invalidate() {
        mIsDirty = true;
    }

    public void draw(Canvas canvas) {
        mIsDirty = false;
        // On the end frame the animation may have stopped, but its paint is still used once so the
        // last visible state matches the animation's end.
        if (mPhotoAnimation != null && (mPhotoAnimation.isAnimating() || mAnimateEndFrame)) {
            mPaint = mPhotoAnimation.getPaint();
            // A running animation keeps the frame dirty so the renderer's loop draws it again on
            // the next pass.
            if (!mAnimateEndFrame) {
                mIsDirty = true;
            }
        } else {
            mPaint = null;
        }
        // The large layout draws no shadow, no mirror and no 3D effect
        if (mLayout.getLayoutSize() != Configuration.LAYOUT_SIZE_LARGE) {
            drawMirror(canvas);
            drawShadow(canvas);
        }
        canvas.save();
        RectF photoRect = new RectF(mLayout.getPhotoRect());
        if (mPhotoInfo.getRotateDegree() != 0) {
            // For quarter turns, width and height are swapped around the same centre so the
            // rotated bitmap covers the layout rectangle. Example: a 400x300 rect centred at
            // (200,150) becomes left 50, right 350, top -50, bottom 350; rotated 90 degrees it
            // fills the 400x300 area again.
            if (mPhotoInfo.getRotateDegree() == 90 || mPhotoInfo.getRotateDegree() == 270) {
                float xCenter = photoRect.centerX();
                float yCenter = photoRect.centerY();
                float width = photoRect.width();
                float height = photoRect.height();
                float left = xCenter - height / 2;
                float right = xCenter + height / 2;
                float top = yCenter - width / 2;
                float bottom = yCenter + width / 2;
                photoRect = new RectF(left, top, right, bottom);
            }
            canvas.rotate(mPhotoInfo.getRotateDegree(), photoRect.centerX(), photoRect.centerY());
        }
        canvas.drawBitmap(mPhotoBitmap, null, photoRect, mPaint);
        canvas.restore();
        if (mLayout.getLayoutSize() != Configuration.LAYOUT_SIZE_LARGE) {
            draw3dEffect(canvas);
        }
        if (mState == PhotoState.READY) {
            mState = PhotoState.SHOWN;
        }
        // The end-of-animation transition happens only here, after the final frame has been
        // painted.
        if (mAnimateEndFrame) {
            mAnimateEndFrame = false;
            if (mState == PhotoState.ANIMATE_IN) {
                mState = PhotoState.SHOWN;
            } else if (mState == PhotoState.ANIMATE_OUT) {
                mState = PhotoState.TO_BE_DESTROYED;
            }
        }
        if (mState != PhotoState.ANIMATE_IN && mState != PhotoState.ANIMATE_OUT) {
            // recycle mirror bitmap
            recycleMirror();
        }
    }

    /**
     * The line's alpha is capped at TRANSPARENCY_43_PERCENT and at the animation paint's alpha, so
     * it fades out with the photo.
     */
    private void draw3dEffect(Canvas canvas) {
        Paint linePaint = new Paint();
        int alpha = 255;
        if (mPaint != null) {
            alpha = mPaint.getAlpha();
        }
        Rect rect = mLayout.getPhotoRect();
        linePaint.setColor(Color.WHITE);
        linePaint.setAlpha(Math.min(TRANSPARENCY_43_PERCENT, alpha));
        canvas.drawLine(rect.left, rect.top, rect.right, rect.top, linePaint);
    }

    /**
     * Both shadows share a copy of the animation paint, so they follow its alpha without the
     * animation's own Paint getting a shader.
     */
    private void drawShadow(Canvas canvas) {
        Rect shadowRect = mLayout.getShadowRect();
        // draw shadows from top - dark to the down - light
        LinearGradient gradient = new LinearGradient(0, shadowRect.top, 0, shadowRect.bottom,
                SHADOW_DARK_COLOR, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        Paint paint = null;
        if (mPaint != null) {
            paint = new Paint(mPaint);
        } else {
            paint = new Paint();
        }
        paint.setShader(gradient);
        canvas.drawRect(shadowRect, paint);

        // Corner shadows are drawn in landscape, or in portrait only for the small layout.
        if (!mLayout.isPortrait() || mLayout.getLayoutSize() == Configuration.LAYOUT_SIZE_SMALL) {
            if (mCornerShadowBitmap == null) {
                mCornerShadowBitmap = createCornerShadow();
            }
            canvas.drawBitmap(mCornerShadowBitmap, null, mLayout.getCornerShadowRect(), paint);
        }
    }

    /**
     * Paints the same elliptical radial gradient at the bottom and, rotated, at the top of a
     * bitmap sized to the corner shadow rectangle; centerX is the horizontal distance from that
     * rectangle's left edge to the photo's left edge.
     */
    private Bitmap createCornerShadow() {
        int width = mLayout.getCornerShadowRect().width();
        int height = mLayout.getCornerShadowRect().height();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int centerX = mLayout.getPhotoRect().left - mLayout.getCornerShadowRect().left;
        Paint paint = new Paint();

        RadialGradient shader = new RadialGradient(centerX, height, height / 2,
                CORNER_SHADOW_COLOR, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // draw bottom shadow, top shadow is same, just rotate 180 degree
        canvas.save();
        // Halving y turns the circular gradient into an ellipse; the rect of height*2 in scaled
        // units fills the full bitmap height, e.g. 200 scaled units give 100 pixels.
        canvas.scale(1.0f, 0.5f);
        Rect rect = new Rect(0, 0, centerX, height * 2);
        canvas.drawRect(rect, paint);
        // (width/2, height) in scaled units is the bitmap centre, so the second draw is the first
        // one turned upside down onto the opposite half.
        canvas.rotate(180, width / 2, height);
        canvas.drawRect(rect, paint);
        canvas.restore();
        return bitmap;
    }

    private void drawMirror(Canvas canvas) {
        if (mMirrorBitmap == null) {
            mMirrorBitmap = createMirror();
        }
        Paint paint = null;
        if (mPaint != null) {
            paint = new Paint(mPaint);
        } else {
            paint = new Paint();
        }
        // The reflection is capped at alpha 100 and never exceeds the animation's alpha.
        paint.setAlpha(Math.min(100, paint.getAlpha()));
        canvas.drawBitmap(mMirrorBitmap, null, mLayout.getMirrorRect(), paint);
    }

    private void recycleMirror() {
        if (mMirrorBitmap != null) {
            mMirrorBitmap.recycle();
            mMirrorBitmap = null;
        }
    }

    /**
     * Fills the mirror rectangle with a gradient running from black at the top to transparent at
     * the bottom, then paints a flipped half of the photo with SRC_ATOP, so the photo appears only
     * where the gradient has alpha and fades out downwards.
     */
    private Bitmap createMirror() {
        int width = mLayout.getMirrorRect().width();
        int height = mLayout.getMirrorRect().height();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        // draw mirror gradient. - completely transparent to completely black
        LinearGradient gradient = new LinearGradient(0, height, 0, 0, Color.TRANSPARENT,
                Color.BLACK, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.drawRect(new Rect(0, 0, width, height), paint);

        Rect src;
        // Picks the half of the bitmap that appears at the bottom once the photo is rotated by the
        // canvas: bottom half unrotated, top half at 180, right half at 90 and left half at 270.
        switch(mPhotoInfo.getRotateDegree()) {
            case 90:
                src = new Rect(mPhotoBitmap.getWidth()/2, 0, mPhotoBitmap.getWidth(), mPhotoBitmap.getHeight());
                break;

            case 270:
                src = new Rect(0, 0, mPhotoBitmap.getWidth()/2, mPhotoBitmap.getHeight());
                break;

            case 180:
                src = new Rect(0, 0, mPhotoBitmap.getWidth(), mPhotoBitmap.getHeight()/2);
                break;

            default:
                src = new Rect(0, mPhotoBitmap.getHeight()/2, mPhotoBitmap.getWidth(), mPhotoBitmap.getHeight());
                break;
        }
        // Placed at negative y because scale(1, -1) below maps y in -height..0 onto 0..height,
        // which flips the image vertically.
        RectF dest = new RectF(0, -height, width, 0);

        float xCenter = width / 2.0f;
        float yCenter = -height / 2.0f;
        // Swaps the destination's width and height around the centre in the same way draw() does
        // for quarter turns.
        if (mPhotoInfo.getRotateDegree() == 90 || mPhotoInfo.getRotateDegree() == 270) {
            float left = xCenter - height / 2.0f;
            float right = xCenter + height / 2.0f;
            float top = yCenter - width / 2.0f;
            float bottom = yCenter + width / 2.0f;
            dest = new RectF(left, top, right, bottom);
        }
        // draw bottom part of same image
        canvas.save();
        canvas.scale(1, -1);
        if (mPhotoInfo.getRotateDegree() != 0) {
            canvas.rotate(mPhotoInfo.getRotateDegree(), xCenter, yCenter);
        }

        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(mPhotoBitmap, src, dest, paint);
        canvas.restore();
        return bitmap;
    }

    /**
     * The renderer's onDrawFrame destroys and removes frames in TO_BE_DESTROYED on its next pass.
     */
    public void markDestroy() {
        mState = PhotoState.TO_BE_DESTROYED;
    }

    /**
     * Recycles every bitmap; the frame cannot be drawn again afterwards.
     */
    public void destroy() {
        mState = PhotoState.DESTROYED;
        mPhotoBitmap.recycle();
        if (mCornerShadowBitmap != null) {
            mCornerShadowBitmap.recycle();
            mCornerShadowBitmap = null;
        }
        recycleMirror();
    }

    /**
     * Normal order: READY or ANIMATE_IN, then SHOWN, ANIMATE_OUT, TO_BE_DESTROYED and finally
     * DESTROYED.
     */
    public enum PhotoState {
        READY, ANIMATE_IN, SHOWN, ANIMATE_OUT, TO_BE_DESTROYED, DESTROYED
    };
}
