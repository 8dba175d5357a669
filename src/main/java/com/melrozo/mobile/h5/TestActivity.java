/*
 * A test screen for the ad manager. It loads a local HTML page from the app's assets and offers
 * two ways to show an ad: a native button and a JavaScript bridge the page can call. The button
 * only logs each ad event. The bridge also reports errors and rewards back to the page by running
 * its onFailAdvertCallback or onSuccussAdvertCallback through javascript: URLs, each posted to the
 * UI thread, and shows a toast for errors. The ad manager is destroyed when the screen goes.
 */
package com.melrozo.mobile.h5;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zennolio.advert.IXXAdvertCallback;
import com.zennolio.advert.XXAdvertManager;
import com.zennolio.advert.XXReward;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.gamesdk.utils.XxUtils;

import org.json.JSONObject;

import java.util.HashMap;

public class TestActivity extends Activity {

    private static final String TAG = "TestActivityAdv";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(XxUtils.addRInfo("layout", "test_activity"));

        webView = (WebView) findViewById(XxUtils.addRInfo("id", "webView"));
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts call the bridge as androidInterface.showAdvert().
        webView.addJavascriptInterface(new AndroidInterface(),"androidInterface");
        // A WebChromeClient is needed for alert() in the page to show a dialog; this one keeps the
        // default handling.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.loadUrl("file:///android_asset/index.html");

        findViewById(XxUtils.addRInfo("id", "button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ad events from this button are only logged; nothing is sent to the page.
                XXAdvertManager.getInstance().showAdvert(TestActivity.this, new IXXAdvertCallback() {
                    @Override
                    public void onAdvertClose() {
                        Log.i(TAG, "onAdvertClose");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Log.i(TAG, "onError:" + code + "," + msg);
                    }

                    @Override
                    public void onInit() {
                        Log.i(TAG, "onInit");
                    }

                    @Override
                    public void onLoad() {
                        Log.i(TAG, "onLoad");
                    }

                    @Override
                    public void onPlayComplete() {
                        Log.i(TAG, "onPlayComplete");
                    }

                    @Override
                    public void onPlayStart() {
                        Log.i(TAG, "onPlayStart");
                    }

                    @Override
                    public void onReward(XXReward reward) {
                        Log.i(TAG, "onReward:" + reward);
                    }
                });
            }
        });
    }

    public class AndroidInterface{

        @JavascriptInterface
        public void showAdvert(){
            // Every call starts a new ad with a fresh callback; results reach the page only for
            // errors and rewards.
            XXAdvertManager.getInstance().showAdvert(TestActivity.this, new IXXAdvertCallback() {
                @Override
                public void onAdvertClose() {
                    Log.i(TAG, "onAdvertClose");
                }

                @Override
                public void onError(final int code, final String msg) {
                    Log.i(TAG, "onError:" + code + "," + msg);
                    // msg is quoted as a JSON string; for example, code -20 and msg x give
                    // {"code":-20,"error":"x"}.
                    final String jsonParam = "{\"code\":"+code+",\"error\":"+JSONObject.quote(msg)+"}";
                    // WebView calls must run on the UI thread, hence the post.
                    TestActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // escaped so the text stays inside the single-quoted JS string
                            webView.loadUrl("javascript:onFailAdvertCallback('"
                                    + jsonParam.replace("\\", "\\\\").replace("'", "\\'") +"')");
                            // Codes -10, -20 and -30 map to init, load and play failure text; any
                            // other code gives null, so the toast begins with the word null.
                            HashMap<Integer, String> errorMsgMap = new HashMap<Integer, String>() {
                                {
                                    put(-10, "广告初始化失败");
                                    put(-20, "广告加载失败");
                                    put(-30, "广告播放失败");
                                }
                            };
                            ToastUtils.toastShow(webView.getContext(), errorMsgMap.get(code) + "\n" + msg);
                        }
                    });

                }

                @Override
                public void onInit() {
                    Log.i(TAG, "onInit");
                }

                @Override
                public void onLoad() {
                    Log.i(TAG, "onLoad");
                }

                @Override
                public void onPlayComplete() {
                    Log.i(TAG, "onPlayComplete");
                }

                @Override
                public void onPlayStart() {
                    Log.i(TAG, "onPlayStart");
                }

                @Override
                public void onReward(final XXReward reward) {
                    Log.i(TAG, "onReward:" + reward);
                    TestActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The page must define a function with exactly this spelling; it
                            // receives the reward.toJsonStr() text, escaped as in the error case.
                            webView.loadUrl("javascript:onSuccussAdvertCallback('"
                                    + reward.toJsonStr().replace("\\", "\\\\").replace("'", "\\'") +"')");
                        }
                    });
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the ad manager whenever this screen is destroyed, before super.
        XXAdvertManager.getInstance().destroy();
        super.onDestroy();
    }
}
