package com.velnenor.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.velnenor.slideshow.stubs.BitmapSurfaceHolder;
import com.velnenor.slideshow.stubs.ShadowWallpaperEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWallpaperEngine.class)
public class SlideshowWallpaperServiceTest {

    private static final int RED = 0, GREEN = 1, BLUE = 2, BLACK = 3, MIXED = 4;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private SharedPreferences mPrefs;
    private WallpaperService.Engine mEngine;
    private BitmapSurfaceHolder mHolder;

    @Before
    public void createMediaStore() {
        TestDevice.createMediaStore();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopWallpaper() {
        if (mEngine != null) {
            mEngine.onSurfaceDestroyed(mHolder);
            mEngine.onDestroy();
            mEngine = null;
        }
    }

    @Test
    public void showsThePhonesPhotosOneAfterAnotherFadingIn() throws Exception {
        addPhoto(Color.RED);
        addPhoto(Color.GREEN);
        addPhoto(Color.BLUE);
        start(240, 400, false);

        TestDevice.await(() -> colour(120, 200) < BLACK, 300);
        int first = colour(120, 200);
        int[] seen = new int[5];
        long waited = TestDevice.await(() -> {
            int now = colour(120, 200);
            seen[now]++;
            return now < BLACK && now != first;
        }, 8000);
        assertTrue(waited > 4500);
        assertTrue("faded in over several frames", seen[MIXED] > 5);
        assertEquals(0, seen[BLACK]);
    }

    @Test
    public void showsOnlyTheChosenPicturesAndFollowsANewChoice() throws Exception {
        addPhoto(Color.RED);
        Uri green = addPhoto(Color.GREEN);
        Uri blue = addPhoto(Color.BLUE);
        TestDevice.choose(green);
        start(240, 400, false);

        TestDevice.await(() -> colour(120, 200) == GREEN, 300);
        for (int i = 0; i < 60; i++) {
            TestDevice.run(200);
            assertEquals(GREEN, colour(120, 200));
        }
        TestDevice.choose(blue);
        TestDevice.await(() -> colour(120, 200) == BLUE, 3000);
    }

    @Test
    public void layoutSizesInPortrait() throws Exception {
        TestDevice.choose(addPhoto(Color.RED));
        start(240, 400, false);
        TestDevice.await(() -> colour(120, 200) == RED, 300);
        assertEquals(RED, colour(1, 1));
        assertEquals(RED, colour(238, 398));
        stopWallpaper();

        // Medium: the photo spans the width from a quarter to two thirds of the height, its top
        // line lit, with the reflection and the shadow below.
        mPrefs.edit().putString("layout_size_key", "2").commit();
        start(240, 400, false);
        TestDevice.await(() -> colour(120, 180) == RED, 300);
        assertEquals(RED, colour(2, 180));
        assertEquals(BLACK, colour(120, 90));
        assertTrue(Color.green(pixel(120, 100)) > Color.green(pixel(120, 110)) + 20);
        assertTrue(Color.red(pixel(120, 267)) < Color.red(pixel(120, 275)));
        assertReflection(pixel(120, 275));
        assertEquals(BLACK, colour(120, 360));
        stopWallpaper();

        // Small: half the width, centred.
        mPrefs.edit().putString("layout_size_key", "1").commit();
        start(240, 400, false);
        TestDevice.await(() -> colour(120, 180) == RED, 300);
        assertEquals(BLACK, colour(40, 180));
        assertEquals(BLACK, colour(200, 180));
        assertReflection(pixel(120, 275));
    }

    @Test
    @Config(qualifiers = "land")
    public void layoutSizesInLandscapeAndPreview() throws Exception {
        TestDevice.choose(addPhoto(Color.RED));
        // Medium in landscape is the small layout, left of centre.
        mPrefs.edit().putString("layout_size_key", "2").commit();
        start(400, 240, false);
        TestDevice.await(() -> colour(183, 124) == RED, 300);
        assertEquals(BLACK, colour(183, 60));
        assertEquals(BLACK, colour(290, 124));
        assertReflection(pixel(183, 195));
        stopWallpaper();

        // The preview centres the photo.
        start(400, 240, true);
        TestDevice.await(() -> colour(200, 110) == RED, 300);
        assertEquals(RED, colour(290, 110));
        assertEquals(BLACK, colour(80, 110));
    }

    @Test
    public void changingTheLayoutWhileRunningSwitchesAtOnce() throws Exception {
        TestDevice.choose(addPhoto(Color.RED));
        start(240, 400, false);
        TestDevice.await(() -> colour(5, 5) == RED, 300);

        mPrefs.edit().putString("layout_size_key", "1").commit();
        TestDevice.await(() -> colour(5, 5) == BLACK && colour(120, 180) == RED, 1500);
    }

    @Test
    public void speedSetsTheIntervalAlsoWhileRunning() throws Exception {
        addPhoto(Color.RED);
        addPhoto(Color.GREEN);
        mPrefs.edit().putInt("speed_key", 20).commit();
        start(240, 400, false);
        TestDevice.await(() -> colour(120, 200) < BLACK, 300);
        int first = colour(120, 200);
        TestDevice.run(15000);
        assertEquals(first, colour(120, 200));

        mPrefs.edit().putInt("speed_key", 5).commit();
        TestDevice.await(() -> colour(120, 200) != first, 500);
    }

    @Test
    public void drawsTheErrorImageCentredWhenThereIsNoPhoto() {
        start(240, 400, false);
        TestDevice.await(() -> pixel(120, 200) == 0xFFD32F2F, 300);
        assertEquals(Color.BLACK, pixel(120 - 40, 200));
        assertEquals(Color.BLACK, pixel(120, 200 + 40));
    }

    @Test
    public void rotatedPhotosAreDrawnUpright() throws Exception {
        // Stored on its side: what is the top of the photo is on the left of the file.
        Bitmap sideways = TestDevice.solid(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(sideways).drawRect(0, 0, 80, 120, red);
        Map<Integer, int[]> expected = Map.of(90, new int[] {RED, BLUE}, 270, new int[] {BLUE, RED});
        for (int degrees : Arrays.asList(90, 270)) {
            TestDevice.choose(TestDevice.addPhoto(mFolder.newFile(), sideways, degrees));
            start(240, 400, false);
            TestDevice.await(() -> colour(120, 100) < BLACK, 300);
            assertEquals(expected.get(degrees)[0], colour(120, 100));
            assertEquals(expected.get(degrees)[1], colour(120, 300));
            stopWallpaper();
        }
    }

    @Test
    public void lifecycle() throws Exception {
        addPhoto(Color.RED);
        addPhoto(Color.GREEN);
        start(240, 400, false);
        TestDevice.await(() -> colour(120, 200) < BLACK, 300);
        int first = colour(120, 200);

        // Hidden for longer than the interval: no photo is loaded meanwhile.
        mEngine.onVisibilityChanged(false);
        TestDevice.run(12000);
        mEngine.onVisibilityChanged(true);
        TestDevice.run(1000);
        assertEquals(first, colour(120, 200));

        // Every surface change restarts the renderer, which goes on drawing on the new surface.
        for (int i = 0; i < 60; i++) {
            mHolder = new BitmapSurfaceHolder(240, 400);
            mEngine.onSurfaceChanged(mHolder, PixelFormat.RGBA_8888, 240, 400);
            TestDevice.await(() -> pixel(120, 200) != Color.TRANSPARENT, 300);
        }

        assertTrue(loopRunning());
        stopWallpaper();
        assertFalse(loopRunning());
    }

    private void start(int width, int height, boolean preview) {
        SlideshowWallpaperService service =
                Robolectric.buildService(SlideshowWallpaperService.class).create().get();
        mEngine = service.onCreateEngine();
        ((ShadowWallpaperEngine) Shadow.extract(mEngine)).setPreview(preview);
        mHolder = new BitmapSurfaceHolder(width, height);
        mEngine.onCreate(mHolder);
        mEngine.onSurfaceCreated(mHolder);
        mEngine.onSurfaceChanged(mHolder, PixelFormat.RGBA_8888, width, height);
        mEngine.onVisibilityChanged(true);
    }

    private static boolean loopRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(PhotoRenderer.class.getName() + "$")
                        && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    private Uri addPhoto(int color) throws Exception {
        return TestDevice.addPhoto(mFolder.newFile(), TestDevice.solid(color), 0);
    }

    private int pixel(int x, int y) {
        return mHolder.shown().getPixel(x, y);
    }

    private int colour(int x, int y) {
        int pixel = pixel(x, y);
        int[] channels = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
        int strong = 0;
        int colour = MIXED;
        for (int i = 0; i < 3; i++) {
            if (channels[i] > 50) {
                strong++;
                colour = channels[i] > 200 ? i : MIXED;
            }
        }
        return strong == 0 ? BLACK : strong == 1 ? colour : MIXED;
    }

    /** The photo's reflection: the photo's red, dimmed. */
    private static void assertReflection(int pixel) {
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 30 && Color.red(pixel) < 200);
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) < 50);
    }
}
