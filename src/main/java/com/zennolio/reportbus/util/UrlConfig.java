/*
 * Immutable pair of addresses built only through createUriConfig: ReportBus posts each event to
 * the trace address and reads the heart address at every onLine.
 */
package com.zennolio.reportbus.util;

/**
 * The addresses events (trace) and heartbeats (heart) are posted to.
 */
public class UrlConfig {

    private final String traceUrl;
    private final String heartUrl;

    private UrlConfig(String traceUrl, String heartUrl) {
        this.traceUrl = traceUrl;
        this.heartUrl = heartUrl;
    }

    public static UrlConfig createUriConfig(String traceUrl, String heartUrl) {
        return new UrlConfig(traceUrl, heartUrl);
    }

    public String getTraceUrl() {
        return traceUrl;
    }

    public String getHeartUrl() {
        return heartUrl;
    }
}
