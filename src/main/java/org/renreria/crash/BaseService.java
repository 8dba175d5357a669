/*
 * Holds the crash-report host and path as shared volatile statics; buglyApi builds the log URL
 * from a host.
 */
package org.renreria.crash;

/**
 * 事故上报域名
 */
public class BaseService {
    public static volatile String SERVER_HOST = "report-server.example";

    public static volatile String BUGLY = "/bugly/log";

    public static String buglyApi(String SERVER_HOST) {
        // A null argument falls back to the static SERVER_HOST as read at call time.
        return SERVER_HOST == null ? "https://bugly-g." + BaseService.SERVER_HOST + "/bugly/log" : "https://bugly-g." + SERVER_HOST + "/bugly/log";
    }
}
