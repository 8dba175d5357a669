package com.melrozo.mobile.h5;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The page's bridge, registered as xinAnd.
 */
public class WebJs {

    private Activity activity;
    private WebView webView;

    public WebJs(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }
}
