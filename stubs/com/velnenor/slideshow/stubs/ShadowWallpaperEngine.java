/*
 * Part of the wallpaper host stand-in: the system attaches a wallpaper engine to its host before
 * the engine's lifecycle starts, which Robolectric cannot do, so Engine.isPreview() has nothing to
 * answer from. This shadow answers it; name it in @Config(shadows = ...).
 */
package com.velnenor.slideshow.stubs;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

    private boolean mPreview;

    /** Whether the host shows this engine as a preview; set it before the engine's onCreate. */
    public void setPreview(boolean preview) {
        mPreview = preview;
    }

    @Implementation
    protected boolean isPreview() {
        return mPreview;
    }
}
