/*
 * Stand-in for the ad-attribution service's InitConfig (ByteDance AppLog, not served here): keeps
 * the settings AppLog.init is given.
 */
package com.bytedance.applog;

/**
 * Only stores the aid and channel from construction and the values set afterwards; of these, only
 * aid, channel, logEnable and logger can be read back, through package-private getters.
 */
public class InitConfig {

    private final String aid;
    private final String channel;
    private int uriConfig;
    private boolean logEnable;
    private ILogger logger;
    private boolean enablePlay;
    private boolean autoStart;
    private boolean imeiEnable;
    private boolean autoTrackEnabled;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setImeiEnable(boolean imeiEnable) {
        this.imeiEnable = imeiEnable;
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
        this.autoTrackEnabled = autoTrackEnabled;
    }

    String getAid() {
        return aid;
    }

    String getChannel() {
        return channel;
    }

    boolean isLogEnable() {
        return logEnable;
    }

    ILogger getLogger() {
        return logger;
    }
}
