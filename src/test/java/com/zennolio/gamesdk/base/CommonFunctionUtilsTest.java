/*
 * Checks where CommonFunctionUtils finds agent, site, cid and corps ids: the APK's zip comment,
 * the test assets listed below, or files on external storage. Resolved agent and site ids are
 * cached in static fields. clearCachedIds resets those four fields by reflection before each test,
 * and cache can also seed a value to steer a later call. isEmulator is checked against the device
 * id set on the telephony shadow.
 */
package com.zennolio.gamesdk.base;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Test assets: xinxinGameConfig.ini 100083, xinxinGamePlace.ini 8801, xinxinGameCid.ini 20001, xinxinGameCorps.ini 10002.
@RunWith(RobolectricTestRunner.class)
public class CommonFunctionUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void clearCachedIds() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without this, an id resolved in one test would come back unchanged in the next.
        for (String name : new String[]{"ASSETS_AGENT_ID", "ASSETS_SITE_ID", "AGENT_ID", "SITE_ID"}) {
            cache(name, null);
        }
    }

    @Test
    public void idsComeFromApkChannel() throws Exception {
        File apk = tmp.newFile("game.apk");
        // One entry and the comment "1234,56". The comment splits on the comma into agent id 1234
        // and site id 56.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.setComment("1234,56");
        }
        // Pointing sourceDir at this zip makes it the APK the helper reads.
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("1234", CommonFunctionUtils.getAgentId(app));
        assertEquals("56", CommonFunctionUtils.getSiteId(app));
    }

    @Test
    public void idsComeFromAssetsWithoutChannel() {
        // With no channel comment in the APK, the asset files supply the ids.
        assertEquals("100083", CommonFunctionUtils.getAgentId(app));
        assertEquals("8801", CommonFunctionUtils.getSiteId(app));
    }

    @Test
    public void oldTargetsKeepAgentIdInExternalFile() throws Exception {
        // Target 28 plus write permission put the helper on the external-file path.
        app.getApplicationInfo().targetSdkVersion = 28;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File saved = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/xinxinGameConfig.ini");
        saved.getParentFile().mkdirs();
        // The file holds "20 01" and the id comes back as "2001", so the space is dropped when the
        // file is read.
        Files.write(saved.toPath(), "20 01".getBytes(UTF_8));
        // Assets 100000, 100083 or 999999: the external file's id wins.
        assertEquals("2001", CommonFunctionUtils.getAgentId(app));
        // Any other assets id wins and is written back.
        cache("AGENT_ID", null);
        // Clearing AGENT_ID and seeding the assets cache with 3003 forces a fresh resolution
        // without changing the asset files.
        cache("ASSETS_AGENT_ID", "3003");
        assertEquals("3003", CommonFunctionUtils.getAgentId(app));
        assertEquals("3003", new String(Files.readAllBytes(saved.toPath()), UTF_8));
    }

    @Test
    public void cidFromAssetsWinsCorpsIdDefersToExternalFile() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Reading the cid also writes it to xinxinGameCid.ini at the external storage root.
        assertEquals("20001", CommonFunctionUtils.getCid(app));
        assertEquals("20001", new String(Files.readAllBytes(new File(root, "xinxinGameCid.ini").toPath()), UTF_8));
        // No corps file exists yet, so the corps id is empty, not the assets' 10002.
        assertEquals("", CommonFunctionUtils.getCorpsId(app));
        Files.write(new File(root, "xinxinGameCorps.ini").toPath(), "30003".getBytes(UTF_8));
        assertEquals("30003", CommonFunctionUtils.getCorpsId(app));
    }

    @Test
    public void emulatorIsTheIdOfFifteenZerosNotAWithheldOne() {
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        // No phone-state permission: the id is withheld (SecurityException).
        phone.setReadPhoneStatePermission(false);
        assertFalse(CommonFunctionUtils.isEmulator(app));
        // Android 10 on withholds it too (null).
        phone.setReadPhoneStatePermission(true);
        assertFalse(CommonFunctionUtils.isEmulator(app));
        // Only a device id of fifteen zeros counts as an emulator; the two withheld cases above
        // both return false.
        phone.setDeviceId("000000000000000");
        assertTrue(CommonFunctionUtils.isEmulator(app));
    }

    private static void cache(String name, String value) throws Exception {
        // Static fields, so the owner is null. setAccessible is needed because the fields are not
        // public.
        Field field = CommonFunctionUtils.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
