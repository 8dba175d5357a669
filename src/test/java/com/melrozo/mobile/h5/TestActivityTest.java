/*
 * Checks TestActivity's advert flow with the manager holding no advert of its own. The native
 * button and the page bridge must each log the same six callback lines under TestActivityAdv and
 * leave no dialog showing. The page path must also send the result back to the WebView as a
 * javascript: URL. setUp calls XXAdvertManagerTest.reset before building the activity, so each
 * test starts with a fresh manager singleton and no leftover loading dialog.
 */
package com.melrozo.mobile.h5;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zennolio.advert.XXAdvertManagerTest;
import com.zennolio.gamesdk.utils.XxUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /**
     * The expected callback order. The reward line embeds XXReward's toString text, so changing
     * that format breaks these asserts.
     */
    private static final List<String> PLAYED = asList("onInit", "onLoad", "onPlayStart", "onPlayComplete",
            "onReward:XXReward{name=coin, amount=10}", "onAdvertClose");

    private TestActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // null clears the advert the manager holds.
        XXAdvertManagerTest.reset(null);
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        webView = (WebView) activity.findViewById(XxUtils.addRInfo("id", "webView"));
    }

    /**
     * Collects the messages logged under TestActivityAdv, in the order they were logged.
     */
    private List<String> logs() {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestActivityAdv")) {
            logs.add(item.msg);
        }
        return logs;
    }

    /** Calls the page's androidInterface.showAdvert() off the main thread, as the page does. */
    private void showAdvertFromPage() throws InterruptedException {
        final TestActivity.AndroidInterface bridge =
                (TestActivity.AndroidInterface) shadowOf(webView).getJavascriptInterface("androidInterface");
        Thread js = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.showAdvert();
            }
        });
        js.start();
        js.join(5000);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void nativeButtonShowsTheAdvert() {
        activity.findViewById(XxUtils.addRInfo("id", "button")).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(PLAYED, logs());
        // Once the advert has run, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pageShowsTheAdvertAndReceivesTheReward() throws Exception {
        showAdvertFromPage();
        assertEquals(PLAYED, logs());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The reward reaches the page as JSON, passed inside a single-quoted argument of the
        // callback.
        assertEquals("javascript:onSuccussAdvertCallback('{\"name\":\"coin\",\"amount\":10}')",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageHearsOfAFailedLoad() throws Exception {
        // initDone skips init. Three load failures use up the three tries asserted in
        // XXAdvertManagerTest, so the error reaches the page.
        XXAdvertManagerTest.FailingAdvert advert = new XXAdvertManagerTest.FailingAdvert();
        advert.initDone = true;
        advert.loadFails = 3;
        XXAdvertManagerTest.reset(advert);
        showAdvertFromPage();
        // Load retries are 500 ms apart, so the toast is polled up to 250 × 20 ms, about 5 s of
        // wall time, while the looper is drained.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("javascript:onFailAdvertCallback('{\"code\":-20,\"error\":\"load failed\"}')",
                shadowOf(webView).getLastLoadedUrl());
        // The toast holds a fixed first line and then the advert's own error message.
        assertEquals("广告加载失败\nload failed", ShadowToast.getTextOfLatestToast());
    }
}
