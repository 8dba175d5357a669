package com.melrozo.mobile.h5;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zennolio.advert.IXXAdvertCallback;
import com.zennolio.advert.XXAdvertManager;
import com.zennolio.advert.XXReward;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.utils.JsonUtils;
import com.zennolio.gamesdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * The game page's bridge, window.xinAnd: pay, role data and the rewarded advert. The page calls it
 * off the UI thread; the advert's answers go back to the page on the UI thread.
 */
public class WebJs {

    private final Activity activity;
    private final WebView webView;

    public WebJs(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * json: the XXPayParams fields, e.g. {"productId":"1","productName":"60钻石","buyNum":1,"price":6}.
     */
    @JavascriptInterface
    public void pay(String json) {
        XxAPI.getInstance().pay(activity, JsonUtils.fromJson(json, XXPayParams.class));
    }

    /**
     * json: the XXUserExtraData fields, e.g. {"dataType":4,"roleID":"r1","roleLevel":"2"}.
     */
    @JavascriptInterface
    public void submitExtraData(String json) {
        XxAPI.getInstance().submitExtraData(JsonUtils.fromJson(json, XXUserExtraData.class));
    }

    /**
     * Answers the page with onSuccussAdvertCallback('reward json') or onFailAdvertCallback('{"code":..,"error":..}').
     */
    @JavascriptInterface
    public void showAdvert() {
        XXAdvertManager.getInstance().showAdvert(activity, new IXXAdvertCallback() {
            @Override
            public void onAdvertClose() {
            }

            @Override
            public void onError(int code, String msg) {
                LogUtil.e("advert onError:" + code + "," + msg);
                answer("onFailAdvertCallback", "{\"code\":" + code + ",\"error\":" + JSONObject.quote(msg) + "}");
            }

            @Override
            public void onInit() {
            }

            @Override
            public void onLoad() {
            }

            @Override
            public void onPlayComplete() {
            }

            @Override
            public void onPlayStart() {
            }

            @Override
            public void onReward(XXReward reward) {
                answer("onSuccussAdvertCallback", reward.toJsonStr());
            }
        });
    }

    private void answer(final String function, final String json) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // escaped so the text stays inside the single-quoted JS string
                webView.loadUrl("javascript:" + function + "('"
                        + json.replace("\\", "\\\\").replace("'", "\\'") + "')");
            }
        });
    }
}
