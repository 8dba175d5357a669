/*
 * Keeps the init answer and the login config's data in one lazily made shared instance; each
 * setter replaces its value and each getter returns what was last set. The switch readers look
 * into the login config and answer 0, false or empty text while it is null, so callers need no
 * null check of their own.
 */
package com.zennolio.gamesdk.utils;

import com.zennolio.gamesdk.net.model.ConfigBean;
import com.zennolio.gamesdk.net.model.LoginConfigBean;

/**
 * The server's init answer and login config; the switches read off and empty until the login
 * config arrives.
 */
public class DataUtil {

    private static DataUtil instance;
    private ConfigBean initConfig;
    private LoginConfigBean.DataBean loginConfig;

    /**
     * Not synchronized; racing first calls could each make an instance and keep different configs.
     */
    public static DataUtil getInstance() {
        if (instance == null) {
            instance = new DataUtil();
        }
        return instance;
    }

    public ConfigBean getInitConfig() {
        return initConfig;
    }

    public void setInitConfig(ConfigBean initConfig) {
        this.initConfig = initConfig;
    }

    public LoginConfigBean.DataBean getLoginConfig() {
        return loginConfig;
    }

    public void setLoginConfig(LoginConfigBean.DataBean loginConfig) {
        this.loginConfig = loginConfig;
    }

    public int FLOATVIEW_SWITCH() {
        return loginConfig == null ? 0 : loginConfig.getFloatview_switch();
    }

    public int GAME_FORUM_SWITCH() {
        return loginConfig == null ? 0 : loginConfig.getGame_forum_switch();
    }

    public int GIFT_RED_TIP_SWITCH() {
        return loginConfig == null ? 0 : loginConfig.getGift_red_tip_switch();
    }

    /**
     * Only the value 1 counts as on; 0, 2 or any other value reads as off.
     */
    public boolean LOGIN_ACTIVITY_SWITCH() {
        return loginConfig != null && loginConfig.getLogin_activity_switch() == 1;
    }

    /**
     * Once a config is set, this returns its field as it is, which is null when the answer carried
     * no forum address.
     */
    public String GAME_FORUM() {
        return loginConfig == null ? "" : loginConfig.getGame_forum();
    }
}
