package com.velnenor.slideshow;

import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;

import com.velnenor.slideshow.animation.AnimationFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoFrameTest {

    @Test
    public void aFrameFadingOutIsPaintedAgainOverARepaintedLowerFrame() {
        AnimationFactory.createAnimationHandler();
        FrameLayout layout = new FrameLayout();
        layout.setSurfaceRect(new Rect(0, 0, 240, 400));
        layout.setLayout(Configuration.LAYOUT_SIZE_LARGE);
        PhotoFrame frame = new PhotoFrame(TestDevice.solid(Color.RED),
                new PhotoCollection.PhotoInfo(), layout);

        frame.animateOut(AnimationFactory.ANIMATION_FADE, 0, false);
        assertTrue(frame.needsRedraw(true));
    }
}
