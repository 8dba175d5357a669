/*
 * Stand-in for the ad-attribution service's ILogger (ByteDance AppLog, not served here): where
 * AppLog writes its log.
 */
package com.bytedance.applog;

public interface ILogger {

    void log(String s, Throwable throwable);
}
