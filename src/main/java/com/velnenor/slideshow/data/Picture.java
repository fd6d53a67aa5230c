/*
 * Holds a picture's display name and content Uri, and two Pictures count as the same picture
 * whenever their Uris match.
 */
package com.velnenor.slideshow.data;

import android.net.Uri;

/**
 * To Store the User selected picture name and uri.
 */
public class Picture {

    private String mName;

    private Uri mUri;

    public Picture() {

    }

    public Picture(String name, Uri uri) {
        this.mName = name;
        this.mUri = uri;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        this.mUri = uri;
    }

    // Equality is by uri only, so the hash must be too.
    @Override
    public int hashCode() {
        return mUri == null ? 0 : mUri.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        // The name is ignored: two Pictures are equal when both Uris are null or the Uris are
        // equal. A hash set therefore keeps only one of two Pictures that share a Uri but have
        // different names.
        boolean ret = false;
        if (object instanceof Picture) {
            Picture picture = (Picture) object;
            Uri uri = picture.getUri();
            if ((mUri == null && uri == null)
                    || (mUri != null && mUri.equals(uri))) {
                ret = true;
            }
        }
        return ret;
    }
}
