package com.velnenor.slideshow.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnimationFactoryTest {

    @Test
    public void durationsAndDelays() {
        int fade = AnimationFactory.ANIMATION_FADE;
        int burn = AnimationFactory.ANIMATION_COLOR_BURN;
        assertEquals(1600, AnimationFactory.getAnimateDuration(fade, true, false));
        assertEquals(1600, AnimationFactory.getAnimateDuration(fade, false, false));
        assertEquals(533, AnimationFactory.getAnimateDuration(fade, true, true));
        assertEquals(250, AnimationFactory.getAnimateDuration(burn, true, true));
        assertEquals(100, AnimationFactory.getAnimateDuration(burn, false, false));
        assertEquals(0, AnimationFactory.getAnimateDuration(7, true, false));
        assertEquals(0, AnimationFactory.getAnimateInDelay(fade));
        assertEquals(100, AnimationFactory.getAnimateInDelay(burn));
    }

    @Test
    public void fadesRunOverTheirDuration() {
        AnimationFactory.createAnimationHandler();
        PhotoAnimation in = AnimationFactory.createAnimation(AnimationFactory.ANIMATION_FADE,
                true, false);
        PhotoAnimation out = AnimationFactory.createAnimation(AnimationFactory.ANIMATION_FADE,
                false, true);
        in.start(0);
        out.start(0);
        assertEquals(0, in.getPaint().getAlpha());
        assertEquals(255, out.getPaint().getAlpha());

        shadowOf(Looper.getMainLooper()).idleFor(800, TimeUnit.MILLISECONDS);
        assertEquals(127, in.getPaint().getAlpha());
        assertEquals(0, out.getPaint().getAlpha());
        assertTrue(in.isAnimating());
        assertFalse(out.isAnimating());

        shadowOf(Looper.getMainLooper()).idleFor(800, TimeUnit.MILLISECONDS);
        assertEquals(255, in.getPaint().getAlpha());
        assertFalse(in.isAnimating());
    }

    @Test
    public void aZeroLengthAnimationStartsThenEndsOnce() {
        AnimationFactory.createAnimationHandler();
        PhotoAnimation animation = AnimationFactory.createAnimation(7, true, false);
        final List<String> calls = new ArrayList<String>();
        animation.setAnimationCallback(new PhotoAnimation.AnimationCallback() {
            @Override
            public void onAnimationStart() {
                calls.add("start");
            }

            @Override
            public void onAnimationEnd() {
                calls.add("end");
            }
        });
        animation.start(0);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("start", "end"), calls);
        assertFalse(animation.isAnimating());
    }
}
