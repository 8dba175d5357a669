/*
 * Reads a cached response body straight from a cache directory that holds, for each URL, a
 * metadata file and a body file sharing one hashed name. The two are told apart by the suffixes
 * below. The metadata decides whether the returned stream decompresses the body.
 */
package com.melrozo.mobile.cachewebviewlib.utils;

import android.text.TextUtils;

import okio.ByteString;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;

public class OKHttpFile {
    private final static int ENTRY_METADATA = 0;

    private final static int ENTRY_BODY = 1;

    // Opens a cached body (<md5>.1), unzipping it when its metadata (<md5>.0) names gzip encoding.
    public static InputStream getCacheFile(File cacheDir, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Lowercase hex of the MD5 of the URL's UTF-8 bytes.
        String key = ByteString.encodeUtf8(url).md5().hex();
        boolean isGzip = false;
        File metaDataFile = new File(cacheDir.getAbsolutePath(), key + "." + ENTRY_METADATA);
        File contentFile = new File(cacheDir.getAbsolutePath(), key + "." + ENTRY_BODY);
        // Both files must exist; otherwise, after any read failure, or for an empty URL, null is
        // returned.
        if (metaDataFile.exists() && contentFile.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(metaDataFile), 1024);
                String tmp;
                while ((tmp = br.readLine()) != null) {
                    // A match needs both words on the same metadata line.
                    if (tmp.contains("Content-Encoding") && tmp.contains("gzip")) {
                        isGzip = true;
                        break;
                    }
                }
                br.close();
                InputStream inputStream = new FileInputStream(contentFile);
                if (!isGzip) {
                    return inputStream;
                } else {
                    // The plain stream is closed and the body reopened through a gzip source; the
                    // caller must close whichever stream it gets.
                    inputStream.close();
                    Source source = Okio.source(contentFile);
                    GzipSource gzipSource = new GzipSource(source);
                    return Okio.buffer(gzipSource).inputStream();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
}
