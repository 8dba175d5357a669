/*
 * Checks XxMobileSecurePayHelper's two jobs. isMobile_spExist reports whether a given package is
 * installed, checked before and after the shadow package manager installs it.
 * retrieveApkFromAssets copies an asset to a path and returns whether it succeeded.
 */
package com.zennolio.alipay;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class XxMobileSecurePayHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void findsInstalledAlipayAndCopiesAssets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XxMobileSecurePayHelper helper = new XxMobileSecurePayHelper(app);
        assertFalse(helper.isMobile_spExist());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.alipay.android.app";
        shadowOf(app.getPackageManager()).installPackage(alipay);
        assertTrue(helper.isMobile_spExist());

        File copy = new File(tmp.getRoot(), "copy.ini");
        assertTrue(helper.retrieveApkFromAssets(app, "xinxinGameCid.ini", copy.getPath()));
        // The copy must hold exactly the asset's content, 20001.
        assertEquals("20001", new String(Files.readAllBytes(copy.toPath()), UTF_8));
        // A missing asset yields false rather than an exception.
        assertFalse(helper.retrieveApkFromAssets(app, "missing.apk", copy.getPath()));
    }
}
