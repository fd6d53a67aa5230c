/*
 * Builds the PhotoAnimation objects that change one photo to the next, either a fade or a color
 * burn, each in an In or an Out variant. createAnimation gets a duration from getAnimateDuration
 * and attaches a PaintAnimator. That animator recomputes the shared Paint from the time elapsed
 * since the animation started. Every animation gets the one static Handler, so
 * createAnimationHandler must run before createAnimation. getAnimateInDelay lets a caller start an
 * In some time after an Out.
 */
package com.velnenor.slideshow.animation;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;

/**
 * AnimationFactory class, to manage animations behavior.
 */
public class AnimationFactory {
    /**
     * Type codes accepted by createAnimation, getAnimateDuration and getAnimateInDelay.
     */
    public static final int ANIMATION_FADE = 0;
    public static final int ANIMATION_COLOR_BURN = 1;

    /**
     * Durations are in milliseconds. Fade In and Out are equal, while the color burn's Out lasts
     * 100 ms and its In lasts 250 ms.
     */
    private static final long DURATION_FADE_IN = 1600;
    private static final long DURATION_FADE_OUT = 1600;
    private static final long DURATION_COLOR_BURN_IN = 250;
    private static final long DURATION_COLOR_BURN_OUT = 100;
    /**
     * The single Handler handed to every created animation. It stays null until
     * createAnimationHandler runs, and each call replaces it.
     */
    private static Handler sAnimationHandler;

    /**
     * Creates the animation for the specified animationType.
     *
     * @param animationType The animation type.
     * @param isIn          The value to determine if the animation is "In" or "Out".
     * @param switchLayout  The value to determine if this animation is called when layout is
     *                      switched or not.
     * @return PhotoAnimation.
     */
    public static PhotoAnimation createAnimation(int animationType, boolean isIn,
            boolean switchLayout) {
        PhotoAnimation ret;
        switch (animationType) {
        case ANIMATION_COLOR_BURN:
            ret = createColorBurnAnimation(isIn, getAnimateDuration(
                    animationType, isIn, switchLayout));
            break;
        case ANIMATION_FADE:
        // Unknown types fall through to a fade. getAnimateDuration returns 0 for them, so they get
        // a zero-length fade.
        default:
            ret = createFadeAnimation(isIn, getAnimateDuration(animationType,
                    isIn, switchLayout));
            break;
        }
        return ret;
    }

    /**
     * Creates the animation handler.
     */
    public static void createAnimationHandler() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one before any animation is created.
        sAnimationHandler = new Handler();
    }

    /**
     * Gets the animateIn view's delay duration.
     *
     * @param animationType The animation type.
     * @return long - The delay before the "In" animation starts.
     */
    public static long getAnimateInDelay(int animationType) {
        long duration;
        switch (animationType) {
        case ANIMATION_COLOR_BURN:
            // The delay equals the color-burn Out duration. An In started with it begins just as
            // an Out started at the same moment ends, while fades get no delay and overlap.
            duration = DURATION_COLOR_BURN_OUT;
            break;
        case ANIMATION_FADE:
        default:
            duration = 0;
            break;
        }
        return duration;
    }

    /**
     * Gets the animate duration for the specified animationType.
     *
     * @param animationType The animation type.
     * @param animateIn     The value to determine if the animation is "In" or "Out".
     * @param switchLayout  The value to determine if this animation is called when layout is
     *                      switched or not.
     * @return long
     */
    public static long getAnimateDuration(int animationType, boolean animateIn,
            boolean switchLayout) {
        long duration;
        switch (animationType) {
        case ANIMATION_COLOR_BURN:
            duration = animateIn ? DURATION_COLOR_BURN_IN : DURATION_COLOR_BURN_OUT;
            break;
        case ANIMATION_FADE:
            duration = animateIn ? DURATION_FADE_IN : DURATION_FADE_OUT;
            if (switchLayout) {
                // Layout switches use a third of the fade time with integer division, e.g. 1600 /
                // 3 = 533 ms. The color burn ignores switchLayout.
                duration = duration / 3;
            }
            break;
        default:
            duration = 0;
            break;
        }
        return duration;
    }

    /**
     * Creates ColorBurn animation.
     *
     * @param animateIn The value to determine if the animation is "In" or "Out".
     * @param duration  The animation duration.
     * @return PhotoAnimation.
     */
    private static PhotoAnimation createColorBurnAnimation(final boolean animateIn,
            long duration) {
        PhotoAnimation animation = new PhotoAnimation(sAnimationHandler);
        animation.setDuration(duration);
        animation.setPaintAnimate(new PhotoAnimation.PaintAnimator() {

            @Override
            public Paint updatePaint(long startTime, long duration, Paint paint) {
                long timePast = SystemClock.uptimeMillis() - startTime;
                // Fraction of the duration elapsed, clamped at 1 so frames drawn after the end
                // keep the final look.
                float progress = (float) timePast / duration;
                if (progress > 1f) {
                    progress = 1f;
                }

                if (animateIn) {
                    // In reverses the curve: Out goes from normal to brightened, and In goes from
                    // brightened back to normal.
                    progress = 1f - progress;
                }

                ColorMatrix cm = new ColorMatrix();
                // value scales from 1 to 3, e.g. halfway through gives 2, doubling each color
                // channel.
                float value = 1f + progress * 2f;
                // A 4x5 ColorMatrix that multiplies red, green and blue by value with no offset
                // and leaves alpha unchanged.
                cm.set(new float[] {
                    value, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, value, 0.0f, 0.0f,
                    0.0f, 0.0f, 0.0f, value, 0.0f, 0.0f, 0.0f, 0.0f,
                    0.0f, 1.0f, 0.0f,
                });
                paint.setColorFilter(new ColorMatrixColorFilter(cm));
                return paint;
            }
        });
        return animation;
    }

    /**
     * Creates Fade animation.
     *
     * @param animateIn The value to determine if the animation is "In" or "Out".
     * @param duration  The animation duration.
     * @return PhotoAnimation.
     */
    private static PhotoAnimation createFadeAnimation(final boolean animateIn,
            long duration) {
        PhotoAnimation animation = new PhotoAnimation(sAnimationHandler);
        animation.setDuration(duration);
        animation.setPaintAnimate(new PhotoAnimation.PaintAnimator() {

            @Override
            public Paint updatePaint(long startTime, long duration, Paint paint) {
                long timePast = SystemClock.uptimeMillis() - startTime;
                float progress = (float) timePast / duration;
                if (progress > 1f) {
                    progress = 1f;
                }
                // Out reverses the curve so alpha falls from 255 to 0, while In rises from 0 to
                // 255.
                if (!animateIn) {
                    progress = 1f - progress;
                }
                // The cast truncates, e.g. 800 ms into a 1600 ms fade In gives 255 * 0.5 = 127.5,
                // so alpha is 127.
                int alpha = (int) (255f * progress);
                paint.setAlpha(alpha);
                return paint;
            }
        });
        return animation;
    }
}
