package com.zennolio.advert;

import android.app.Activity;

/**
 * Stand-in for the ad network: the built-in advert used when no channel class
 * com.xx.advert.impl.XXAdvert ships. Init and load succeed; show plays the advert through on the
 * UI thread and grants its reward.
 */
public class XXTestAdvert extends XXAbstractAdvert {

    private static final String REWARD_NAME = "coin";
    private static final int REWARD_AMOUNT = 10;

    private boolean initSuccess;

    @Override
    public void init(Activity activity, XXAdvertCallback callback) {
        initSuccess = true;
        callback.onInit();
    }

    @Override
    public void load(Activity activity, XXAdvertCallback callback) {
        callback.onLoad();
    }

    @Override
    public void show(Activity activity, final IXXAdvertCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onPlayStart();
                callback.onPlayComplete();
                callback.onReward(new XXReward(REWARD_NAME, REWARD_AMOUNT));
                callback.onAdvertClose();
            }
        });
    }

    @Override
    public void destroy() {
        initSuccess = false;
    }

    @Override
    public boolean isInitSuccess() {
        return initSuccess;
    }
}
