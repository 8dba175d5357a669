/*
 * Builds a JSON report of the trace id, oaid, app settings, online time and device string, adds
 * the saved crash log text when the path points to a file, and posts it to the report address
 * derived from the config's server host. setAction must come before doAction, which blocks its
 * thread and passes any I/O or JSON failure to the caller.
 */
package org.renreria.crash.task;

import org.json.JSONObject;
import org.renreria.crash.BaseService;
import org.renreria.crash.CrashConfig;
import org.renreria.crash.Logger;
import org.renreria.crash.OnLineThread;
import org.renreria.crash.ZDCrash;
import org.renreria.crash.util.CommonUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import xcrash.TombstoneManager;

/**
 * Sends one report (action 1 launch, -1 crash) to the report server; a crash log that the server
 * took is deleted, otherwise it stays for ZDCrash.reportCrash().
 */
public class XXReportTask {

    private final String logPath;
    private final CrashConfig config;
    /**
     * Left at 0 when setAction is never called.
     */
    private int action;

    public XXReportTask(String logPath, CrashConfig config) {
        this.logPath = logPath;
        this.config = config;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void doAction() throws Exception {
        // Blocks the calling thread for the configured seconds before anything is read or sent, so
        // 3 means a 3000 ms pause.
        Thread.sleep(config.getSleepSecond() * 1000L);
        ZDCrash crash = ZDCrash.getInstance();
        OnLineThread onLineThread = crash.getOnLineThread();
        JSONObject report = new JSONObject()
                .put("action", action)
                .put("trace_id", crash.getTraceId())
                .put("oaid", crash.getOaid())
                .put("app_id", config.getAppId())
                .put("sdk_version", config.getSdkVersion())
                .put("platform", config.getPlatform())
                .put("channel", config.getChannel())
                .put("online_time", onLineThread == null ? 0 : onLineThread.getOnlineTime())
                .put("device", CommonUtils.getDeviceParams(crash.getContext()));
        File log = logPath == null ? null : new File(logPath);
        if (log != null && log.isFile()) {
            // xCrash writes into a reused placeholder file padded with zeros: send the text only.
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            try (InputStream in = new BufferedInputStream(new FileInputStream(log))) {
                // b > 0 stops at the first zero byte as well as at end of file: "abc" followed by
                // padding yields "abc" and a log_size computed from 3 bytes.
                for (int b = in.read(); b > 0; b = in.read()) {
                    content.write(b);
                }
            }
            report.put("log", new String(content.toByteArray(), StandardCharsets.UTF_8))
                    .put("log_size", ZDCrash.bytes2kb(content.size()));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(BaseService.buglyApi(config.getServerHost())).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(report.toString().getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        Logger.i("XXReportTask action " + action + " answered " + code);
        // log is non-null whenever logPath was given, even if it was not a file; any non-2xx code
        // such as 404 or 500 leaves the file in place.
        if (code / 100 == 2 && log != null) {
            TombstoneManager.deleteTombstone(logPath);
        }
    }
}
