/*
 * Callbacks the game registers through XxAPI.initSDK; XXSDK.onResult passes on the init, logout
 * and pay codes, and XxAPI calls the login and exit callbacks directly.
 */
package com.zennolio.game.sdk;

import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.net.model.ExtensionBean;

/**
 * What the game hears from the SDK.
 */
public interface XxSDKCallBack {

    void onExitResult(boolean isExit);

    void onExtension(ExtensionBean result);

    void onInitResult(int resultCode);

    void onLoginResult(XxUser xxUser);

    void onLogoutResult(int resultCode);

    void onPayResult(int resultCode);
}
