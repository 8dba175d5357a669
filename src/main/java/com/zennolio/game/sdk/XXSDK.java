package com.zennolio.game.sdk;

import com.zennolio.gamesdk.utils.LogUtil;

/**
 * Holds the game's callback and turns the SDK's result codes into its calls.
 */
public class XXSDK {

    private static XXSDK instance;
    private XxSDKCallBack callBack;

    public static XXSDK getInstance() {
        if (instance == null) {
            instance = new XXSDK();
        }
        return instance;
    }

    public void setSDKCallBack(XxSDKCallBack callBack) {
        this.callBack = callBack;
    }

    public XxSDKCallBack getSDKCallBack() {
        return callBack;
    }

    /**
     * 1 init success and 2 init failure, 8 logout success, 10 pay success, 11 pay failure and 33
     * pay cancel.
     */
    public void onResult(int code, String msg) {
        LogUtil.i("XXSDK onResult " + code + ": " + msg);
        if (callBack == null) {
            return;
        }
        switch (code) {
            case 1:
            case 2:
                callBack.onInitResult(code);
                break;
            case 8:
                callBack.onLogoutResult(code);
                break;
            case 10:
            case 11:
            case 33:
                callBack.onPayResult(code);
                break;
            default:
                break;
        }
    }
}
