/*
 * A lazily built singleton whose logout hands ServicesUtil the activity last recorded in
 * XXSDKContext.
 */
package com.zennolio.game.sdk.plugin;

import com.zennolio.game.sdk.XXSDKContext;
import com.zennolio.gamesdk.utils.ServicesUtil;

/**
 * The account plugin's entry: logout is the SDK's own.
 */
public class XinxinUser {

    private static XinxinUser instance;

    public static XinxinUser getInstance() {
        if (instance == null) {
            instance = new XinxinUser();
        }
        return instance;
    }

    public void logout() {
        // The activity comes from XxAPI's init, start and resume calls, so it is still null if
        // logout runs before initSDK.
        ServicesUtil.logout(XXSDKContext.getCurrentActivity(), null);
    }
}
