package com.velnenor.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapManagerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void cropsTheCentreToTheTargetShapeAndSamplesDown() throws Exception {
        // Green bands 100 pixels wide at the left and right of a red 800x600 photo.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(100, 0, 700, 600, red);
        String path = write(photo);

        // Ratios 4 and 3: the sides are cut to a square, sampled by 2.
        Bitmap square = BitmapManager.getBitmap(mContext, path, 200, 200, false);
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());
        assertEquals(Color.RED, square.getPixel(0, 0));
        assertEquals(Color.RED, square.getPixel(299, 299));

        // isFill swaps the target: 100x200 becomes 200x100, so the top and bottom are cut.
        Bitmap wide = BitmapManager.getBitmap(mContext, path, 100, 200, true);
        assertEquals(400, wide.getWidth());
        assertEquals(200, wide.getHeight());
        assertEquals(Color.GREEN, wide.getPixel(0, 0));

        assertNull(BitmapManager.getBitmap(mContext, path + ".gone", 100, 100, false));
        assertNull(BitmapManager.getBitmap(mContext, null, 100, 100, false));
    }

    @Test
    public void samplesLargePhotosTwiceAsMuch() throws Exception {
        String path = write(Bitmap.createBitmap(1200, 1100, Bitmap.Config.ARGB_8888));
        Bitmap bitmap = BitmapManager.getBitmap(mContext, path, 600, 550, false);
        assertEquals(600, bitmap.getWidth());
        assertEquals(550, bitmap.getHeight());
    }

    @Test
    public void rotateTurnsQuarterTurnsOnTheirSide() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Bitmap rotated = BitmapManager.rotate(bitmap, 90);
        assertEquals(30, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        assertEquals(bitmap, BitmapManager.rotate(bitmap, 0));
    }

    private String write(Bitmap photo) throws Exception {
        File file = mFolder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
