package com.zennolio.gamesdk.floatView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.xx.stub.GameServer;
import com.zennolio.game.sdk.XxSDKCallBack;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

    private GameServer server;
    private Activity activity;
    private final List<Integer> logouts = Collections.synchronizedList(new ArrayList<Integer>());

    @Before
    public void login() throws Exception {
        server = new GameServer().start();
        BaseService.BASE_URL = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XxAPI.getInstance().initSDK(activity, null, new XxSDKCallBack() {
            public void onExitResult(boolean isExit) { }
            public void onExtension(ExtensionBean result) { }
            public void onInitResult(int resultCode) { }
            public void onLoginResult(XxUser xxUser) { }
            public void onLogoutResult(int resultCode) { logouts.add(resultCode); }
            public void onPayResult(int resultCode) { }
        });
        // What login does once the server has signed the player in.
        XxHttpUtils.getInstance().post().url(BaseService.getInstance().REGISTER())
                .addParams("user_name", "player1").addParams("password", "pw1").build()
                .execute(new Callback<LoginReturn>(LoginReturn.class) {
                    protected void onError(int code, String msg) { }
                    protected void onNext(LoginReturn data) {
                        XxBaseInfo.gSessionObj = data;
                        XxAPI.getInstance().onLoginSuccess(activity);
                    }
                });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window("xinxin_float_ball") != null;
            }
        });
    }

    @After
    public void tearDown() {
        FloatView.getInstance().destroyFloat();
        XxBaseInfo.gSessionObj = null;
        DataUtil.getInstance().setLoginConfig(null);
        DataUtil.getInstance().setInitConfig(null);
        server.stop();
    }

    @Test
    public void ballOpensMenuWithTheEntriesTheLoginConfigSwitchesOn() {
        assertEquals(View.VISIBLE, find(window("xinxin_float_ball"), "xinxin_float_red_dot").getVisibility());
        View menu = openMenu();
        for (String entry : new String[]{"account", "service", "gif", "web", "hide", "quanzi", "coupon", "redpacket"}) {
            assertEquals(entry, View.VISIBLE, find(menu, "xinxin_rbtn_float_" + entry).getVisibility());
        }
        assertEquals(View.GONE, find(menu, "xinxin_rbtn_float_box").getVisibility());
        assertEquals(View.VISIBLE, find(menu, "xinxin_red_dot").getVisibility());
        assertEquals(View.GONE, find(menu, "xinxin_red_dot_kf").getVisibility());
        waitForEvent("160");
    }

    private View openMenu() {
        find(window("xinxin_float_ball"), "xinxin_float_ball").performClick();
        ShadowLooper.idleMainLooper();
        View menu = window("xinxin_rg_float_radiogroup");
        assertNotNull(menu);
        return menu;
    }

    private void click(String entry) {
        find(openMenu(), "xinxin_rbtn_float_" + entry).performClick();
        ShadowLooper.idleMainLooper();
        assertNull("menu closed", window("xinxin_rg_float_radiogroup"));
    }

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
