/*
 * Exercises WebJs, the object a WebView exposes as window.xinAnd, by invoking its methods
 * reflectively from a separate thread, as page JavaScript would. setUp starts a GameServer and
 * points BaseService at it. It then initialises the SDK with a callback that records init and pay
 * result codes, and registers a player so XxBaseInfo.gSessionObj holds a session before each test.
 * Tests check what reached the server (orders, pay status, /report/rule), what AppLog recorded and
 * what the WebView was told to load. await drives all waiting: it drains the main looper and
 * sleeps 10 ms until a condition holds or 10 s pass.
 */
package com.melrozo.mobile.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bytedance.applog.AppLog;
import com.xx.stub.GameServer;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.net.http.Callback;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.ExtensionBean;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.utils.SPUtils;
import com.zennolio.skin.redpacket.bean.UserData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** window.xinAnd called as the game page calls it. */
@RunWith(RobolectricTestRunner.class)
public class WebJsTest {

    /**
     * The pay argument as a page sends it: product p60, quantity 2 and price 6. The quantity
     * reaches the order request as num "2".
     */
    private static final String PAY = "{\"productId\":\"p60\",\"productName\":\"60钻石\",\"buyNum\":2,\"price\":6}";

    private GameServer server;
    private Activity activity;
    private WebView webView;
    /**
     * Filled by the SDK callback. setUp waits for init result 1. In these tests pay code 10 marks
     * a paid order and 11 a failed one.
     */
    private final List<Integer> inits = new ArrayList<>();
    private final List<Integer> pays = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new GameServer().start();
        BaseService.BASE_URL = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        webView.addJavascriptInterface(new WebJs(activity, webView), "xinAnd");
        XxAPI.getInstance().initSDK(activity, null, new XxSDKCallBack() {
            public void onExitResult(boolean isExit) { }
            public void onExtension(ExtensionBean result) { }
            public void onInitResult(int resultCode) { inits.add(resultCode); }
            public void onLoginResult(XxUser xxUser) { }
            public void onLogoutResult(int resultCode) { }
            public void onPayResult(int resultCode) { pays.add(resultCode); }
        });
        // Clearing the session first lets await tell when this registration's onNext has stored a
        // new one.
        XxBaseInfo.gSessionObj = null;
        XxHttpUtils.getInstance().post().url(BaseService.getInstance().REGISTER())
                .addParams("user_name", "player").addParams("password", "pw").build()
                .execute(new Callback<LoginReturn>(LoginReturn.class) {
                    protected void onError(int code, String msg) { }
                    protected void onNext(LoginReturn data) { XxBaseInfo.gSessionObj = data; }
                });
        await(new Callable<Boolean>() {
            // Needs both init result 1 and a session. onError leaves the session null, so a failed
            // registration ends in the "timed out" assertion.
            public Boolean call() { return inits.contains(1) && XxBaseInfo.gSessionObj != null; }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void payFromPageIsPaidOnlyForTheOrderTheServerMarked() throws Exception {
        // AppLog's event list is not cleared between tests, so purchase indices below are offsets
        // from this starting count.
        int purchases = purchases().size();
        page("pay", PAY);
        // Waits up to 10 s of wall time for the first order id. If none arrives, get(0) below
        // throws.
        for (long end = System.currentTimeMillis() + 10000; server.orders.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10); // the main looper stays still: the pay status is asked after this
        }
        // Only the first order is marked paid. The second pay runs unmarked and must yield code 11
        // and a purchase event whose is_success is false.
        server.markPaid(server.orders.get(0));
        awaitPurchases(purchases + 1);
        page("pay", PAY);
        awaitPurchases(purchases + 2);
        assertEquals(Arrays.asList(10, 11), pays);
        // Index 1 is the second order request. Its params must carry the session uid plus the
        // product id and quantity from PAY.
        Map<String, String> order = server.requests("/sdk/order").get(1).params;
        assertEquals(XxBaseInfo.gSessionObj.getUid(), order.get("uid"));
        assertEquals("p60", order.get("product_id"));
        assertEquals("2", order.get("num"));
        assertNotEquals(server.orders.get(0), server.orders.get(1));
        for (int i = 0; i < 2; i++) {
            // Each type-5 rule request carries a JSON ext whose order_id equals the order of the
            // same index.
            assertEquals(server.orders.get(i), new JSONObject(rules("5", "ext").get(i)).getString("order_id"));
        }
        assertTrue(purchases().get(purchases).getBoolean("is_success"));
        assertEquals(6, purchases().get(purchases).getInt("currency_amount")); // the rule answer's money
        assertFalse(purchases().get(purchases + 1).getBoolean("is_success"));
    }

    @Test
    public void refusedOrderFailsPayWithoutPayReport() throws Exception {
        // With no session the order is refused. Pay reports 11 and no pay status request is ever
        // made.
        XxBaseInfo.gSessionObj = null;
        page("pay", PAY);
        await(new Callable<Boolean>() {
            public Boolean call() { return !pays.isEmpty(); }
        });
        assertEquals(Arrays.asList(11), pays);
        assertTrue(server.requests("/sdk/pay_status").isEmpty());
    }

    @Test
    public void roleDataFromPageIsReportedAndKept() throws Exception {
        final int events = AppLog.getEvents().size();
        // A shared prefix. Each call closes it with a different dataType, and the last one also
        // adds eventType "1".
        String role = "{\"roleID\":\"r7\",\"roleLevel\":\"3\",";
        page("submitExtraData", role + "\"dataType\":6}");
        page("submitExtraData", role + "\"dataType\":2}");
        page("submitExtraData", role + "\"dataType\":4}");
        page("submitExtraData", role + "\"dataType\":6,\"eventType\":\"1\"}");
        await(new Callable<Boolean>() {
            public Boolean call() { return server.requests("/report/rule").size() >= 3; }
        });
        List<String> types = rules(null, "type");
        // Each call's work finishes asynchronously, so sorting removes any dependence on the order
        // the requests arrived in.
        types.sort(null);
        assertEquals(Arrays.asList("3", "4", "6"), types);
        // Attribution: a role, a level (with its number) and a quest; no register among them.
        await(new Callable<Boolean>() {
            public Boolean call() { return AppLog.getEvents().size() >= events + 3; }
        });
        List<String> names = new ArrayList<>();
        for (JSONObject event : AppLog.getEvents().subList(events, AppLog.getEvents().size())) {
            // The event name joined with its level param, or nothing when there is none, so a
            // level event reads update_level3.
            names.add(event.getString("event") + event.getJSONObject("params").optString("level"));
        }
        names.sort(null);
        assertEquals(Arrays.asList("create_gamerole", "quest", "update_level3"), names);
        // The submitted role data is also stored through SPUtils under this key and read back as
        // UserData.
        UserData kept = (UserData) SPUtils.getObj(activity, "XINXIN_REDPACKET_USERDATA", null, UserData.class);
        assertEquals("r7", kept.getRole_id());
    }

    @Test
    public void advertFromPageAnswersThePageWithItsReward() throws Exception {
        page("showAdvert");
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Passes once the last loaded URL is the success callback carrying the reward
                // JSON. await fails after 10 s otherwise.
                return "javascript:onSuccussAdvertCallback('{\"name\":\"coin\",\"amount\":10}')"
                        .equals(shadowOf(webView).getLastLoadedUrl());
            }
        });
    }

    /** window.xinAnd.method(arg) from the page's thread; the WebView calls only @JavascriptInterface methods. */
    private void page(String method, final String... arg) throws Exception {
        final Object js = shadowOf(webView).getJavascriptInterface("xinAnd");
        // getMethod finds only public methods. An argument selects the one-String overload; no
        // argument selects the no-argument method.
        final Method call = arg.length == 0 ? js.getClass().getMethod(method) : js.getClass().getMethod(method, String.class);
        assertTrue(call.isAnnotationPresent(JavascriptInterface.class));
        FutureTask<Object> task = new FutureTask<>(new Callable<Object>() {
            public Object call() throws Exception { return call.invoke(js, (Object[]) arg); }
        });
        // task.get rethrows whatever the method threw, wrapped in ExecutionException, and throws
        // TimeoutException after 10 s. It waits only for the call itself; work the call posts
        // elsewhere is left to the caller's await.
        new Thread(task).start();
        task.get(10, TimeUnit.SECONDS);
    }

    /** One field of each rule request (of the type, if given) the server took. */
    private List<String> rules(String type, String field) {
        List<String> found = new ArrayList<>();
        for (GameServer.Request rule : server.requests("/report/rule")) {
            // A null type keeps every rule request.
            if (type == null || type.equals(rule.params.get("type"))) {
                found.add(rule.params.get(field));
            }
        }
        return found;
    }

    /** The params of the purchase events AppLog took. */
    private static List<JSONObject> purchases() throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : AppLog.getEvents()) {
            // Non-purchase events are skipped. The result keeps AppLog's order, so index i is the
            // i-th purchase.
            if ("purchase".equals(event.getString("event"))) {
                found.add(event.getJSONObject("params"));
            }
        }
        return found;
    }

    private static void awaitPurchases(final int count) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception { return purchases().size() >= count; }
        });
    }

    private static void await(Callable<Boolean> met) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // The condition is checked before any idle, so one already true returns at once. The
        // deadline is checked only after a false result.
        while (!met.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
