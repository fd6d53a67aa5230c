package com.velnenor.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrameLayoutTest {

    @Test
    public void largeIsTheWholeSurface() {
        FrameLayout layout = layout(true, false, 1080, 1920, 3f, Configuration.LAYOUT_SIZE_LARGE);
        assertSame(layout.getSurfaceRect(), layout.getPhotoRect());
        assertNull(layout.getMirrorRect());
        assertNull(layout.getShadowRect());
    }

    @Test
    public void mediumInPortraitSpansTheWidth() {
        FrameLayout layout = layout(true, false, 1080, 1920, 3f, Configuration.LAYOUT_SIZE_MEDIUM);
        assertEquals(new Rect(0, 480, 1080, 1280), layout.getPhotoRect());
        assertEquals(new Rect(0, 1280, 1080, 1680), layout.getMirrorRect());
        assertEquals(new Rect(0, 1280, 1080, 1292), layout.getShadowRect());
        assertNull(layout.getCornerShadowRect());
    }

    @Test
    public void smallInLandscapeSitsLeftOfCentreWithCornerShadows() {
        for (int size : new int[] {Configuration.LAYOUT_SIZE_SMALL,
                Configuration.LAYOUT_SIZE_MEDIUM}) {
            FrameLayout layout = layout(false, false, 1920, 1080, 1f, size);
            assertEquals(new Rect(480, 324, 1280, 720), layout.getPhotoRect());
            assertEquals(new Rect(480, 720, 1280, 918), layout.getMirrorRect());
            assertEquals(new Rect(480, 720, 1280, 724), layout.getShadowRect());
            assertEquals(new Rect(430, 688, 1330, 738), layout.getCornerShadowRect());
        }
    }

    @Test
    public void smallIsCentredInPortraitPreviewAndOnExtraLargeScreens() {
        Rect centred = new Rect(481, 270, 1440, 720);
        assertEquals(centred, layout(false, true, 1920, 1080, 1f,
                Configuration.LAYOUT_SIZE_SMALL).getPhotoRect());
        assertEquals(new Rect(271, 480, 810, 1280), layout(true, false, 1080, 1920, 1f,
                Configuration.LAYOUT_SIZE_SMALL).getPhotoRect());

        RuntimeEnvironment.setQualifiers("sw800dp-land");
        Configuration.checkScreenType(RuntimeEnvironment.getApplication());
        try {
            assertEquals(centred, layout(false, false, 1920, 1080, 1f,
                    Configuration.LAYOUT_SIZE_SMALL).getPhotoRect());
        } finally {
            RuntimeEnvironment.setQualifiers("sw320dp");
            Configuration.checkScreenType(RuntimeEnvironment.getApplication());
        }
    }

    private static FrameLayout layout(boolean portrait, boolean preview, int width, int height,
            float density, int size) {
        FrameLayout layout = new FrameLayout();
        layout.setOrientation(portrait);
        layout.setPreview(preview);
        layout.setDensity(density);
        layout.setSurfaceRect(new Rect(0, 0, width, height));
        layout.setLayout(size);
        return layout;
    }
}
