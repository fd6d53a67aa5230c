/*
 * Keeps the pictures picked for the slide show and shows each one as a row with a thumbnail, a
 * name and a delete button. The list is loaded from and saved to the default shared preferences as
 * a set of URI strings under "photos_key", so order is not kept and duplicates collapse. A row
 * takes its thumbnail from a 1 MB LRU cache. On a miss, a background task queries MediaStore for
 * the name and orientation, fetches a micro thumbnail, rotates it and caches it. Pictures whose
 * URI is not a MediaStore image, or whose row no longer exists, are dropped once their task
 * finishes.
 */
package com.velnenor.slideshow.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.slideshow.BitmapManager;
import com.velnenor.slideshow.Configuration;
import com.velnenor.slideshow.R;
import com.velnenor.slideshow.data.Picture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * All selected pictures adapter
 */
public class SelectedPictureAdapter extends BaseAdapter {

    private static final String TAG = "SelectedPictureAdapter";

    // All selected pictures information.
    private ArrayList<Picture> mSelectedPictures = new ArrayList<Picture>();
    private final LayoutInflater mLayoutInflater;
    private Context mContext;
    private SharedPreferences mSharedPreferences;

    /**
     * Only URIs under the media authority's external/images/media path that end in a number match;
     * anything else is treated by the worker task as an invalid picture.
     */
    private final UriMatcher mMatcher;
    private static final int MATCH_IMAGE_ID = 1;
    /**
     * The budget is in bytes, because sizeOf reports each bitmap's byte count: a 96x96 ARGB_8888
     * bitmap costs 96*96*4 = 36,864 bytes, so about 28 of them fit.
     */
    private static final int CACHE_SIZE = 1024 * 1024;// 1MB
    private LruCache<Uri, Bitmap> mBitmapCache;

    /**
     * SelectedPictureAdapter Constructor.
     * 
     * @param context Context
     */
    public SelectedPictureAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Ensure that the URI matches the one passed in
        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mMatcher.addURI(
                MediaStore.AUTHORITY, "external/images/media/#", MATCH_IMAGE_ID);

        mBitmapCache = new LruCache<Uri, Bitmap>(CACHE_SIZE) {
            @Override
            protected int sizeOf(Uri uri, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * The first bitmap cached for a URI stays; a later one for the same key is ignored rather than
     * replacing it.
     */
    private void addBitmapToCache(Uri key, Bitmap bitmap) {
        if (getBitmapFromCache(key) == null) {
            mBitmapCache.put(key, bitmap);
        }
    }

    private Bitmap getBitmapFromCache(Uri key) {
        return mBitmapCache.get(key);
    }

    @Override
    public int getCount() {
        return mSelectedPictures.size();
    }

    @Override
    public Object getItem(int position) {
        return mSelectedPictures.get(position);
    }

    /**
     * Add a new selected picture.
     * 
     * @param info Picture
     */
    public void addItem(Picture info) {
        // Duplicates are detected with contains, which uses Picture's equals. No notification is
        // sent, so callers must call notifyDataSetChanged themselves, as load does once after its
        // loop.
        if (!mSelectedPictures.contains(info)) {
            mSelectedPictures.add(info);
        }
    }

    /**
     * Remove all pictures.
     */
    public void removeAll() {
        mSelectedPictures.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated with no parent, while a recycled row is reused as it is.
            convertView = mLayoutInflater.inflate(R.layout.selected_pictures_item, null);
        }
        // The holder is stored as the view's tag, so the child lookups and the delete listener are
        // set up once per row view, not on every bind.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            ImageView thumbImage = convertView.findViewById(R.id.selected_picture_thumb);
            TextView txtPicName = convertView.findViewById(R.id.selected_picture_name);
            ImageButton btnDelete = convertView.findViewById(R.id.btn_delete);
            holder = new ViewHolder(thumbImage, txtPicName, btnDelete);
            convertView.setTag(holder);
            // One listener serves every position this row view is later bound to: it reads the
            // current position from the button's tag, which updateDeleteButton rewrites on each
            // bind.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: a row bound at position 2 holds the Integer tag 2, whose toString
                    // parses back to 2. Removing that item shifts later items down by one, and
                    // notifyDataSetChanged rebinds them with new tags.
                    int position = Integer.parseInt(v.getTag().toString());
                    mSelectedPictures.remove(position);
                    notifyDataSetChanged();
                }

            });
        }
        // Clearing first stops a recycled row from showing the previous picture's thumbnail and
        // name while the new one loads.
        holder.reset();
        holder.updateDeleteButton(position);

        Picture picInfo = mSelectedPictures.get(position);
        loadBitmap(picInfo, holder);
        return convertView;
    }

    private void loadBitmap(Picture picInfo, ViewHolder holder) {
        // The row's thumbnail view names the picture it is bound to now, so a task that finishes
        // after the row was bound again does not fill it.
        holder.getThumbImage().setTag(picInfo);
        Bitmap bitmap = getBitmapFromCache(picInfo.getUri());
        // A cache hit alone is not enough, because only the worker task sets the name. A picture
        // loaded from preferences therefore still goes through the task, which skips the thumbnail
        // fetch when the cache already holds its bitmap.
        if (bitmap != null && !TextUtils.isEmpty(picInfo.getName())) {
            holder.update(bitmap, picInfo.getName());
        } else {
            // On a miss, the task fills this row's thumbnail and name views when it finishes.
            BitmapWorkerTask task = new BitmapWorkerTask(holder.getThumbImage(),
                    holder.getTxtPicName());
            task.execute(picInfo);
        }
    }

    /**
     * Load selected pictures.
     */
    public void load() {
        // Null means nothing has been saved yet. Each stored string becomes a Picture with only
        // its URI set; its name is filled in later by the worker task.
        Set<String> uriSet = mSharedPreferences.getStringSet(
                Configuration.SHARED_PREFS_PHOTOS_KEY, null);
        if (uriSet != null && !uriSet.isEmpty()) {
            Iterator<String> iterator = uriSet.iterator();
            Picture picInfo;
            while (iterator.hasNext()) {
                String uri = iterator.next();
                picInfo = new Picture();
                picInfo.setUri(Uri.parse(uri));
                addItem(picInfo);
            }
            // A single notification is sent after the loop, because addItem does not notify.
            notifyDataSetChanged();
        }
    }

    /**
     * Save all selected pictures in preference.
     */
    public void save() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // A new set is built on every save, and commit writes it synchronously, replacing the
        // whole stored set, so removed pictures disappear from preferences too.
        HashSet<String> uriSet = new HashSet<String>();
        for (Picture picInfo : mSelectedPictures) {
            uriSet.add(picInfo.getUri().toString());
        }
        editor.putStringSet(Configuration.SHARED_PREFS_PHOTOS_KEY, uriSet);
        editor.commit();
    }

    /**
     * When Activity be finished, release all resource.
     */
    public void onDestroy() {
        // Eviction drops the cache's references to every thumbnail, and the context is cleared, so
        // no row binding may run after this call; a worker task still queued uses the resolver it
        // took when it was created.
        mBitmapCache.evictAll();
        mContext = null;
    }

    private static class ViewHolder {
        private ImageView mThumbImage;
        private TextView mPictureNameView;
        private ImageButton mBtnDelete;

        ViewHolder(ImageView thumbImage, TextView txtPicName, ImageButton btnDelete) {
            mThumbImage = thumbImage;
            mPictureNameView = txtPicName;
            mBtnDelete = btnDelete;
        }

        public ImageView getThumbImage() {
            return mThumbImage;
        }

        public TextView getTxtPicName() {
            return mPictureNameView;
        }

        public void update(Bitmap thumb, CharSequence name) {
            mThumbImage.setImageBitmap(thumb);
            mPictureNameView.setText(name);
        }

        private void updateDeleteButton(int position) {
            // The position is boxed into an Integer tag, which the delete listener parses back.
            mBtnDelete.setTag(position);
        }

        public void reset() {
            mThumbImage.setImageBitmap(null);
            mPictureNameView.setText(null);
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Picture, Void, Bitmap> {
        private static final int DEFAULT_DEGREES = 0; // the default degrees rotate for bitmap
        private ImageView mImageView;
        private TextView mPicNameView;
        private boolean mIsInvalidPicture = false;
        private Picture mPicInfo;
        private final ContentResolver mResolver = mContext.getContentResolver();

        public BitmapWorkerTask(ImageView imageView, TextView txtPicName) {
            mImageView = imageView;
            mPicNameView = txtPicName;
        }

        @Override
        protected Bitmap doInBackground(Picture... params) {
            Bitmap bitmap = null;
            // Only the first argument is used; the picture is kept so onPostExecute can read its
            // name or remove it.
            mPicInfo = params[0];
            Uri pictureUri = mPicInfo.getUri();
            // A URI that does not match, such as a file URI, skips every query and marks the
            // picture invalid.
            boolean isValidImageUri = mMatcher.match(pictureUri) == MATCH_IMAGE_ID;
            if (isValidImageUri) {
                int degrees = DEFAULT_DEGREES;
                // The query runs while the name is unknown or the thumbnail is not cached, so a
                // thumbnail fetched again gets its rotation too.
                if (TextUtils.isEmpty(mPicInfo.getName()) || getBitmapFromCache(pictureUri) == null) {
                    Cursor cursor = null;
                    // query image data from MediaStore
                    try {
                        cursor = MediaStore.Images.Media.query(mResolver,
                                pictureUri, new String[] {
                                        MediaStore.Images.Media.DISPLAY_NAME,
                                        MediaStore.Images.ImageColumns.ORIENTATION
                                });
                        // No cursor or no row means the image is gone from MediaStore, so the
                        // picture is flagged for removal and no bitmap is returned.
                        if (cursor == null || !cursor.moveToFirst()) {
                            mIsInvalidPicture = true;
                            return bitmap;
                        }
                        String displayName = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        mPicInfo.setName(displayName);
                        degrees = cursor.getInt(cursor.getColumnIndex
                                (MediaStore.Images.ImageColumns.ORIENTATION));
                    } catch (SQLiteException ex) {
                        // After a query error the picture keeps no name and rotation 0, and
                        // loading goes on to the thumbnail.
                        Log.e(TAG, ex.getMessage());
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // The cache is checked again on the worker thread, because another task may have
                // cached this URI since the row was bound.
                bitmap = getBitmapFromCache(mPicInfo.getUri());
                if (bitmap == null) {
                    int id = Integer.MIN_VALUE;
                    try {
                        // The id is the last path segment, for example 42 for .../images/media/42;
                        // MIN_VALUE marks a failed parse and skips the thumbnail.
                        id = Integer.valueOf(pictureUri.getLastPathSegment());
                    } catch (NumberFormatException ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                    if (id != Integer.MIN_VALUE) {
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                        mResolver, id, MediaStore.Images.Thumbnails.MICRO_KIND,
                        null);
                        // get proper thumbnail rotation.
                        Bitmap rotatedBitmap = BitmapManager.rotate(bitmap, degrees);

                        // When rotate returns a different object, the source is recycled to free
                        // its pixels and replaced by the rotated copy.
                        if (rotatedBitmap != bitmap) {
                            bitmap.recycle();
                            bitmap = rotatedBitmap;
                        }
                        // A null thumbnail is not cached, so a later bind tries to load it again.
                        if (bitmap != null) {
                            addBitmapToCache(pictureUri, bitmap);
                        }
                    }
                }
            } else {
                mIsInvalidPicture = true;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // This runs on the UI thread, and a null result leaves the cleared row blank, as does a
            // row that is now bound to another picture.
            if (result != null && mPicInfo.equals(mImageView.getTag())) {
                mImageView.setImageBitmap(result);
                mPicNameView.setText(mPicInfo.getName());
            }
            if (mIsInvalidPicture) {
                // Removal is by object, matching the Picture instance held in the list, and the
                // notification then rebinds the remaining rows.
                mSelectedPictures.remove(mPicInfo);
                notifyDataSetChanged();
            }
        }
    }

}
