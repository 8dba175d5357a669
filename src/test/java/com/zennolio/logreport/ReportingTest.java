/*
 * Robolectric tests of the reporting flow that starts when H5MainActivity launches and a player
 * registers through the login dialog. The stub's fields (sessionTime, smPop, useHeart, rule) shape
 * its answers, and the tests wait for the requests it records under /report/trace, /report/heart,
 * /report/rule and /report/success. They also check the events AppLog holds. heart() reads
 * ReportBus's static "heart" field, where null means no heartbeat runs. Each test resets XxAPI,
 * and tearDown takes ReportBus offline before stopping the stub.
 */
package com.zennolio.logreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.bytedance.applog.AppLog;
import com.melrozo.mobile.cachewebviewlib.utils.MD5Utils;
import com.melrozo.mobile.h5.H5MainActivity;
import com.xx.stub.GameServer;
import com.zennolio.game.sdk.plugin.XinxinUser;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.reportbus.ReportBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer().start();
        BaseService.BASE_URL = server.url();
        // Clearing XxAPI's static instance lets each launch start the SDK again instead of reusing
        // the previous test's.
        Field instance = XxAPI.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // ReportBus is taken offline before the stub stops.
        ReportBus.offLine();
        server.stop();
    }

    @Test
    public void firstStartIsEvent9LaterStarts10AndLoginStartsHeartbeatsThatMayAskForThePrompt() throws Exception {
        // 5000 ms turns sessions on, where 3000 in sessionTimeUnder5s keeps them off; smPop 1
        // makes a heartbeat answer ask for the prompt.
        server.sessionTime = 5000;
        server.smPop = 1;
        register(launch(), "bob");
        // The first trace must carry event "9" with appid "1001" and sdkversionCode "371".
        GameServer.Request first = waitFor("/report/trace", 1).get(0);
        assertEquals("9", first.params.get("event"));
        assertEquals("1001", first.params.get("appid"));
        assertEquals("371", first.params.get("sdkversionCode"));

        GameServer.Request heart = waitFor("/report/heart", 1).get(0);
        // Heartbeats carry the registered name and fcm "1".
        assertEquals("bob", heart.params.get("uname"));
        assertEquals("1", heart.params.get("fcm"));
        until(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
                return prompt != null && prompt.isShowing()
                        && "您已进入防沉迷时段，请注意休息。".equals(shadowOf(prompt).getMessage().toString());
            }
        });

        // A second launch must make the latest trace event "10".
        launch();
        until(new Callable<Boolean>() {
            public Boolean call() {
                List<GameServer.Request> events = server.requests("/report/trace");
                return "10".equals(events.get(events.size() - 1).params.get("event"));
            }
        });
    }

    @Test
    public void useHeart0AndLogoutStopTheHeartbeats() throws Exception {
        server.sessionTime = 5000;
        // With useHeart 0, one heartbeat is sent and then the heart field returns to null.
        server.useHeart = 0;
        register(launch(), "cat");
        waitFor("/report/heart", 1);
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return heart() == null;
            }
        });
        // Sessions skipped now: starting one again sends no heartbeat.
        LogReportUtils.getDefault().onReport("SDK_SESSION_START", null);
        // Waits 300 ms, then requires the heart count still to be exactly 1.
        Thread.sleep(300);
        assertEquals(1, server.requests("/report/heart").size());

        // useHeart 1 again, so dan's heartbeat brings the total to 2; logging out must reach
        // /sdk/logout and clear the heart.
        server.useHeart = 1;
        register(launch(), "dan");
        waitFor("/report/heart", 2);
        XinxinUser.getInstance().logout();
        waitFor("/sdk/logout", 1);
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return heart() == null;
            }
        });
    }

    @Test
    public void sessionTimeUnder5sKeepsSessionsOff() throws Exception {
        server.sessionTime = 3000;
        register(launch(), "eve");
        // Waits for both rule posts so the check runs after login; with 3000 ms no heartbeat may
        // exist or have been sent.
        waitFor("/report/rule", 2);
        assertNull(heart());
        assertTrue(server.requests("/report/heart").isEmpty());
    }

    @Test
    public void registerAndLoginReachTheRuleThenAttributionAndSignedSuccess() throws Exception {
        // Counts AppLog events first, so only those added by this test are checked.
        int events = AppLog.getEvents().size();
        register(launch(), "fay");
        List<GameServer.Request> rules = waitFor("/report/rule", 2);
        // Register (type 1) and login (type 2) post at once; either may arrive first.
        assertEquals("3", Integer.parseInt(rules.get(0).params.get("type")) + Integer.parseInt(rules.get(1).params.get("type")) + "");
        assertEquals("fay", rules.get(1).params.get("user_name"));
        List<GameServer.Request> success = waitFor("/report/success", 1);
        String time = success.get(0).params.get("time");
        // The sign must equal MD5Utils.getMD5 of the key string followed by the request's own time
        // parameter, with false as the second argument.
        assertEquals(MD5Utils.getMD5("YOUR_MD5_KEY" + time, false), success.get(0).params.get("sign"));
        // At least two new AppLog events, whose names joined by spaces must contain "register" and
        // "log_in".
        until(new Callable<Boolean>() {
            public Boolean call() {
                return AppLog.getEvents().size() >= events + 2;
            }
        });
        String names = "";
        for (JSONObject event : AppLog.getEvents().subList(events, AppLog.getEvents().size())) {
            names += event.getString("event") + " ";
        }
        assertTrue(names, names.contains("register") && names.contains("log_in"));
    }

    @Test
    public void ruleWithReportOffSendsNothingToAttribution() throws Exception {
        // With report 0 in the rule answer, no AppLog event and no /report/success may follow; the
        // sleep and looper run give them time to appear.
        server.rule.put("report", 0);
        int events = AppLog.getEvents().size();
        register(launch(), "gus");
        waitFor("/report/rule", 2);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(events, AppLog.getEvents().size());
        assertTrue(server.requests("/report/success").isEmpty());
    }

    /**
     * Reads ReportBus's static heart field through reflection.
     */
    private static Object heart() throws Exception {
        Field heart = ReportBus.class.getDeclaredField("heart");
        heart.setAccessible(true);
        return heart.get(null);
    }

    /**
     * Advances the main looper 1500 ms so tasks the launch posts with delays up to that run.
     */
    private static H5MainActivity launch() {
        H5MainActivity activity = Robolectric.buildActivity(H5MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return activity;
    }

    /**
     * Waits until the showing dialog has the register button, then fills the name with password
     * "pw" and registers.
     */
    private static void register(H5MainActivity activity, String name) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(id("xinxin_account_register")) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id("xinxin_account_login_account"))).setText(name);
        ((EditText) dialog.findViewById(id("xinxin_account_login_password"))).setText("pw");
        dialog.findViewById(id("xinxin_account_register")).performClick();
    }

    /**
     * Returns every request recorded under the path once at least count have arrived.
     */
    private List<GameServer.Request> waitFor(final String path, final int count) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests(path).size() >= count;
            }
        });
        return server.requests(path);
    }

    /**
     * Sleeps 10 ms, then runs the main looper, until the check passes; after 10 s it fails with
     * "timed out", and exceptions from the check propagate.
     */
    private static void until(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Resolves a view id name through XxUtils.addRInfo.
     */
    private static int id(String name) {
        return XxUtils.addRInfo("id", name);
    }
}
