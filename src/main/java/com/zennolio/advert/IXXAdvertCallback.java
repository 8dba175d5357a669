package com.zennolio.advert;

/**
 * What the game hears while a rewarded advert is shown.
 */
public interface IXXAdvertCallback {

    void onAdvertClose();

    void onError(int code, String msg);

    void onInit();

    void onLoad();

    void onPlayComplete();

    void onPlayStart();

    void onReward(XXReward reward);
}
