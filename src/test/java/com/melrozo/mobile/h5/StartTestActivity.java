/*
 * Opens TestActivity under Robolectric and shows the advert twice. The first time is by clicking
 * the native button, the second by calling the page bridge's showAdvert from a separate thread. It
 * prints the TestActivityAdv log lines after the click and the WebView's last loaded URL after the
 * bridge call. main runs the same test through JUnitCore, so the class can also be launched as a
 * plain Java program. It prints each failure's trace and exits with 0 on success, 1 otherwise.
 */
package com.melrozo.mobile.h5;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zennolio.gamesdk.utils.XxUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Start (see README): opens TestActivity under Robolectric, taps its button, then the page's, and
 * prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTestActivity {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartTestActivity.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(XxUtils.addRInfo("id", "button")).performClick();
        // Draining the main looper delivers the advert callbacks the click posted before the log
        // is read.
        shadowOf(getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestActivityAdv")) {
            System.out.println("button: " + item.msg);
        }

        WebView webView = (WebView) activity.findViewById(XxUtils.addRInfo("id", "webView"));
        final TestActivity.AndroidInterface page =
                (TestActivity.AndroidInterface) shadowOf(webView).getJavascriptInterface("androidInterface");
        // The bridge is called on its own thread, as page JavaScript would call it. join waits at
        // most 5 s, and the next idle runs what the call posted to the main thread.
        Thread js = new Thread(new Runnable() {
            @Override
            public void run() {
                page.showAdvert();
            }
        });
        js.start();
        js.join(5000);
        shadowOf(getMainLooper()).idle();
        System.out.println("page: " + shadowOf(webView).getLastLoadedUrl());
    }
}
