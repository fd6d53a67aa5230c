package com.velnenor.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCollectionTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final File[] mFiles = new File[3];
    private final Uri[] mUris = new Uri[3];
    private int mLoaded;
    private PhotoCollection mPhotos;

    @Before
    public void fillTheMediaStore() throws Exception {
        TestDevice.createMediaStore();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            mFiles[i] = mFolder.newFile();
            mUris[i] = TestDevice.addPhoto(mFiles[i], TestDevice.solid(colors[i]), 0);
        }
        mPhotos = new PhotoCollection(RuntimeEnvironment.getApplication(), () -> mLoaded++);
    }

    @Test
    public void neverPicksTheLastPhotoAgain() {
        mPhotos.loadPhotos();
        assertEquals(0, mLoaded);
        Set<String> seen = new HashSet<String>();
        String last = null;
        for (int i = 0; i < 30; i++) {
            String path = mPhotos.getNextPhoto().getFilePath();
            assertNotEquals(last, path);
            seen.add(path);
            last = path;
        }
        assertEquals(3, seen.size());
    }

    @Test
    public void savedPicturesComeBeforeTheMediaStore() {
        TestDevice.choose(mUris[1], mUris[2]);
        mPhotos.loadPhotos();
        assertEquals(1, mLoaded);
        Set<String> chosen = new HashSet<String>(Arrays.asList(mFiles[1].getPath(),
                mFiles[2].getPath()));
        String last = null;
        for (int i = 0; i < 20; i++) {
            String path = mPhotos.getNextPhoto().getFilePath();
            assertTrue(chosen.contains(path));
            assertNotEquals(last, path);
            last = path;
        }

        TestDevice.choose(Uri.parse("content://media/external/images/media/99"));
        mPhotos.loadPhotos();
        assertNull(mPhotos.getNextPhoto());

        TestDevice.choose();
        mPhotos.loadPhotos();
        assertEquals(2, mLoaded);
        assertTrue(mPhotos.getNextPhoto() != null);
    }
}
