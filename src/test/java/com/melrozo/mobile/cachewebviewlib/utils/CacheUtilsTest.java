/*
 * Robolectric tests for the WebView cache helpers: reading OkHttp cache files from disk by URL,
 * both plain and gzip, URL extension and MIME rules, upper-case MD5, and clearing a cache folder
 * with or without removing it.
 */
package com.melrozo.mobile.cachewebviewlib.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cachedBodyIsReadPlainOrUnzipped() throws Exception {
        File dir = tmp.getRoot();
        String js = "https://game.test/a.js", css = "https://game.test/b.css";
        // Nothing is cached yet, so the lookup gives null.
        assertNull(OKHttpFile.getCacheFile(dir, js));
        // OkHttp names an entry by the lower-case MD5 of its URL: .0 metadata, .1 body.
        String jsKey = MD5Utils.getMD5(js, false), cssKey = MD5Utils.getMD5(css, false);
        // The js metadata names no encoding, so its body comes back as stored.
        write(new File(dir, jsKey + ".0"), "GET\nContent-Type: text/javascript\n".getBytes(UTF_8));
        write(new File(dir, jsKey + ".1"), "var a;".getBytes(UTF_8));
        // The css metadata says gzip, so getCacheFile must unzip the body to the original text.
        write(new File(dir, cssKey + ".0"), "Content-Encoding: gzip\n".getBytes(UTF_8));
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write("body{}".getBytes(UTF_8));
        }
        write(new File(dir, cssKey + ".1"), gz.toByteArray());
        assertEquals("var a;", read(OKHttpFile.getCacheFile(dir, js)));
        assertEquals("body{}", read(OKHttpFile.getCacheFile(dir, css)));
    }

    @Test
    public void urlAndFolderRules() throws Exception {
        // The extension is lower-cased and the query and fragment are ignored; a path ending in a
        // slash has no extension.
        assertEquals("js", MimeTypeMapUtils.getFileExtensionFromUrl("https://game.test/x/App.JS?v=1#top"));
        assertEquals("", MimeTypeMapUtils.getFileExtensionFromUrl("https://game.test/x/"));
        assertEquals("image/png", MimeTypeMapUtils.getMimeTypeFromUrl("https://game.test/logo.png"));
        // The one-argument form gives upper-case hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Utils.getMD5("abc"));
        File sub = tmp.newFolder("cache", "sub");
        write(new File(sub, "f"), new byte[1]);
        // false deletes files but keeps folders, so sub survives empty; true also removes the
        // folder that was passed in.
        FileUtil.deleteDirs(sub.getParent(), false);
        assertEquals(0, sub.list().length);
        FileUtil.deleteDirs(sub.getParent(), true);
        assertFalse(sub.getParentFile().exists());
    }

    private static void write(File file, byte[] bytes) throws Exception {
        Files.write(file.toPath(), bytes);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtil.copy(in, out);
        return new String(out.toByteArray(), UTF_8);
    }
}
