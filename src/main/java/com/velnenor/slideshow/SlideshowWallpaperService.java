/*
 * Runs the slide show as a live wallpaper: each engine owns one PhotoRenderer and passes the
 * wallpaper lifecycle on to it. The renderer is built in onCreate and started once a surface
 * exists. It is stopped and started again on every surface change, stopped when the surface is
 * destroyed, and released in onDestroy.
 */
package com.velnenor.slideshow;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Slide Show Live Wall Paper Service
 */
public class SlideshowWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // The screen type is checked every time the system asks for an engine, before that engine
        // is built.
        Configuration.checkScreenType(this);
        return new SlideShowEngine();
    }

    private class SlideShowEngine extends Engine {

        private PhotoRenderer renderer;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            renderer = new PhotoRenderer(getApplicationContext());
            // isPreview is true when the engine is drawing a preview rather than the active
            // wallpaper, so preview mode is set before any surface starts.
            if (this.isPreview()) {
                renderer.setPreviewMode();
            }
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
            super.onSurfaceRedrawNeeded(surfaceHolder);
            renderer.onSurfaceRedrawNeeded();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            renderer.setVisibility(visible);
        }

        @Override
        public void onSurfaceChanged(
                SurfaceHolder surfaceHolder, int format, int width, int height) {
            super.onSurfaceChanged(surfaceHolder, format, width, height);
            // The system calls onSurfaceChanged at least once after onSurfaceCreated, so stopping
            // first keeps the renderer from being started twice on the same holder; a size or
            // format change also restarts it on the new surface.
            renderer.stop();
            renderer.start(surfaceHolder);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            renderer.start(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            renderer.stop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            renderer.destroy();
        }
    }
}
