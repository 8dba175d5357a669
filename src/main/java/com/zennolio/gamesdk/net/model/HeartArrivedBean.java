/*
 * Holds the heartbeat's answer: one nested info object with two integer flags and a prompt text,
 * read only through getters.
 */
package com.zennolio.gamesdk.net.model;

/**
 * The heartbeat's answer: whether heartbeats go on, and the anti-indulgence prompt.
 */
public class HeartArrivedBean {

    /**
     * Stays null unless the parsed answer set it, so getInfo() may return null.
     */
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private int use_heart;
        private int is_sm_pop;
        private String sm_tip;

        public int getUse_heart() {
            return use_heart;
        }

        public int getIs_sm_pop() {
            return is_sm_pop;
        }

        public String getSm_tip() {
            return sm_tip;
        }
    }
}
