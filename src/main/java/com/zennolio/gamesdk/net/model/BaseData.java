package com.zennolio.gamesdk.net.model;

/**
 * The fields every server answer has: ret 1 is success, msg says why not.
 */
public class BaseData {

    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "BaseData{ret=" + ret + ", msg='" + msg + "'}";
    }
}
