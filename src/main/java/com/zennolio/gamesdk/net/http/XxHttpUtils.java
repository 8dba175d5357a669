/*
 * Sends form-encoded POSTs through one shared OkHttpClient and hands each answer to a Callback on
 * the main thread. post() makes a PostBuilder that collects fields, build() turns them into a
 * RequestCall, and execute enqueues it. A successful body is parsed by JsonUtils into the
 * callback's class and goes to onNext. A network failure, a non-2xx status or a read or parse
 * error goes to onError instead.
 */
package com.zennolio.gamesdk.net.http;

import android.os.Handler;
import android.os.Looper;

import com.zennolio.gamesdk.utils.JsonUtils;
import com.zennolio.gamesdk.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs to the SDK's server: getInstance().post().url(..).addParams(k, v).build().execute(callback).
 */
public class XxHttpUtils {

    private static XxHttpUtils instance;
    /**
     * Connecting may take up to 10 seconds and each read up to 15; sharing one client shares
     * OkHttp's connection pool and threads.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * Both onNext and onError are posted through this handler, so callbacks never run on OkHttp's
     * threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that threads racing on the first call still end up with a single instance.
     */
    public static synchronized XxHttpUtils getInstance() {
        if (instance == null) {
            instance = new XxHttpUtils();
        }
        return instance;
    }

    public PostBuilder post() {
        return new PostBuilder();
    }

    public class PostBuilder {
        private String url;
        private final FormBody.Builder form = new FormBody.Builder();

        public PostBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostBuilder addParams(String key, String value) {
            // A null value is sent as an empty field. Repeated keys are not merged: each add
            // appends another field.
            form.add(key, value == null ? "" : value);
            return this;
        }

        public RequestCall build() {
            // The url must be set first; OkHttp's Request.Builder throws here, before anything is
            // sent, if it is missing or malformed.
            return new RequestCall(new Request.Builder().url(url).post(form.build()).build());
        }
    }

    public class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * Runs on OkHttp's threads; the callback is called on the main thread.
         */
        public <T> void execute(final Callback<T> callback) {
            LogUtil.i("post " + request.url());
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures use code -1; String.valueOf turns a null message into
                    // "null" rather than passing null on.
                    error(callback, -1, String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The body is read before the status check, so a non-2xx answer reports
                        // the server's body as its message.
                        String body = response.body().string();
                        if (!response.isSuccessful()) {
                            error(callback, response.code(), body);
                            return;
                        }
                        // Parsing runs on OkHttp's thread; only the finished object is posted to
                        // the main thread.
                        final T data = JsonUtils.fromJson(body, callback.getClazz());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onNext(data);
                            }
                        });
                    } catch (Exception e) {
                        // A read or parse error is reported as -1 with the exception's message,
                        // and onNext is not called.
                        error(callback, -1, String.valueOf(e.getMessage()));
                    } finally {
                        // The response is closed on every path, so its connection is released.
                        response.close();
                    }
                }
            });
        }

        /**
         * Logs the failed URL, code and message, then hands them to onError on the main thread.
         */
        private void error(final Callback<?> callback, final int code, final String msg) {
            LogUtil.e("post " + request.url() + " failed: " + code + " " + msg);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(code, msg);
                }
            });
        }
    }
}
