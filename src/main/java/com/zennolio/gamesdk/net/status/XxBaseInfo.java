package com.zennolio.gamesdk.net.status;

import com.zennolio.gamesdk.net.model.LoginReturn;

/**
 * The SDK's state that every request reads.
 */
public class XxBaseInfo {

    public static String gAppId = "";
    public static String gAppKey = "";
    public static String gChannelId = "";
    public static String gXinxinLogo = "";
    /**
     * No OAID provider ships here, so it stays empty.
     */
    public static String gOAId = "";
    public static LoginReturn gSessionObj;
}
