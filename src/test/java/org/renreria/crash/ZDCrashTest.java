/*
 * Drives ZDCrash end to end against a local HTTPS ReportServer and checks the reports it takes,
 * plus the bytes2kb size rule on its own. The flow test inits once and expects a launch report
 * (action 1) carrying the current trace id, then sends two crashes as action -1 reports. The
 * second crash is sent while the server refuses it, so its log stays on disk until reportCrash
 * resends it. The default uncaught-exception handler is saved first and put back in finally, so
 * later tests start from the same handler.
 */
package org.renreria.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renreria.crash.stub.ReportServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xcrash.TombstoneManager;

@RunWith(RobolectricTestRunner.class)
public class ZDCrashTest {

    // ZDCrash and xCrash keep static state, so one test drives the whole flow.
    @Test
    public void launchAndCrashesReachReportServer() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        ReportServer server = ReportServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            ZDCrash crash = ZDCrash.getInstance();
            crash.init(context, new CrashConfig.Builder().setAppId("1001").setSdkVersion("3.8.7")
                    .setServerHost(server.host()).build());
            // The launch report is sent in the background, so the test waits up to 30 s for the
            // first kept report.
            assertTrue(server.await(1, 30000));
            JSONObject launch = server.reports().get(0);
            assertEquals(1, launch.getInt("action"));
            assertEquals(crash.getTraceId(), launch.getString("trace_id"));
            // Other processes keep the saved trace id; the main process makes a new one.
            assertEquals(crash.getTraceId(), crash.getTraceId(context, false));
            assertNotEquals(crash.getTraceId(), crash.getTraceId(context, true));
            // The expected result is that a second init leaves the first config in place, so the
            // SDK version still reads 3.8.7.
            crash.init(context, new CrashConfig.Builder().setSdkVersion("9").build());
            assertEquals("3.8.7", crash.getSdkVersion());

            crash.disposeException(new Thread("game"), new IllegalStateException("first crash"));
            assertTrue(server.await(2, 30000));
            JSONObject report = server.reports().get(1);
            assertEquals(-1, report.getInt("action"));
            // The log's text only, up to xCrash's closing line without its zero padding, and its size.
            String log = report.getString("log");
            assertTrue(log.contains("first crash"));
            assertEquals(-1, log.indexOf('\0'));
            assertTrue(log.endsWith("+++\n"));
            // log_size is the log's UTF-8 byte count passed through bytes2kb, not its character
            // count.
            assertEquals(ZDCrash.bytes2kb(log.getBytes("UTF-8").length), report.getInt("log_size"));
            awaitNoLogs();

            // Refused while the server is down: the log stays until reportCrash sends it.
            server.setDown(true);
            crash.disposeException(new Thread("game"), new IllegalStateException("second crash"));
            // While the server is down, await counts refused reports rather than kept ones, so 1
            // here means the second crash was tried and answered 503.
            assertTrue(server.await(1, 30000));
            // Because the send was refused, exactly one xCrash log must still be on disk.
            assertEquals(1, TombstoneManager.getAllTombstones().length);
            server.setDown(false);
            crash.reportCrash();
            // Three kept reports are expected now: the launch, the first crash and the resent
            // second crash.
            assertTrue(server.await(3, 30000));
            assertTrue(server.reports().get(2).getString("log").contains("second crash"));
            awaitNoLogs();
        } finally {
            server.stop();
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /**
     * Polls every 20 ms for up to 30 s until each log has been removed after a successful send,
     * then asserts none remain.
     */
    private static void awaitNoLogs() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (TombstoneManager.getAllTombstones().length > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(0, TombstoneManager.getAllTombstones().length);
    }

    @Test
    public void bytes2kbGivesKbUpToOneMbThenWholeMb() {
        // 1536 bytes is 1.5 KB and gives 2, 1048576 bytes gives 1024 KB, and one byte more
        // switches to whole MB and gives 1, while 3670016 bytes (3.5 MB) gives 3.
        assertEquals(2, ZDCrash.bytes2kb(1536));
        assertEquals(1024, ZDCrash.bytes2kb(1024 * 1024));
        assertEquals(1, ZDCrash.bytes2kb(1024 * 1024 + 1));
        assertEquals(3, ZDCrash.bytes2kb(3670016));
    }
}
