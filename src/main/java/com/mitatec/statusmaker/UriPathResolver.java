/*
 * Turns a picked image URI into a filesystem path, taking it directly from a file URI or querying
 * the content resolver for a content URI.
 */
package com.mitatec.statusmaker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriPathResolver {
    /**
     * The file path of a picked image: a file URI's own path, or the media DATA column of a
     * content URI. Null when the content URI has no row.
     */
    public static String getPath(Context context, Uri uri) {
        // Comparing from the constant side means a URI with no scheme falls through to the query
        // instead of throwing.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] proj = { MediaStore.Images.Media.DATA };
        // try-with-resources closes the cursor, and a null cursor is never closed; a null cursor
        // or an empty one both give a null result.
        try (Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
