/*
 * Hosts an H5 game in a full-screen WebView whose requests pass through a cache interceptor.
 * onCreate shows a splash image. After 1.5 s it swaps in a loading image, builds the WebView and
 * retry dialog, and then starts the SDK. A successful init requests login, and the login result
 * gives the game URL, which is stored and loaded. A finished page other than about:blank removes
 * the overlay image. Logout and network errors blank the page: logout restores the loading image,
 * and errors raise the retry dialog, which reloads the stored URL. Lifecycle, result, intent and
 * permission callbacks are forwarded to XxAPI.
 */
package com.melrozo.mobile.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennolio.advert.XXAdvertManager;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.net.model.ExtensionBean;
import com.zennolio.gamesdk.utils.LogUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import com.melrozo.mobile.cachewebviewlib.WebViewCacheInterceptorInst;
import com.bumptech.glide.Glide;

public class H5MainActivity extends Activity {

    /**
     * Built on the first failed init and reused for every later failure.
     */
    private AlertDialog alertDialog;
    private H5ErrorDialog errorDialog;
    private WebView webView;

    /**
     * The current overlay (splash or loading image), drawn above the WebView; it is null after
     * removal.
     */
    private ImageView backGround;
    private RelativeLayout root;

    /**
     * Game URL from the last login; it is null until then, and while it is null the retry button
     * reloads nothing.
     */
    private String url = null;

    private void destroyImageView(){
        // An image not attached to root is left as it is, field included.
        if (backGround != null && backGround.getParent() != null){
            root.removeView(backGround);
            backGround = null;
        }
    }

    private void initSDK(final Bundle savedInstanceState){

        // savedInstanceState is final so the failure dialog below can re-run this same init.
        XxAPI.getInstance().initSDK(this, savedInstanceState, new XxSDKCallBack() {

            @Override
            public void onExitResult(boolean isExit) {
                // System.exit ends the whole process right after finishing, not just this screen.
                if (isExit) {
                    finish();
                    System.exit(0);
                }
            }

            @Override
            public void onExtension(ExtensionBean result) {

            }

            @Override
            public void onInitResult(int resultCode) {
                // Code 1 is treated as success, and login is posted to the UI thread.
                if (resultCode == 1) {
                    LogUtil.i("h5 activity init success");
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            XxAPI.getInstance().login(H5MainActivity.this);
                        }
                    });
                } else {
                    // Any other code shows a non-cancelable dialog; its button re-runs initSDK
                    // with the same state and then requests login right away.
                    if (alertDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(H5MainActivity.this);
                        builder.setTitle("系统提示");
                        builder.setMessage("网络不给力哦！点\"确定\"重试。");
                        builder.setCancelable(false);
                        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (alertDialog != null){
                                    alertDialog.dismiss();
                                }
                                initSDK(savedInstanceState);
                                XxAPI.getInstance().login(H5MainActivity.this);
                            }
                        });

                        alertDialog = builder.create();
                    }

                    alertDialog.show();
                }
            }

            @Override
            public void onLoginResult(XxUser xxUser) {
                // Storing url before loading lets the retry dialog reload this page later; the
                // load is posted because the WebView is used on the UI thread.
                final String gameUrl = Util.getUrl(xxUser);
                LogUtil.i("gameUrl : " + gameUrl);
                url = gameUrl;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebViewCacheInterceptorInst.getInstance().loadUrl(webView, gameUrl);
                    }
                });
            }

            @Override
            public void onLogoutResult(int resultCode) {
                // Only code 8 is handled: the loading image covers the screen, the page is blanked
                // and login is requested again; other codes are ignored.
                if (resultCode == 8){
                    LogUtil.i("onLogoutResult success");
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                                showLoadingView();
                                // about:blank does not remove the overlay in onPageFinished, so
                                // the loading image stays until the next game page finishes.
                                WebViewCacheInterceptorInst.getInstance().loadUrl(webView, "about:blank");
                            }
                        });
                    XxAPI.getInstance().login(H5MainActivity.this);
                }
            }

            @Override
            public void onPayResult(int resultCode) {
                // Results are only logged; codes other than 10, 11 and 33 leave no trace.
                switch (resultCode) {
                    case 11:
                        LogUtil.i("pay fail");
                        break;
                    case 33:
                        LogUtil.i("pay cancel");
                        break;
                    case 10:
                        LogUtil.i("pay success");
                        break;
                }
            }

        });
    }

    private void initView(){

        // H5内容载入WebView
        webView = new WebView(this);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 puts the WebView beneath any overlay image, which showImageView appends on top.
        root.addView(webView , 0);
        initWebView();

        // getInstance keeps one dialog per activity, so this listener binds to this activity's.
        errorDialog = H5ErrorDialog.getInstance(this, new H5ErrorDialog.onRetryButtonClickListener() {
            @Override
            public void onRetryButtonClick() {
                if (url != null) {
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webView,url);
                }
            }
        });
    }

    private void initWebView(){


        // Scripts, DOM storage and databases are enabled for the game; file URLs may load, but
        // scripts in pages from them cannot read other files or other origins.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);

        webView.getSettings().setDatabaseEnabled(true);

        //添加webview js接口
        webView.addJavascriptInterface(new WebJs(this,webView), "xinAnd");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webview, String url) {
                super.onPageFinished(webview, url);
                LogUtil.i("onPageFinished");
                // Blank loads come from logout and error handling, so they keep the overlay; any
                // other finished page removes it.
                if(!"about:blank".equals(url)){
                    destroyImageView();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                LogUtil.e("onReceivedError old!");
                LogUtil.e("WebView loading error!");
                switch (errorCode) {
                    // Network failures (no host, no connection, time-out) and proxy-authentication
                    // failures blank the page and show the retry dialog; other errors are just logged.
                    case ERROR_HOST_LOOKUP:
                    case ERROR_CONNECT:
                    case ERROR_TIMEOUT:
                    case ERROR_PROXY_AUTHENTICATION:
                    {
                        // The page is blanked before the dialog opens; the isShowing check avoids
                        // a second show when errors repeat.
                        webView.loadUrl("about:blank");
                        if(!errorDialog.isShowing()){
                            errorDialog.show();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                LogUtil.e("onReceivedError new!");
                LogUtil.e("WebView loading error!");

                // super hands main-frame errors to the older callback above; this also applies its
                // proxy rule to every request. getErrorCode needs API 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (webResourceError.getErrorCode() == ERROR_PROXY_AUTHENTICATION) {
                        webView.loadUrl("about:blank");
                        if(!errorDialog.isShowing()){
                            errorDialog.show();
                        }
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Every resource request goes to the cache interceptor; a null response from it
                // lets the WebView fetch the resource itself.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }
        });
    }

    private void setFullscreen() {
        // The translucent status bar and layout flags let content draw under the bars;
        // IMMERSIVE_STICKY lets a swipe reveal them briefly before they hide again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Replaces any current overlay with a full-screen image named imgName, stretched with FIT_XY
     * and added last so it sits on top.
     */
    private void showImageView(String imgName , View.OnClickListener listener){
        destroyImageView();
        int imgId = XxUtils.addRInfo(H5MainActivity.this , "drawable" , imgName);
        backGround = new ImageView(this);
        backGround.setScaleType(ImageView.ScaleType.FIT_XY);
        backGround.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // With id 0 no image is loaded, yet the view is still added and takes the listener; Glide
        // decodes at 1280x720 in landscape and 720x1280 otherwise.
        if(imgId != 0){
            Glide.with(this).load(imgId).override(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1280 : 720,
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 720 : 1280).into(backGround);
        }
        if(listener != null)
            backGround.setOnClickListener(listener);
        root.addView(backGround);
    }

    private void showLoadingView(){
        // Tapping the loading image requests login again, giving the user a manual retry.
        showImageView("h5background", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XxAPI.getInstance().login(H5MainActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode , int resultCode , Intent data){
        super.onActivityResult(requestCode , resultCode , data);
        XxAPI.getInstance().onActivityResult(requestCode , resultCode , data);
    }

    @Override
    public void  onBackPressed(){
        // The SDK's exit prompt decides: onExitResult finishes the activity only when exit is confirmed.
        XxAPI.getInstance().exit(H5MainActivity.this);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XxAPI.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        root = new RelativeLayout(this);
        root.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // The splash has no click listener; backGround holds it so the delayed task below can be
        // posted on its view.
        showImageView("xinxin_h5_splash", null);

        // After 1500 ms the loading image replaces the splash; the WebView and retry dialog are
        // built before initSDK because its login callback loads into webView.
        backGround.postDelayed( new Runnable() {
            @Override
            public void run() {
                showLoadingView();
                initView();
                initSDK(savedInstanceState);
            }
        } , 1500);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The SDK and the ad manager are released after super.
        XxAPI.getInstance().onDestroy();
        XXAdvertManager.getInstance().destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key asks the SDK for exit here as well; false is returned for every key and
        // super is never called, so no key gets default handling from this method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            XxAPI.getInstance().exit(H5MainActivity.this);
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        XxAPI.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause(){
        super.onPause();
        XxAPI.getInstance().onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode , permissions , grantResults);
        XxAPI.getInstance().onRequestPermissionsResult(requestCode , permissions , grantResults);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        XxAPI.getInstance().onRestart();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Re-applied on each resume and focus change because the system can clear these flags
        // while the activity is away or a dialog holds focus.
        setFullscreen();
        XxAPI.getInstance().onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        XxAPI.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onStart(){
        super.onStart();
        XxAPI.getInstance().onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
        XxAPI.getInstance().onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setFullscreen();
    }
}
