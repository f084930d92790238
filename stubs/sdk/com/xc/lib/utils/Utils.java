// Stand-in for the com.xc.lib utility library: the file path behind a picked picture's Uri.
package com.xc.lib.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class Utils {

    /** A file Uri's path, or the media store's file of a content Uri; null when none is known. */
    public static String uriToDir(Uri uri, Context context) {
        if (uri == null)
            return null;
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (c != null && c.moveToFirst())
                return c.getString(0);
        } catch (RuntimeException e) {
            Log.w("Utils", "uriToDir " + uri, e);
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }
}
