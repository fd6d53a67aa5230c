/*
 * Runs one timed photo animation: start schedules its beginning and end on a Handler, and drawing
 * code polls getPaint or getRect. Those calls delegate to the attached animators with the recorded
 * start time and duration. State moves from STATE_READY to STATE_STARTED when startAnimation
 * records the time, then to STATE_ENDED when endAnimation runs. Each step notifies the optional
 * AnimationCallback. setDuration should be called before start, because start reads mDuration to
 * schedule the end.
 */
package com.velnenor.slideshow.animation;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;

/**
 * Animation to fade one view out and another in.
 */
public class PhotoAnimation {

    public static final int STATE_READY = 1;

    public static final int STATE_STARTED = 2;

    public static final int STATE_ENDED = 3;

    /**
     * Called from startAnimation and endAnimation. When the call is posted it runs on the
     * Handler's thread; otherwise it runs on the thread that called start.
     */
    public interface AnimationCallback {
        void onAnimationStart();

        void onAnimationEnd();
    }

    public interface RectAnimator {
        public Rect getRect(long startTime, long duration);
    }

    public interface PaintAnimator {
        public Paint updatePaint(long startTime, long duration, Paint paint);
    }

    /**
     * One Paint reused for every frame. The PaintAnimator changes and returns it, so getPaint
     * gives back the same object on each call.
     */
    private final Paint mPaint = new Paint();
    private final Handler mHandler;
    private PaintAnimator mPaintAnimator;
    private RectAnimator mRectAnimator;
    private AnimationCallback mCallback;
    /**
     * Uptime in milliseconds, set by startAnimation. It stays 0 until then, so an animator polled
     * earlier treats the whole uptime as elapsed.
     */
    private long mStartTime;
    private long mDuration = 0;
    private int mState;

    /**
     * Creates an instance of PhotoAnimation.
     * @param handler The Handler to schedule a Runnable to run after the specified
     *                delay SetDuration or later.
     */
    public PhotoAnimation(Handler handler) {
        mHandler = handler;
        mState = STATE_READY;
    }

    /**
     * Sets the animation duration.
     * @param duration the animation duration.
     */
    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    /**
     * Starts the PhotoAnimation.
     * @param delay the animation delay duration.
     * When the delay is greater than zero, startAnimation() is executed after
     * the delay has elapsed.
     */
    public void start(long delay) {
        // A zero duration with no delay starts and ends at once, and nothing is scheduled.
        if (mDuration == 0 && delay <= 0) {
            startAnimation();
            endAnimation();
            return;
        }

        // A positive delay defers the start through the Handler. Otherwise the start callback
        // fires before start returns.
        if (delay > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnimation();
                }
            }, delay);
        } else {
            startAnimation();
        }
         // The end is always scheduled delay plus duration from now, e.g. a 100 ms delay and a 250
         // ms duration end after 350 ms, no matter when frames are drawn.
         mHandler.postDelayed(new Runnable() {
             @Override
             public void run() {
                 endAnimation();
             }
         }, mDuration + delay);
    }

    private void startAnimation() {
        mStartTime = SystemClock.uptimeMillis();
        mState = STATE_STARTED;
        if (mCallback != null) {
            mCallback.onAnimationStart();
        }
    }

    private void endAnimation() {
        mState = STATE_ENDED;
        if (mCallback != null) {
            mCallback.onAnimationEnd();
        }
    }

    /**
     * Gets the current animation state.
     *
     * @return int - Animation state.
     */
    public int getState() {
        return mState;
    }

    /**
     * @return a Boolean, when animation is the current animation , return true else false.
     */
    public boolean isAnimating() {
        // True only between the start and the end. It is false while the state is READY and after
        // it is ENDED.
        return mState == STATE_STARTED;
    }

    /**
     * Gets the Paint to be used for drawing, this is used for animation of alpha for example.
     * @return Paint - The Paint to be used for drawing.
     */
    public Paint getPaint() {
        // Returns null when no PaintAnimator is set, so callers must handle a null Paint.
        return mPaintAnimator == null ? null : mPaintAnimator.updatePaint(mStartTime,
                mDuration, mPaint);
    }

    /**
     * Gets the Rect to be used for animation.
     *
     * @return Rect - The Rect to be used for animation.
     */
    public Rect getRect() {
        return mRectAnimator == null ? null : mRectAnimator.getRect(mStartTime,
                mDuration);
    }

    /**
     * Sets the PaintAnimator to be called for animation of alpha for example.
     *
     * @param animatePaint The PaintAnimator to be used for PhotoFrame.draw().
     */
    public void setPaintAnimate(PaintAnimator animatePaint) {
        this.mPaintAnimator = animatePaint;
    }

    /**
     * Sets the RectAnimator to be called for animation of the rectangle in PhotoFrame.draw()
     * for example.
     *
     * @param animateRect The RectAnimator to be used for PhotoFrame.draw().
     */
    public void setRectAnimator(RectAnimator animateRect) {
        this.mRectAnimator = animateRect;
    }

    /**
     * Sets the callback to be called when starting or ending animation.
     *
     * @param callback The callback to be called when starting or ending animation.
     */
    public void setAnimationCallback(AnimationCallback callback) {
        this.mCallback = callback;
    }
}
