/*
 * Holds the login config answer: one data object with the float menu's integer switches, text
 * addresses and a nested event info of icon and address. DataUtil keeps the data object and reads
 * its switches, answering 0, false or empty text while none is kept.
 */
package com.zennolio.gamesdk.net.model;

/**
 * The login config fetched after login: the float menu's switches and addresses.
 */
public class LoginConfigBean extends BaseData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The switches are plain ints; DataUtil counts login_activity_switch as on only when it equals
     * 1, while the other switches are handed on as they are.
     */
    public static class DataBean {
        private int switch_official;
        private String official_url;
        private int coupon_open;
        private EventInfo event_info;
        private int floatview_switch;
        private int game_forum_switch;
        private String game_forum;
        private int gift_red_tip_switch;
        private int login_activity_switch;
        private String contact;

        public int getSwitch_official() {
            return switch_official;
        }

        public String getOfficial_url() {
            return official_url;
        }

        public int getCoupon_open() {
            return coupon_open;
        }

        /**
         * The field is event_info, but this getter drops the underscore that the other getters
         * keep.
         */
        public EventInfo getEventInfo() {
            return event_info;
        }

        public int getFloatview_switch() {
            return floatview_switch;
        }

        public int getGame_forum_switch() {
            return game_forum_switch;
        }

        public String getGame_forum() {
            return game_forum;
        }

        public int getGift_red_tip_switch() {
            return gift_red_tip_switch;
        }

        public int getLogin_activity_switch() {
            return login_activity_switch;
        }

        public String getContact() {
            return contact;
        }
    }

    /**
     * Declared beside DataBean rather than inside it; DataBean.event_info refers to it.
     */
    public static class EventInfo {
        private String icon;
        private String address;

        public String getIcon() {
            return icon;
        }

        public String getAddress() {
            return address;
        }
    }
}
