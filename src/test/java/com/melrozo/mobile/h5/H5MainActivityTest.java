/*
 * Robolectric tests that run the H5 game activity against a local GameServer stub: splash and
 * loading views, register and login through the SDK dialog, the game address with its session
 * params, account switching, field and password checks, init retry, back-key exit, proxy errors
 * and cached static files. setUp clears the SDK's static singletons and points BaseService at a
 * fresh stub. The helpers wait by polling while pumping the main looper, because SDK calls answer
 * on other threads and post back. Views are found by their position in the content root (WebView
 * first, loading image second) and by resource name.
 */
package com.melrozo.mobile.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.melrozo.mobile.cachewebviewlib.WebViewCacheInterceptorInst;
import com.xx.stub.GameServer;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.dialog.DialogManager;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.utils.DataUtil;
import com.zennolio.gamesdk.utils.XxUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class H5MainActivityTest {

    /**
     * Replaced in the init-retry test; tearDown stops whichever instance is current.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // The SDK's singletons outlive each test's activity in Robolectric's sandbox.
        reset(XxAPI.class, "instance");
        reset(DataUtil.class, "instance");
        reset(H5ErrorDialog.class, "dialog");
        reset(WebViewCacheInterceptorInst.class, "instance");
        // BASE_URL must point at the stub before any activity is built, because launching sends
        // the init request.
        server = new GameServer().start();
        BaseService.BASE_URL = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchShowsSplashThenLogsInAndLoadsTheGame() throws Exception {
        H5MainActivity activity = Robolectric.buildActivity(H5MainActivity.class).setup().get();
        ViewGroup root = root(activity);
        View splash = root.getChildAt(0);
        assertEquals(1, root.getChildCount());
        // The splash takes no taps, unlike the loading image that replaces it.
        assertFalse(splash.hasOnClickListeners());

        // Advances the main looper's clock by 1.5 s, enough for the splash to be removed.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // The loading image (a tap logs in again) now lies over the WebView.
        assertNull(splash.getParent());
        assertTrue(root.getChildAt(0) instanceof WebView);
        assertTrue(root.getChildAt(1).hasOnClickListeners());

        Dialog dialog = loginDialog();
        // Reads the appid form field of the first init request, as the stub recorded it.
        assertEquals("1001", server.requests("/sdk/init").get(0).params.get("appid"));
        // Registering also logs in and loads the game.
        submit(dialog, "ann", "secret", "xinxin_account_register");
        Uri game = Uri.parse(gameLoaded(activity));
        assertFalse(dialog.isShowing());
        // Without its query the address is the stub's game page; the query carries uname, uid and
        // token from the saved session.
        assertEquals(server.url() + "/game/index.html", game.buildUpon().clearQuery().build().toString());
        assertEquals("ann", game.getQueryParameter("uname"));
        assertEquals(XxBaseInfo.gSessionObj.getUid(), game.getQueryParameter("uid"));
        assertEquals(XxBaseInfo.gSessionObj.getToken(), game.getQueryParameter("token"));

        WebView webView = webView(activity);
        // Once the page finishes, the loading image is removed and only the WebView is left.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, game.toString());
        assertEquals(1, root.getChildCount());

        // A later start logs in with the account.
        H5MainActivity again = launch();
        submit(loginDialog(), "ann", "secret", "xinxin_account_login");
        Uri second = Uri.parse(gameLoaded(again));
        assertEquals(game.getQueryParameter("uid"), second.getQueryParameter("uid"));
        assertNotEquals(game.getQueryParameter("token"), second.getQueryParameter("token"));
    }

    @Test
    public void switchingAccountShowsLoadingBlanksThePageAndOpensLoginAgain() throws Exception {
        H5MainActivity activity = startGame();
        WebView webView = webView(activity);
        // Finishing the page first removes the loading image, so the later assertion sees it come
        // back.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        Dialog login = ShadowDialog.getLatestDialog();
        // Confirming the account dialog logs out once, blanks the page, shows the loading image
        // again and opens a new login dialog.
        DialogManager.getDefault().showAccountDialog(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotEquals(login, loginDialog());
        assertEquals(1, server.requests("/sdk/logout").size());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertTrue(root(activity).getChildAt(1).hasOnClickListeners());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        // Registers ann directly with the stub before launch, so the wrong-password attempt meets
        // a known account; close releases the response.
        new OkHttpClient().newCall(new Request.Builder().url(BaseService.getInstance().REGISTER())
                .post(new FormBody.Builder().add("user_name", "ann").add("password", "secret").build())
                .build()).execute().close();
        H5MainActivity activity = launch();
        Dialog dialog = loginDialog();
        // An empty field is refused inside the app: two toasts and no /sdk/login request.
        submit(dialog, "", "secret", "xinxin_account_login");
        submit(dialog, "ann", "", "xinxin_account_login");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/sdk/login").isEmpty());

        // This attempt reaches the stub: the third toast carries the server's message, the dialog
        // stays open and no page is loaded.
        submit(dialog, "ann", "wrong", "xinxin_account_login");
        waitUntil("server's message", new Check() {
            public boolean done() {
                return ShadowToast.shownToastCount() == 3;
            }
        });
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void initWithoutServerOffersRetryThenGoesOnToLogin() throws Exception {
        // With the stub stopped, the init request fails and a retry prompt appears.
        server.stop();
        launch();
        waitUntil("retry prompt", new Check() {
            public boolean done() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络不给力哦！点\"确定\"重试。", shadowOf(prompt).getMessage().toString());

        // A new stub may listen at another address, so BASE_URL is updated before the retry.
        server = new GameServer().start();
        BaseService.BASE_URL = server.url();
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil("init answer", new Check() {
            public boolean done() {
                // A stored init config shows that the retried init was answered; the prompt then
                // closes and login follows.
                return DataUtil.getInstance().getInitConfig() != null;
            }
        });
        assertFalse(prompt.isShowing());
        assertTrue(loginDialog().isShowing());
    }

    @Test
    public void backKeyAsksToExitAndConfirmingFinishes() throws Exception {
        H5MainActivity activity = launch();
        loginDialog();
        // The system's back press asks too, and finishes nothing by itself.
        activity.onBackPressed();
        // first is the dialog opened by onBackPressed; the key pair below opens another one, which
        // becomes the latest.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(activity.isFinishing());
        // A full press, down then up, is needed to raise the exit question.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(prompt).getMessage().toString());
        assertFalse(activity.isFinishing());

        // onExitResult ends the process with System.exit(0): a security manager (allowed by
        // surefire's argLine) turns that into an exception here and keeps the test JVM alive.
        final int[] status = {-1};
        // checkPermission allows everything, including removing this manager later; only exit is
        // intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                // Records the code, then throws so the process goes on.
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            // Cancel: the SDK reports false and the game stays.
            prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(activity.isFinishing());
            try {
                // Confirming the first dialog finishes the activity and calls System.exit(0); the
                // refusal may surface as a RuntimeException from the click or from the looper.
                first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
            } catch (RuntimeException expected) {
                // System.exit refused
            }
        } finally {
            // Removed in every case, so later tests run without it.
            System.setSecurityManager(null);
        }
        // Exit was requested with status 0, and the activity is finishing.
        assertEquals(0, status[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void proxyAuthenticationErrorShowsRetryOnceAndRetryReloadsTheGame() throws Exception {
        // An earlier game screen, now gone: its retry dialog is not this one's.
        H5MainActivity gone = launch();
        loginDialog();
        gone.finish();
        H5MainActivity activity = startGame();
        WebView webView = webView(activity);
        String game = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The same proxy error arrives twice: the page is blanked and the error dialog is shown
        // only once.
        client.onReceivedError(webView, WebViewClient.ERROR_PROXY_AUTHENTICATION, "proxy", game);
        client.onReceivedError(webView, WebViewClient.ERROR_PROXY_AUTHENTICATION, "proxy", game);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof H5ErrorDialog && error.isShowing());
        assertEquals(1, Collections.frequency(ShadowDialog.getShownDialogs(), error));

        // Retry hides the dialog and reloads the game address saved before the blank page.
        error.findViewById(id("xinxin_h5_retry_button")).performClick();
        assertFalse(error.isShowing());
        assertEquals(game, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void staticFilesComeThroughTheCacheAndStayWhenTheServerIsGone() throws Exception {
        H5MainActivity activity = startGame();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String css = server.url() + "/game/game.css";

        // A GET for a static file goes through the cache interceptor, and the stub sees one
        // request for it.
        WebResourceResponse fetched = client.shouldInterceptRequest(webView, request(css, "GET"));
        assertEquals("text/css", fetched.getMimeType());
        String text = read(fetched.getData());
        assertTrue(text.contains("background"));
        assertEquals(1, server.requests("/game/game.css").size());
        // The second request is answered from the cache, once the server says the copy is current.
        assertEquals(text, read(client.shouldInterceptRequest(webView, request(css, "GET")).getData()));
        // The interceptor's OkHttpClient is read by reflection to check that its cache counted one
        // hit, from the second request.
        Field cache = WebViewCacheInterceptorInst.class.getDeclaredField("client");
        cache.setAccessible(true);
        assertEquals(1, ((OkHttpClient) cache.get(WebViewCacheInterceptorInst.getInstance())).cache().hitCount());
        // Neither the game page itself nor a POST is intercepted: null lets the WebView load them.
        assertNull(client.shouldInterceptRequest(webView, request(shadowOf(webView).getLastLoadedUrl(), "GET")));
        assertNull(client.shouldInterceptRequest(webView, request(css, "POST")));

        // With the stub gone, the stored copy still answers with the same type and text.
        server.stop();
        WebResourceResponse stored = client.shouldInterceptRequest(webView, request(css, "GET"));
        assertEquals("text/css", stored.getMimeType());
        assertEquals(text, read(stored.getData()));
    }

    private interface Check {
        boolean done();
    }

    /** Runs the main looper until done, for at most 10 s. */
    private static void waitUntil(String what, Check check) throws InterruptedException {
        // Fails the test after 10 s; each round sleeps 10 ms so background work can progress, then
        // runs what was posted to the main looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (!check.done()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Sets a static field to null by reflection; the field must be static, since no instance is
     * passed.
     */
    private static void reset(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static int id(String name) {
        // Resource ids are resolved through XxUtils.addRInfo with type "id" and the view's name.
        return XxUtils.addRInfo("id", name);
    }

    private static H5MainActivity launch() {
        H5MainActivity activity = Robolectric.buildActivity(H5MainActivity.class).setup().get();
        // Runs the activity through resume, then moves 1.5 s on, past the splash.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return activity;
    }

    private H5MainActivity startGame() throws Exception {
        H5MainActivity activity = launch();
        // Registers ann on this test's stub and waits until the game address is loaded.
        submit(loginDialog(), "ann", "secret", "xinxin_account_register");
        gameLoaded(activity);
        return activity;
    }

    private static ViewGroup root(H5MainActivity activity) {
        // The content frame's first child is the activity layout, with the WebView at 0 and the
        // loading image at 1 while it is shown.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static WebView webView(H5MainActivity activity) {
        return (WebView) root(activity).getChildAt(0);
    }

    private static Dialog loginDialog() throws InterruptedException {
        waitUntil("login dialog", new Check() {
            public boolean done() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The latest dialog counts only once it is showing and has the login button.
                return dialog != null && dialog.isShowing() && dialog.findViewById(id("xinxin_account_login")) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void submit(Dialog dialog, String name, String password, String button) {
        ((EditText) dialog.findViewById(id("xinxin_account_login_account"))).setText(name);
        ((EditText) dialog.findViewById(id("xinxin_account_login_password"))).setText(password);
        // button chooses between register and login.
        dialog.findViewById(id(button)).performClick();
    }

    private static String gameLoaded(final H5MainActivity activity) throws InterruptedException {
        waitUntil("game address", new Check() {
            public boolean done() {
                String url = shadowOf(webView(activity)).getLastLoadedUrl();
                // Only the game address carries token=, so about:blank or no load keeps the wait
                // going.
                return url != null && url.contains("token=");
            }
        });
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    private static WebResourceRequest request(final String url, final String method) {
        // A sub-resource request with the given URL and method, no headers, and neither a redirect
        // nor a user gesture.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return method;
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * Reads to the end and closes the stream, decoding the text as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
