// Replacement for the maker's common library (not served by any registry): turns a document Uri
// into a local file path.
package com.lanmetro.common.library.sdcard;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class QCL_SAFFunc {

    /**
     * A file: Uri gives its path. A content: Uri is copied into the cache directory under its
     * display name when copyToCache is true, and its path returned; "" when that is not possible.
     */
    public static String getAbsolutePath(Context context, Uri uri, boolean copyToCache) {
        if (context == null || uri == null) {
            return "";
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            name = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.isEmpty()) {
            return "";
        }
        name = new File(name).getName();
        File target = new File(context.getCacheDir(), name);
        if (!copyToCache) {
            return target.exists() ? target.getAbsolutePath() : "";
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return "";
            }
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }
}
