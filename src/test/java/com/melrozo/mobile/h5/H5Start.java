/*
 * Drives H5MainActivity end to end under Robolectric, with native graphics on a fixed 360x640dp
 * mdpi screen, through the splash, the login dialog and the game window. It starts a local
 * GameServer and points BaseService.BASE_URL at it first. At each stage, print writes the visible
 * view tree to stdout and screenshot renders the same decor view into a PNG under target/.
 * Progress depends on idle(), which sleeps briefly so worker threads can post their results and
 * then drains the main looper. Every wait is a bounded polling loop of these calls.
 */
package com.melrozo.mobile.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xx.stub.GameServer;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.utils.XxUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Start: `mvn -q test -Dtest=H5Start` starts H5MainActivity against the game server stand-in,
 * registers a demo account through the login dialog, prints what the windows show and saves
 * screenshots under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class H5Start {

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer().start();
        // BASE_URL is set before the activity is built, so the SDK requests made from then on go
        // to this server.
        BaseService.BASE_URL = server.url();
        System.out.println("game server stand-in at " + server.url());
        // setup() runs the activity through create, start and resume. The following idle() runs
        // whatever those steps posted to the main looper.
        H5MainActivity activity = Robolectric.buildActivity(H5MainActivity.class).setup().get();
        idle();
        System.out.println("splash:");
        print(activity.getWindow().getDecorView(), "  ");
        screenshot(activity.getWindow().getDecorView(), "target/h5-splash.png");
        // Advances the main looper clock by 1.5 s, which runs any tasks the splash posted with
        // delays up to that long.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

        Dialog login = null;
        // Polls for up to 10 s of wall time until the latest dialog is showing. If none appears,
        // login stays null and the next line throws NullPointerException.
        for (long end = System.currentTimeMillis() + 10000; login == null && System.currentTimeMillis() < end; ) {
            idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            login = latest != null && latest.isShowing() ? latest : null;
        }
        System.out.println("login dialog:");
        print(login.getWindow().getDecorView(), "  ");
        screenshot(login.getWindow().getDecorView(), "target/h5-login.png");

        ((EditText) login.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_account"))).setText("demo");
        ((EditText) login.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_password"))).setText("demo123");
        // Registers with the account typed above. The loop then waits up to 10 s of wall time for
        // the dialog to close.
        login.findViewById(XxUtils.addRInfo("id", "xinxin_account_register")).performClick();
        for (long end = System.currentTimeMillis() + 10000; login.isShowing() && System.currentTimeMillis() < end; ) {
            idle();
        }
        // Fifty more idle passes, about 0.5 s of sleeps plus looper drains, let the game window
        // finish its posted work before it is printed.
        for (int i = 0; i < 50; i++) {
            idle();
        }
        System.out.println("game window:");
        print(activity.getWindow().getDecorView(), "  ");
        screenshot(activity.getWindow().getDecorView(), "target/h5-game.png");
        server.stop();
    }

    /**
     * The 10 ms sleep gives background threads time to post callbacks. idleMainLooper then runs
     * every task due now, without moving the clock.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Prints one line per visible view, depth first, indenting two more spaces per level; a hidden
     * view hides its whole subtree. Text views add their text and any hint, a WebView adds its
     * last loaded URL, and an image view says whether a drawable is set. A WebView is a ViewGroup,
     * but its children are not walked.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
            if (((TextView) view).getHint() != null) {
                line += " hint \"" + ((TextView) view).getHint() + "\"";
            }
        }
        if (view instanceof WebView) {
            line += " url " + shadowOf((WebView) view).getLastLoadedUrl();
        }
        if (view instanceof ImageView) {
            line += ((ImageView) view).getDrawable() == null ? " (no image yet)" : " (image)";
        }
        System.out.println(line);
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void screenshot(View view, String path) throws Exception {
        // The bitmap takes the view's laid-out size; a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws. PNG is lossless, so the
        // quality value of 100 is ignored.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + path + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }
}
