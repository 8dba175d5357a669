package com.zennolio.game.sdk.connect;

import com.xx.sdk.BuildConfig;

/**
 * Which account system this build joins: the SDK's own ("xinxin") or a channel's.
 */
public class XxConnectSDK {

    private static XxConnectSDK instance;

    public static XxConnectSDK getInstance() {
        if (instance == null) {
            instance = new XxConnectSDK();
        }
        return instance;
    }

    public boolean isXinxin() {
        return "xinxin".equals(BuildConfig.FLAVOR_NAME);
    }
}
