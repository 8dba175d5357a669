/*
 * Robolectric tests of the update prompt that init shows when the stub's init answer carries an
 * update. init() sets the stub's update and download types, calls initSDK and waits for the
 * fragment tagged "versionUpdateDialog". The tests then press buttons and follow what starts: a
 * browser, a commonDialog tip, a download service or an installer. They also check whether
 * onInitResult ran. In these tests update type "3" keeps the prompt and holds init, while "2" lets
 * it go on; download type "1" goes to a browser and "2" downloads in the app. The helpers poll up
 * to 10 s, running the main looper each round.
 */
package com.zennolio.gamesdk.versionupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xx.stub.GameServer;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.net.model.ExtensionBean;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.versionupdate.service.XxDownLoadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class VersionUpdateTest {

    private GameServer server;
    private Activity activity;
    /**
     * Each onInitResult code in order; staying empty means init was held back by the prompt.
     */
    private final List<Integer> inits = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new GameServer().start();
        BaseService.BASE_URL = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void browserDownloadOpensAddressAndTip() throws Exception {
        DialogFragment prompt = init("2", "1");
        // With browser download the version note is hidden; in-app download shows it.
        assertEquals(View.GONE, view(prompt, "xinxin_tv_version_note").getVisibility());
        // The optional prompt keeps its layout's 280 dp; its tip takes one or two lines.
        assertEquals(280 * activity.getResources().getDisplayMetrics().density, prompt.getView().getWidth(), 1);
        assertTrue(((TextView) view(prompt, "xinxin_tv_version_upgrade")).getLineCount() <= 2);
        view(prompt, "xinxin_tv_confirm").performClick();
        // awaitStarted takes the next activity recorded on the application's shadow, so each start
        // is read once.
        Intent browser = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(server.url() + "/download/game.apk"), browser.getData());
        // After the browser opens, a tip with no left button replaces the prompt and init reports
        // 1.
        DialogFragment tip = await("commonDialog");
        assertTrue(((TextView) view(tip, "xinxin_tv_message")).getText().toString().contains("下载"));
        assertEquals(View.GONE, view(tip, "xinxin_tv_left").getVisibility());
        assertNull(activity.getFragmentManager().findFragmentByTag("versionUpdateDialog"));
        assertEquals(1, (int) inits.get(0));
    }

    @Test
    public void forcedUpdateStaysAndHoldsInit() throws Exception {
        DialogFragment prompt = init("3", "1");
        // A forced prompt has no close icon or cancel button.
        assertEquals(View.GONE, view(prompt, "xinxin_iv_close_dia").getVisibility());
        assertEquals(View.GONE, view(prompt, "xinxin_tv_cancel").getVisibility());
        view(prompt, "xinxin_tv_confirm").performClick();
        assertEquals(Intent.ACTION_VIEW, awaitStarted().getAction());
        idle();
        // Even after the browser starts and the looper runs, the prompt stays showing and init
        // reports nothing.
        assertTrue(prompt.isAdded() && prompt.getDialog().isShowing());
        assertTrue(inits.isEmpty());
    }

    @Test
    public void inAppDownloadShowsProgressAndInstalls() throws Exception {
        DialogFragment prompt = init("2", "2");
        assertEquals(View.VISIBLE, view(prompt, "xinxin_tv_version_note").getVisibility());
        view(prompt, "xinxin_tv_confirm").performClick();
        // Confirming in-app download shows the progress fragment tagged "downLoadDialog".
        DialogFragment progress = await("downLoadDialog");
        TextView percent = (TextView) view(progress, "xinxin_tv_percent");
        // The service intent carries the download URL under "downloadTaskId"; Robolectric only
        // records startService, so the test runs the service itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(server.url() + "/download/game.apk", service.getStringExtra("downloadTaskId"));
        // startCommand with flags 0 and start id 1 runs the download for that intent.
        Robolectric.buildService(XxDownLoadService.class, service).create().startCommand(0, 1);
        Intent installer = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // From Android 7 the installer reads the package through the FileProvider, with leave to.
        assertEquals("content", installer.getData().getScheme());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the installer's content URI must give back exactly the stub's package bytes.
        assertArrayEquals(GameServer.PACKAGE, activity.getContentResolver().openInputStream(installer.getData()).readAllBytes());
        // Once the installer starts, the progress shows "100%" and its fragment is removed.
        assertEquals("100%", percent.getText().toString());
        assertFalse(progress.isAdded());
    }

    @Test
    public void cancelClosesPromptAndInitGoesOn() throws Exception {
        DialogFragment prompt = init("2", "2");
        // Init waits while the prompt is open; cancel removes it and lets init report 1.
        assertTrue(inits.isEmpty());
        view(prompt, "xinxin_tv_cancel").performClick();
        idle();
        assertFalse(prompt.isAdded());
        assertEquals(1, (int) inits.get(0));
    }

    @Test
    public void failedDownloadStartsNoInstaller() throws Exception {
        // A URL this test expects to fail at the stub, built without any prompt.
        Intent intent = new Intent().putExtra("downloadTaskId", server.url() + "/download/none.apk");
        XxDownLoadService service = Robolectric.buildService(XxDownLoadService.class, intent).create().startCommand(0, 1).get();
        long deadline = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for the service to stop itself; afterwards no activity may have been
        // started.
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Starts init as the game does, against an answer with this update; returns the prompt. */
    private DialogFragment init(String updateType, String downloadType) throws Exception {
        // Sets the update the stub's init answer will carry before init asks for it.
        server.setUpdate(updateType, downloadType);
        XxAPI.getInstance().initSDK(activity, null, new XxSDKCallBack() {
            public void onExitResult(boolean isExit) { }
            public void onExtension(ExtensionBean result) { }
            public void onInitResult(int resultCode) { inits.add(resultCode); }
            public void onLoginResult(XxUser xxUser) { }
            public void onLogoutResult(int resultCode) { }
            public void onPayResult(int resultCode) { }
        });
        return await("versionUpdateDialog");
    }

    /**
     * Returns only a fragment whose dialog exists and is showing; one that is added but not yet
     * shown keeps the loop going until the 10 s deadline.
     */
    private DialogFragment await(String tag) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            DialogFragment found = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            if (found != null && found.getDialog() != null && found.getDialog().isShowing()) {
                return found;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + tag);
    }

    private Intent awaitStarted() throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    /**
     * Runs every task queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails with the id name as the message when the dialog's view lacks that id.
     */
    private static View view(DialogFragment dialog, String id) {
        View view = dialog.getView().findViewById(XxUtils.addRInfo("id", id));
        assertNotNull(id, view);
        return view;
    }
}
