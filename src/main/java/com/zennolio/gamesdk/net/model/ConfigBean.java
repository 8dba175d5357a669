package com.zennolio.gamesdk.net.model;

/**
 * The init answer.
 */
public class ConfigBean extends BaseData {

    private String game_url;
    private int hezi_show;
    private boolean session_switch;
    private long session_time;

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
}
