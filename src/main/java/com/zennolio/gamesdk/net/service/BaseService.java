/*
 * Builds every SDK server address by putting a fixed path after BASE_URL. BASE_URL is read on each
 * call, so a change to it shows up in every later address. A lazily made shared instance serves
 * the methods, which hold no state of their own.
 */
package com.zennolio.gamesdk.net.service;

/**
 * The SDK server's addresses, all under one base address: the system property xinxin.server, or
 * the production default.
 */
public class BaseService {

    /**
     * Volatile, so a base set on one thread is seen by the next address built on another; base B
     * gives LOGIN() as B followed by /sdk/login.
     */
    public static volatile String BASE_URL = System.getProperty("xinxin.server", "https://sdk.xinxin-game.example");

    private static BaseService instance;

    /**
     * Not synchronized; two racing first calls may make two instances, though each builds the same
     * addresses.
     */
    public static BaseService getInstance() {
        if (instance == null) {
            instance = new BaseService();
        }
        return instance;
    }

    /**
     * No slash is added between the two parts, so a BASE_URL that ends in one gives a double
     * slash.
     */
    private String api(String path) {
        return BASE_URL + path;
    }

    public String INIT() {
        return api("/sdk/init");
    }

    public String REGISTER() {
        return api("/sdk/register");
    }

    public String LOGIN() {
        return api("/sdk/login");
    }

    public String LOGOUT() {
        return api("/sdk/logout");
    }

    public String LOGIN_CONFIG() {
        return api("/sdk/login_config");
    }

    public String GIFT_LIST() {
        return api("/sdk/gift_list");
    }

    public String COUPON_LIST() {
        return api("/sdk/coupon_list");
    }

    public String ORDER() {
        return api("/sdk/order");
    }

    public String PAY_STATUS() {
        return api("/sdk/pay_status");
    }

    /**
     * The report addresses sit under /report, not /sdk.
     */
    public String EVENT_TRACE() {
        return api("/report/trace");
    }

    public String EVENT_HEART() {
        return api("/report/heart");
    }

    public String TT_REPORT_RULE() {
        return api("/report/rule");
    }

    public String TT_REPORT_SUCCESS() {
        return api("/report/success");
    }
}
