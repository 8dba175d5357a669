/*
 * Robolectric tests that log a player in against a local GameServer stub and then drive the
 * floating ball and its menu. @Before starts the stub, points BaseService.BASE_URL at it and
 * resets XxAPI. It then inits the SDK, whose onInitResult callback starts login, and signIn fills
 * the login dialog and waits until a window holding the ball is attached. Tests reach windows
 * through the shadow WindowManager, open the menu by clicking the ball, and check the requests the
 * stub recorded, mainly trace events under /report/trace. tearDown destroys the float and clears
 * the static session and configs, so the next test logs in from nothing.
 */
package com.zennolio.gamesdk.floatView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.xx.stub.GameServer;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.plugin.XinxinUser;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.activity.XxCommonWebActivity;
import com.zennolio.gamesdk.activity.XxDialogWebActivity;
import com.zennolio.gamesdk.net.http.Callback;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.ConfigBean;
import com.zennolio.gamesdk.net.model.ExtensionBean;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.utils.DataUtil;
import com.zennolio.gamesdk.utils.JsonUtils;
import com.zennolio.gamesdk.utils.SPUtils;
import com.zennolio.gamesdk.utils.XxUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class FloatMenuTest {

    /**
     * Local stub the SDK talks to for the whole test; tests change its answers (loginSwitches,
     * gifts) and read back the requests it recorded by path.
     */
    private GameServer server;
    private Activity activity;
    /**
     * Gets every resultCode passed to onLogoutResult, in arrival order; waitFor polls it from the
     * test thread, and tests expect it empty or holding one code.
     */
    private final List<Integer> logouts = Collections.synchronizedList(new ArrayList<Integer>());

    @Before
    public void login() throws Exception {
        // BASE_URL is static, so it is pointed at this test's stub before initSDK can build any
        // request.
        server = new GameServer().start();
        BaseService.BASE_URL = server.url();
        // A login dialog another test left open would keep login from opening one.
        java.lang.reflect.Field instance = XxAPI.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Writing null into the static field through reflection means the next XxAPI.getInstance()
        // call in this test does not return the object a previous test used.
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Login is started from onInitResult, so it only begins once init has answered; the
        // resultCode is not checked.
        XxAPI.getInstance().initSDK(activity, null, new XxSDKCallBack() {
            public void onExitResult(boolean isExit) { }
            public void onExtension(ExtensionBean result) { }
            public void onInitResult(int resultCode) { XxAPI.getInstance().login(activity); }
            public void onLoginResult(XxUser xxUser) { }
            public void onLogoutResult(int resultCode) { logouts.add(resultCode); }
            public void onPayResult(int resultCode) { }
        });
        // signIn works on ShadowDialog.getLatestDialog(), so it must not run until the login
        // dialog is actually showing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The first sign-in uses the register button; a later login in entrySwitchedOff… uses
        // xinxin_account_login for the same player1.
        signIn("xinxin_account_register");
    }

    /** Fills the login dialog as player1 and presses button; waits for the float ball. */
    private void signIn(String button) {
        // Assumes the newest dialog is the login dialog; waitFor in login() or the caller's own
        // login call ensures it.
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_account"))).setText("player1");
        ((EditText) login.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_password"))).setText("pw1");
        login.findViewById(XxUtils.addRInfo("id", button)).performClick();
        // Done once any attached window contains the ball id, which is how the test knows login
        // finished.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window("xinxin_float_ball") != null;
            }
        });
    }

    @After
    public void tearDown() {
        // Destroying the float and nulling the session and both configs keeps the ball window and
        // switches of one test from leaking into the next.
        FloatView.getInstance().destroyFloat();
        XxBaseInfo.gSessionObj = null;
        DataUtil.getInstance().setLoginConfig(null);
        DataUtil.getInstance().setInitConfig(null);
        server.stop();
    }

    @Test
    public void ballOpensMenuWithTheEntriesTheLoginConfigSwitchesOn() {
        // The ball's red dot shows right after login, before any menu entry has been used.
        assertEquals(View.VISIBLE, find(window("xinxin_float_ball"), "xinxin_float_red_dot").getVisibility());
        View menu = openMenu();
        // Each of these eight entries must be visible; the entry name is the assertion message, so
        // a failure names the entry.
        for (String entry : new String[]{"account", "service", "gif", "web", "hide", "quanzi", "coupon", "redpacket"}) {
            assertEquals(entry, View.VISIBLE, find(menu, "xinxin_rbtn_float_" + entry).getVisibility());
        }
        // Box stays hidden under the default init config; tests that need it set hezi_show to 1
        // first.
        assertEquals(View.GONE, find(menu, "xinxin_rbtn_float_box").getVisibility());
        assertEquals(View.VISIBLE, find(menu, "xinxin_red_dot").getVisibility());
        assertEquals(View.GONE, find(menu, "xinxin_red_dot_kf").getVisibility());
        // Opening the menu must lead to a "160" trace request at the stub.
        waitForEvent("160");
    }

    @Test
    public void entrySwitchedOffInTheLoginConfigIsNotShownAfterTheNextLogin() {
        // Switches come with the login answer, so the change only shows after logging out and in
        // again; the wait makes sure the ball is gone before the new login.
        server.loginSwitches.put("switch_official", 0);
        XinxinUser.getInstance().logout();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window("xinxin_float_ball") == null;
            }
        });
        XxAPI.getInstance().login(activity);
        // player1 already exists from @Before, so this sign-in uses the login button instead of
        // register.
        signIn("xinxin_account_login");
        assertEquals(View.GONE, find(openMenu(), "xinxin_rbtn_float_web").getVisibility());
    }

    @Test
    public void accountDialogSwitchesAccountByLoggingOut() {
        click("account");
        // The account entry opens an AlertDialog naming the signed-in player.
        assertEquals("当前账号：player1", message());
        // Confirming the dialog logs out: the callback must get exactly one code, 8, the stub
        // exactly one /sdk/logout, the session must be null and the ball gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !logouts.isEmpty();
            }
        });
        assertEquals(Collections.singletonList(8), logouts);
        assertEquals(1, server.requests("/sdk/logout").size());
        assertNull(XxBaseInfo.gSessionObj);
        assertNull(window("xinxin_float_ball"));
        waitForEvent("190");
    }

    @Test
    public void refusedLogoutKeepsTheBallAndSaysWhy() {
        // Replaces the session with a token the stub answers with a refusal, so logout only shows
        // the "未登录" toast; no logout callback fires and the ball stays.
        XxBaseInfo.gSessionObj = JsonUtils.fromJson("{\"uid\":\"10001\",\"token\":\"stale\"}", LoginReturn.class);
        XinxinUser.getInstance().logout();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        assertTrue(logouts.isEmpty());
        assertNotNull(window("xinxin_float_ball"));
    }

    @Test
    public void serviceShowsTheContactAndGiftShowsTheServersGifts() {
        click("service");
        assertEquals("客服QQ：800100100", message());
        click("gif");
        // The expected text is built from the stub's gift map, so it follows whatever gift the
        // stub holds; opening gifts also hides the ball's red dot.
        waitForMessage("新手礼包：" + server.gifts.get("新手礼包"));
        assertEquals(View.GONE, find(window("xinxin_float_ball"), "xinxin_float_red_dot").getVisibility());
        // With the map empty the next gift list must fall back to "暂无礼包".
        server.gifts.clear();
        click("gif");
        waitForMessage("暂无礼包");
        waitForEvent("530");
        waitForEvent("400");
    }

    @Test
    public void boxEntryOffersTheDownloadWhenTheBoxAppIsMissing() {
        // hezi_show 1 makes the box entry visible; without it click("box") could not reach the
        // entry.
        DataUtil.getInstance().setInitConfig(JsonUtils.fromJson("{\"ret\":1,\"hezi_show\":1}", ConfigBean.class));
        click("box");
        // The box tip is a DialogFragment under tag "boxTipDialog"; its right button, labelled
        // "下载", must start an ACTION_VIEW activity.
        View tip = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("boxTipDialog")).getView();
        assertEquals("盒子未安装，是否安装盒子？", ((TextView) find(tip, "xinxin_tv_message")).getText().toString());
        assertEquals("下载", ((TextView) find(tip, "xinxin_tv_right")).getText().toString());
        find(tip, "xinxin_tv_right").performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void siteAndForumOpenTheirPagesWhichReportTheirAction() {
        click("web");
        // Page URLs are built on the stub's url, so the site entry opens "/site/index.html" on it.
        assertEquals(server.url() + "/site/index.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        click("quanzi");
        Intent forum = shadowOf(activity).getNextStartedActivity();
        assertEquals(XxCommonWebActivity.class.getName(), forum.getComponent().getClassName());
        assertEquals(server.url() + "/forum/index.html", forum.getStringExtra("url"));
        // The page reports the action it was opened with: 520 for the forum.
        Robolectric.buildActivity(XxCommonWebActivity.class, forum).setup();
        // Each event is waited for on its own, so all three must reach /report/trace but their
        // order is not checked.
        for (String event : new String[]{"380", "510", "520"}) {
            waitForEvent(event);
        }
    }

    @Test
    public void couponListAndRedPacketPageOnceARoleIsKnown() {
        click("coupon");
        // The coupon entry shows the stub's coupon list as an AlertDialog message.
        waitForMessage("满30减5：5元");
        click("redpacket");
        // With no role data stored, the red packet entry only shows a toast.
        assertEquals("请先进入游戏", ShadowToast.getTextOfLatestToast());
        // Storing a role under this SharedPreferences key is what lets the next click open the red
        // packet page in XxDialogWebActivity.
        SPUtils.putObj(activity, "XINXIN_REDPACKET_USERDATA", Collections.singletonMap("role_id", "7"));
        click("redpacket");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(XxDialogWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/redpacket/index.html", page.getStringExtra("url"));
    }

    @Test
    public void hideEntryAsksThenTakesTheBallAwayForGood() {
        click("hide");
        // Confirming the hide dialog removes the ball, and onResume must not bring it back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(window("xinxin_float_ball"));
        XxAPI.getInstance().onResume();
        assertNull(window("xinxin_float_ball"));
    }

    @Test
    public void ballFollowsTheActivitysPauseResumeAndDestroy() {
        // The same view is kept across calls: pause sets it GONE, resume VISIBLE, and only
        // onDestroy detaches its window.
        View ball = window("xinxin_float_ball");
        XxAPI.getInstance().onPause();
        assertEquals(View.GONE, ball.getVisibility());
        XxAPI.getInstance().onResume();
        assertEquals(View.VISIBLE, ball.getVisibility());
        XxAPI.getInstance().onDestroy();
        assertNull(window("xinxin_float_ball"));
    }

    @Test
    public void draggedBallSnapsToTheNearerSideAndDimsWhenLeftAlone() {
        // hezi_show 1 adds the box entry, giving the nine visible entries that
        // assertAllEntriesOnScreenTouching counts.
        DataUtil.getInstance().setInitConfig(JsonUtils.fromJson("{\"ret\":1,\"hezi_show\":1}", ConfigBean.class));
        View root = window("xinxin_float_ball");
        View ball = find(root, "xinxin_float_ball");
        // At the start the ball sits on the left, so the menu row must begin at the ball's right
        // edge.
        assertAllEntriesOnScreenTouching(ball, false);
        ball.performClick();
        // 70% of the width is past the middle; at density 1 the 360 dp screen is 360 px, so the
        // drag ends at x 252, beyond 180.
        float right = activity.getResources().getDisplayMetrics().widthPixels * 0.7f;
        touch(ball, MotionEvent.ACTION_DOWN, 10);
        // A finger down makes the ball fully opaque.
        assertEquals(1f, ball.getAlpha(), 0);
        touch(ball, MotionEvent.ACTION_MOVE, right);
        // dispatchTouchEvent must report the UP after a move as handled.
        assertTrue("a drag is no tap", touch(ball, MotionEvent.ACTION_UP, right));
        ShadowLooper.idleMainLooper();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // After the snap the window's x is widthPixels minus the window's width, so its right edge
        // meets the screen's right edge.
        assertEquals(width - root.getWidth(), ((WindowManager.LayoutParams) root.getLayoutParams()).x);
        // Three seconds untouched on the main looper's clock dims the ball to half alpha.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0.5f, ball.getAlpha(), 0);
        ViewGroup entries = assertAllEntriesOnScreenTouching(ball, true);
        // With the ball on the right the row's first child must be the red packet entry.
        assertEquals(XxUtils.addRInfo("id", "xinxin_rbtn_float_redpacket"), entries.getChildAt(0).getId());
    }

    /** Opens the menu: all nine entries lie on the 360 dp screen, and the row touches the ball. */
    private ViewGroup assertAllEntriesOnScreenTouching(View ball, boolean ballOnRight) {
        // Opens the menu through openMenu and checks every VISIBLE entry lies within x 0 to
        // widthPixels in screen coordinates.
        ViewGroup entries = (ViewGroup) find(openMenu(), "xinxin_rg_float_radiogroup");
        int[] at = new int[2];
        int shown = 0;
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            if (entry.getVisibility() == View.VISIBLE) {
                entry.getLocationOnScreen(at);
                assertTrue(at[0] >= 0 && at[0] + entry.getWidth() <= activity.getResources().getDisplayMetrics().widthPixels);
                shown++;
            }
        }
        assertEquals(9, shown);
        int[] ballAt = new int[2];
        ball.getLocationOnScreen(ballAt);
        entries.getLocationOnScreen(at);
        // Ball on the right: the row's right edge must equal the ball's left x; ball on the left:
        // the row's left x must equal the ball's right edge.
        assertEquals(ballOnRight ? ballAt[0] : ballAt[0] + ball.getWidth(), ballOnRight ? at[0] + entries.getWidth() : at[0]);
        return entries;
    }

    /**
     * Builds an event with equal down and event times at height 400 and no meta state, and returns
     * whether the view handled it.
     */
    private static boolean touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 400, 0));
    }

    /**
     * Throws if no AlertDialog has been shown yet, which is why waitForMessage checks for null
     * first.
     */
    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The message is polled because gift and coupon texts arrive only after a request to the stub.
     */
    private void waitForMessage(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && text.equals(message());
            }
        });
    }

    /**
     * Clicks the ball's inner view, runs the main looper, and returns the attached window that
     * holds the entry row; fails if none does.
     */
    private View openMenu() {
        find(window("xinxin_float_ball"), "xinxin_float_ball").performClick();
        ShadowLooper.idleMainLooper();
        View menu = window("xinxin_rg_float_radiogroup");
        assertNotNull(menu);
        return menu;
    }

    /**
     * Every entry click must close the menu window, so each test starts its next click from a
     * closed menu.
     */
    private void click(String entry) {
        find(openMenu(), "xinxin_rbtn_float_" + entry).performClick();
        ShadowLooper.idleMainLooper();
        assertNull("menu closed", window("xinxin_rg_float_radiogroup"));
    }

    /**
     * Scans the shadow WindowManager's views in order, skips detached ones, and returns the root
     * of the first window holding the id, or null; find then reaches the child.
     */
    private View window(String id) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            if (root.isAttachedToWindow() && root.findViewById(XxUtils.addRInfo("id", id)) != null) {
                return root;
            }
        }
        return null;
    }

    private static View find(View root, String id) {
        return root.findViewById(XxUtils.addRInfo("id", id));
    }

    /**
     * Polls until any recorded /report/trace request carries this value in its "event" parameter.
     */
    private void waitForEvent(final String event) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (GameServer.Request request : server.requests("/report/trace")) {
                    if (event.equals(request.params.get("event"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Checks first, then each round runs the main looper and sleeps 10 ms until the check passes
     * or 5 s pass; exceptions from the check are rethrown as AssertionError, while the timeout's
     * own AssertionError is not an Exception and passes through unchanged.
     */
    private static void waitFor(Callable<Boolean> done) {
        long deadline = System.currentTimeMillis() + 5000;
        try {
            while (!done.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
