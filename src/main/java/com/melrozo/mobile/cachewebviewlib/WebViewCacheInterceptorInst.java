package com.melrozo.mobile.cachewebviewlib;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.melrozo.mobile.cachewebviewlib.utils.MimeTypeMapUtils;
import com.melrozo.mobile.cachewebviewlib.utils.OKHttpFile;
import com.zennolio.gamesdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the game page and answers its static files through an OkHttp cache in the app's cache
 * folder; when the network fails the stored copy is answered.
 */
public class WebViewCacheInterceptorInst {

    private static WebViewCacheInterceptorInst instance;
    private File cacheDir;
    private OkHttpClient client;

    public static synchronized WebViewCacheInterceptorInst getInstance() {
        if (instance == null) {
            instance = new WebViewCacheInterceptorInst();
        }
        return instance;
    }

    public void loadUrl(WebView webView, String url) {
        initCache(webView.getContext());
        webView.loadUrl(url);
    }

    private synchronized void initCache(Context context) {
        if (client == null) {
            cacheDir = new File(context.getCacheDir(), "xinxin_webview_cache");
            client = new OkHttpClient.Builder().cache(new Cache(cacheDir, 100 * 1024 * 1024)).build();
        }
    }

    /**
     * The answer for a GET of a static file; null (the WebView loads it itself) for pages, other
     * methods, unknown types and failed answers.
     */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        String url = request.getUrl().toString();
        String mimeType = MimeTypeMapUtils.getMimeTypeFromUrl(url);
        if (client == null || !"GET".equalsIgnoreCase(request.getMethod())
                || mimeType == null || "text/html".equals(mimeType)) {
            return null;
        }
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            return new WebResourceResponse(mimeType, null, response.body().byteStream());
        } catch (IOException e) {
            LogUtil.e("cache fetch failed " + url + ": " + e.getMessage());
            InputStream stored = OKHttpFile.getCacheFile(cacheDir, url);
            return stored == null ? null : new WebResourceResponse(mimeType, null, stored);
        }
    }
}
