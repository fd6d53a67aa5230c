package com.velnenor.slideshow;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.velnenor.slideshow.stubs.MediaStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The phone's side of the tests: photos in the media store, and time going by. */
public final class TestDevice {

    private TestDevice() {
    }

    public static void createMediaStore() {
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
    }

    public static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Saves the photo as a JPEG file and adds it to the media store. */
    public static Uri addPhoto(File file, Bitmap photo, int orientation) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Saves the pictures chosen for the slide show, as the pictures screen does. */
    public static void choose(Uri... pictures) {
        Set<String> uris = new HashSet<String>();
        for (Uri picture : pictures) {
            uris.add(picture.toString());
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("photos_key", uris).commit();
    }

    /** Moves the clock on by the given time, letting the app's threads follow. */
    public static void run(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            step();
        }
    }

    /**
     * Moves the clock on until the condition holds, for at most the given time.
     * @return the time that the clock moved.
     */
    public static long await(BooleanSupplier condition, long maxMillis) {
        long start = SystemClock.uptimeMillis();
        while (!condition.getAsBoolean()) {
            if (SystemClock.uptimeMillis() - start > maxMillis) {
                fail("Not seen within " + maxMillis + " ms");
            }
            step();
        }
        return SystemClock.uptimeMillis() - start;
    }

    /**
     * 20 ms on the clock, then real time for the app's own threads to finish what that started
     * (decoding runs at real speed), so that the clock does not run ahead of a slow machine.
     */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        long end = System.currentTimeMillis() + 5000;
        try {
            do {
                Thread.sleep(8);
            } while (appBusy() && System.currentTimeMillis() < end);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the renderer's worker or a thumbnail task is running. */
    private static boolean appBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ((thread.getName().equals("worker_thread")
                    || thread.getName().startsWith("AsyncTask"))
                    && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }
}
