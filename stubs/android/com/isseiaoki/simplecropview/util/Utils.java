// Stand-in for simplecropview's util.Utils (the library isn't served).
package com.isseiaoki.simplecropview.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image file helpers.
 */
public class Utils {

    private static final String TAG = "SimpleCropView";

    /**
     * The file behind a file: URI, or a copy in the cache folder of a content: URI's data;
     * null for other URIs or when the data can't be read.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;

        String name = uri.getLastPathSegment();
        File file = new File(context.getCacheDir(),
                "cropped_" + System.currentTimeMillis() + "_" + (name == null ? "image" : new File(name).getName()));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return file;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Can't copy " + uri, e);
            return null;
        }
    }
}
