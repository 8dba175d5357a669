/*
 * Copies a stream into another and clears directory trees; neither method keeps any state.
 */
package com.melrozo.mobile.cachewebviewlib.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Both streams are closed once the copy ends or fails, so the caller hands over ownership of both.
 */
public class FileUtil {
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[512];
        int len;
        try {
            // Only len bytes are written because the last read can fill just part of the buffer;
            // -1 ends the loop.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static void deleteDirs(String path, boolean isDeleteFolder) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File f = new File(path);
        if (!f.exists()) {
            return;
        }
        // Files go first at each level; with isDeleteFolder false, every subfolder and the top
        // folder stay, emptied of files.
        for (File item : f.listFiles()) {
            if (item.isDirectory()) {
                deleteDirs(item.getAbsolutePath(), isDeleteFolder);
            } else {
                item.delete();
            }
        }
        if (isDeleteFolder) {
            f.delete();
        }
    }
}
