package com.pelnenix.bearing.client.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Image file helpers.
 */
public class BitmapTransformer {

    /**
     * The file path of an image picked from the gallery: the path of a file URI, the file the media store
     * names for a content URI, else the URI itself as text.
     */
    public static String getPathForGalleryImage(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Content URIs are looked up through the media store's DATA column; no row or a null value
        // falls through.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // Not a file path; the caller gets the URI text, e.g. a content URI.
        return uri.toString();
    }
}
