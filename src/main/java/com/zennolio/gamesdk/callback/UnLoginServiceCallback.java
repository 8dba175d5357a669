package com.zennolio.gamesdk.callback;

/**
 * The answer to ServicesUtil.unLogin.
 */
public interface UnLoginServiceCallback {

    void onNext();

    void onError(int retCode, String error);
}
