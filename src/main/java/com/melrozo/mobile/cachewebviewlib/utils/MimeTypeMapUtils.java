/*
 * Derives a lowercase file extension from the last path segment of a URL and maps it to a MIME
 * type through Android's MimeTypeMap.
 */
package com.melrozo.mobile.cachewebviewlib.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class MimeTypeMapUtils {

    public static String getFileExtensionFromUrl(String url) {
        String lower = url.toLowerCase();
        String extension = "";

        if (!TextUtils.isEmpty(lower)) {
            int fragment = lower.lastIndexOf('#');
            if (fragment > 0) {
                lower = lower.substring(0, fragment);
            }

            int query = lower.lastIndexOf('?');
            if (query > 0) {
                lower = lower.substring(0, query);
            }

            int filenamePos = lower.lastIndexOf('/');
            String filename = 0 <= filenamePos ? lower.substring(filenamePos + 1) : lower;

            // A path ending in / or a last segment without a dot yields the empty extension.
            if (!filename.isEmpty()) {
                int dotPos = filename.lastIndexOf('.');
                if (0 <= dotPos) {
                    extension = filename.substring(dotPos + 1);
                }
            }
        }
        return extension;
    }

    public static String getMimeTypeFromExtension(String extension) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // MimeTypeMap returns null for an extension it has no type for.
        return mimeTypeMap.getMimeTypeFromExtension(extension);
    }

    public static String getMimeTypeFromUrl(String url) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.getMimeTypeFromExtension(getFileExtensionFromUrl(url));
    }
}
