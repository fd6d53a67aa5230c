/*
 * Stand-in for the phone's media store, which Robolectric lacks: a ContentProvider for
 * MediaStore.AUTHORITY that answers from real image files. An image joins it through insert on
 * the images collection, with its file under _data and, where given, its orientation, date taken
 * and display name. It answers the whole collection (newest date taken first when a sort order is
 * asked for) and one image by its .../images/media/ID URI, with the columns asked for, and opens
 * an image's file, which is how the phone's thumbnails are read.
 */
package com.velnenor.slideshow.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private final List<ContentValues> mImages = new ArrayList<ContentValues>();

    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (!IMAGES.equals(uri)) {
            throw new IllegalArgumentException("Not the images collection: " + uri);
        }
        File file = new File(values.getAsString(MediaStore.Images.Media.DATA));
        ContentValues image = new ContentValues(values);
        image.put(MediaStore.Images.Media._ID, mNextId++);
        if (!image.containsKey(MediaStore.Images.Media.ORIENTATION)) {
            image.put(MediaStore.Images.Media.ORIENTATION, 0);
        }
        if (!image.containsKey(MediaStore.Images.Media.DATE_TAKEN)) {
            image.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        }
        if (!image.containsKey(MediaStore.Images.Media.DISPLAY_NAME)) {
            image.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        }
        mImages.add(image);
        return ContentUris.withAppendedId(IMAGES, image.getAsLong(MediaStore.Images.Media._ID));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        if (IMAGES.equals(uri)) {
            rows.addAll(mImages);
            if (sortOrder != null) {
                rows.sort(Comparator.comparing((ContentValues row) ->
                        row.getAsLong(MediaStore.Images.Media.DATE_TAKEN)).reversed());
            }
        } else {
            ContentValues image = find(uri);
            if (image != null) {
                rows.add(image);
            }
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues image = find(uri);
        return image == null ? null
                : URLConnection.guessContentTypeFromName(image.getAsString(MediaStore.Images.Media.DATA));
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        ContentValues image = find(uri);
        if (image == null) {
            throw new FileNotFoundException("No image " + uri);
        }
        return ParcelFileDescriptor.open(new File(image.getAsString(MediaStore.Images.Media.DATA)),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not used by the app");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not used by the app");
    }

    /** The image that an .../images/media/ID URI names, or null. */
    private ContentValues find(Uri uri) {
        String text = uri.toString();
        int slash = text.lastIndexOf('/');
        if (!IMAGES.toString().equals(text.substring(0, Math.max(slash, 0)))) {
            return null;
        }
        long id;
        try {
            id = Long.parseLong(text.substring(slash + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        for (ContentValues image : mImages) {
            if (image.getAsLong(MediaStore.Images.Media._ID) == id) {
                return image;
            }
        }
        return null;
    }
}
