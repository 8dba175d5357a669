package com.zennolio.gamesdk.net.model;

/**
 * The init answer.
 */
public class ConfigBean extends BaseData {

    private String game_url;
    private int hezi_show;
    private boolean session_switch;
    private long session_time;
    private String update_type;
    private String update_tip;
    private String download_type;
    private String download_path;
    private String version_name;

    public String getGameUrl() {
        return game_url;
    }

    public int getHeziShow() {
        return hezi_show;
    }

    /**
     * True skips the ReportBus sessions (no heartbeats), as BusReporter reads SDK_SESSION_SWITCH.
     */
    public boolean getSessionSwitch() {
        return session_switch;
    }

    public long getSessionTime() {
        return session_time;
    }

    /** Empty when there is no update; "3" is a forced one. */
    public String getUpdateType() {
        return update_type;
    }

    public String getUpdateTip() {
        return update_tip;
    }

    /** "1" downloads in the browser, else in the app. */
    public String getDownloadType() {
        return download_type;
    }

    public String getDownloadPath() {
        return download_path;
    }

    public String getVersionName() {
        return version_name;
    }
}
