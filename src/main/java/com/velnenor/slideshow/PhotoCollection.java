/*
 * Chooses slideshow photos either from content URIs the user saved in default shared preferences
 * or, when none are saved, from every image in the external MediaStore. loadPhotos refreshes the
 * saved list and notifies the listener only when that list is non-empty. getNextPhoto then returns
 * a random PhotoInfo holding a file path and orientation, and never repeats the previous index
 * when more than one candidate exists. Each lookup is a content resolver query whose cursor is
 * closed before returning.
 */
package com.velnenor.slideshow;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Random;
import java.util.Set;

/**
 * Store data for slide show images.
 */
public class PhotoCollection {
    /**
     * Shared by all instances.
     */
    private static final Random sRandom = new Random();
    private final ArrayList<String> mPhotosPaths = new ArrayList<String>();

    private Context mContext;
    private PhotoLoadListener mPhotoLoadedListener;
    /**
     * -1 means there is no previous pick; the field is shared by both selection modes, and
     * clearHistory restores it.
     */
    private int mLastPicIndex = -1;
    /**
     * Starts true, so getNextPhoto reads from MediaStore until loadPhotos finds saved paths.
     */
    private boolean mNoPhotoSelected = true;

    /**
     * Constructor of PhotoCollection.
     * @param context context for navigate system service.
     */
    public PhotoCollection(Context context, PhotoLoadListener photoLoadedListener) {
        mContext = context;
        mPhotoLoadedListener = photoLoadedListener;
    }

    /**
     * Read the path list of slide show photo from user preference.
     */
    public void loadPhotos() {
        // Cleared first, so removing all saved paths leaves an empty list rather than stale
        // entries.
        mPhotosPaths.clear();
        // Get user select photo paths
        Set<String> photos = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getStringSet(Configuration.SHARED_PREFS_PHOTOS_KEY, null);
        if (photos == null || photos.size() == 0) {
            mNoPhotoSelected = true;
        } else {
            mNoPhotoSelected = false;
            // List order follows the set's iteration order, so an index in mLastPicIndex need not
            // point at the same path after a reload.
            mPhotosPaths.addAll(photos);
            if (mPhotoLoadedListener != null) {
                mPhotoLoadedListener.onLoadFinished();
            }

        }
    }
    /**
     * Get number of selected photos.
     * @return the size of selected photos.
     */
    public int size() {
        return mPhotosPaths.size();
    }
    /**
     * Get next photo information.
     * @return next photo information. If no photo selected, take a photo by random.
     */
    public PhotoInfo getNextPhoto() {
        PhotoInfo photoInfo = null;

        if (mNoPhotoSelected) {
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION },
                        null, null,
                        MediaStore.Images.Media.DATE_TAKEN + " desc");
                // Returns null when the cursor is null or the store has no images.
                if (cursor != null && cursor.getCount() > 0) {
                    int count = cursor.getCount();
                    // With a single image, the redraw loop below could never end if that index was
                    // the last pick, so the row is read directly and mLastPicIndex is left
                    // unchanged.
                    if (count == 1) {
                        cursor.moveToFirst();

                        photoInfo = getPhotoInfo(cursor);
                    } else {
                        int index;
                        // Redraws until the index differs from the last one, which always ends
                        // when there are two or more rows; with 2 images and a last pick of 0 it
                        // always lands on 1.
                        do {
                            index = sRandom.nextInt(count);
                        } while (index == mLastPicIndex);
                        // The index is a position in newest-first order, so the same index can
                        // name a different image once new photos are added.
                        cursor.moveToPosition(index);
                        mLastPicIndex = index;

                        photoInfo = getPhotoInfo(cursor);
                    }
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } else {
            int count = mPhotosPaths.size();
            int index = 0;
            switch (count) {
                case 0:
                    break;
                case 1:
                    // A saved string is parsed as a content URI and resolved to a file path and
                    // orientation through a separate query.
                    photoInfo = getPhotoInfo(mPhotosPaths.get(0));
                    break;
                default:
                    do {
                        index = sRandom.nextInt(count);
                    } while (index == mLastPicIndex);
                    mLastPicIndex = index;
                    photoInfo = getPhotoInfo(mPhotosPaths.get(index));
                    break;
            }
        }
        return photoInfo;
    }

    /**
     * Returns null when the URI matches no row, so an image removed from the store gives a null
     * PhotoInfo.
     */
    private PhotoInfo getPhotoInfo(String uri) {
        PhotoInfo info = null;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    Uri.parse(uri),
                    new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION },
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {

                info = getPhotoInfo(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * The caller must already have moved the cursor onto a row; both columns are looked up by name
     * in the projection the callers request.
     */
    private PhotoInfo getPhotoInfo(Cursor cursor) {
        PhotoInfo photoInfo = new PhotoInfo();

        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        photoInfo.setFilePath(cursor.getString(index));

        index = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        // ORIENTATION holds the stored rotation in degrees.
        photoInfo.setRotateDegree(cursor.getInt(index));

        return photoInfo;
    }

    public void clearHistory() {
        // Lets the next pick choose any index, including the one shown last.
        mLastPicIndex = -1;
    }

    public static class PhotoInfo {
        private String mFilePath;
        private int mRotateDegree;
        public void setFilePath(String path) {
            mFilePath = path;
        }
        public void setRotateDegree(int rotate) {
            mRotateDegree = rotate;
        }
        public String getFilePath() {
            return mFilePath;
        }
        public int getRotateDegree() {
            return mRotateDegree;
        }

        @Override
        public int hashCode() {
            // Equal PhotoInfos have equal path hashes (0 for a null path) and equal degrees, so
            // this sum agrees with equals.
            return (mFilePath == null ? 0 : mFilePath.hashCode()) + mRotateDegree;
        }
        @Override
        public boolean equals(Object object) {
            if (object == null || !(object instanceof PhotoInfo)) {
                return false;
            }
            PhotoInfo info = (PhotoInfo)object;
            // Paths match when both are the same reference, including both null, or are equal
            // strings.
            return mRotateDegree == info.getRotateDegree()
                    && (mFilePath == info.getFilePath()
                    || ((mFilePath != null) && mFilePath.equals(info.getFilePath()))) ;
        }
    }
    /**
     * Notify photo path list is loaded.
     */
    public interface PhotoLoadListener {
        /**
         * Called after photo paths are loaded.
         */
        public void onLoadFinished();
    }
}
