/*
 * Decodes a photo file into a bitmap that is cropped to the shape of a target size and subsampled
 * toward that size, and rotates bitmaps by a given angle. getBitmap first reads only the image
 * bounds and computes a centered crop rect and a power-of-two sample size. It then decodes just
 * that region through BitmapRegionDecoder on the same file descriptor. rotate works on any bitmap
 * and is applied separately to the result.
 */
package com.velnenor.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Help to load bitmap from photo file path.
 * Use region decoder to get best quality with best use of memory.
 */
public class BitmapManager {
    private static final String TAG = "BitmapManager";

    /**
     * Returns null when the path is null or the file cannot be opened; otherwise returns whatever
     * the region decoder produced, which may be null. isFill swaps width and height before all
     * ratio math, so the crop follows the swapped shape.
     */
    static public Bitmap getBitmap(Context context, String filePath, int width, int height,
            boolean isFill) {
        Bitmap bitmap = null;
        int targetWidth;
        int targetHeight;
        if (filePath == null) {
            return null;
        }
        /* Get target size */
        if (isFill) {
            targetWidth = height;
            targetHeight = width;
        } else {
            targetWidth = width;
            targetHeight = height;
        }
        RandomAccessFile randomAccessFile = null;
        FileDescriptor fd;
        /* Prepare the file descriptor of the target photo */
        try {
            randomAccessFile = new RandomAccessFile(filePath, "r");
            fd = randomAccessFile.getFD();
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        /* Get photo width and height */
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only outWidth and outHeight are filled here and no pixels are allocated; the same
        // descriptor is read again by the region decoder below.
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        int photoWidth = options.outWidth;
        int photoHeight = options.outHeight;
        /* Compute the ratio between photo and view size */
        float wRatio = (float) photoWidth / targetWidth;
        float hRatio = (float) photoHeight / targetHeight;
        /* Set the Rect to be displayed */
        int left = 0;
        int right = photoWidth;
        int top = 0;
        int bottom = photoHeight;
        int inSampleSize = 1;
        // Example with a 4000x3000 photo and a 1920x1080 target: wRatio is about 2.08 and hRatio
        // about 2.78, so the vertical branch runs. It cuts (3000 - 1080 * 2.08) / 2 = 375 rows
        // from top and bottom, leaving a 4000x2250 region with the same 16:9 shape. Equal ratios
        // keep the whole photo.
        if (wRatio > hRatio) {
            /* Preserve the vertical extent, and cut off horizontally */
            int cutPixels = (int) ((photoWidth - targetWidth * hRatio) / 2);
            left = cutPixels;
            right = photoWidth - cutPixels;

        } else if (wRatio < hRatio) {
            /* Preserve the horizontal extent, and cut off vertically */
            int cutPixels = (int) ((photoHeight - targetHeight * wRatio) / 2);
            top = cutPixels;
            bottom = photoHeight - cutPixels;
        }
        /* Set the output Rect to be displayed */
        Rect outRect = new Rect(left, top, right, bottom);
        /* Calculate inSampleSize */
        float samples = Math.min(wRatio, hRatio);
        // Finds the largest power of two strictly below the smaller ratio, so the decoded region
        // is never smaller than the target in the preserved dimension; with the ratio 2.08 above
        // it stops at 2.
        while ((inSampleSize << 1) < samples) {
            inSampleSize = inSampleSize << 1;
        }

        /* Double the sample size for large photos */
        if (Math.min(photoWidth, photoHeight) > 1024) {
            inSampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        BitmapRegionDecoder decoder;
        try {
            decoder = BitmapRegionDecoder.newInstance(fd, false);
            bitmap = decoder.decodeRegion(outRect, options);
            decoder.recycle();
        } catch (IOException e) {
            try {
                randomAccessFile.close();
            } catch (IOException ex) {
                // Nothing more to do when closing fails.
            }
            return bitmap;
        }
        // The file stays open until here because the region decoder reads through its descriptor.
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException ex) {
                return bitmap;
            }
        }
        return bitmap;
    }

    /**
     * Rotate bitmap by specific rotate degree.
     * @param bitmap The resource bitmap waiting for rotate.
     * @param rotateDegree target rotate degree.
     * @return rotated bitmap.
     */
    public static Bitmap rotate(Bitmap bitmap, int rotateDegree) {
        // A zero angle, a null input or an OutOfMemoryError all return the input bitmap itself, so
        // callers cannot tell from the returned reference alone whether rotation happened.
        if (rotateDegree != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            // createBitmap sizes the result to the rotated bounds, so 90 or 270 degrees swap width
            // and height; the final true enables filtering while transforming.
            matrix.setRotate(rotateDegree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            try {
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return bitmap;
    }
}
