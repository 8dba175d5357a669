/*
 * Stand-in for the ad-attribution service's AppLog (ByteDance AppLog, not served here): keeps the
 * config, the lifecycle state and every event it is given (getEvents, oldest first), and logs each
 * call through the config's ILogger while logging is on. Nothing is sent anywhere.
 */
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AppLog {

    private static final AppLog INSTANCE = new AppLog();
    private static final List<JSONObject> EVENTS = Collections.synchronizedList(new ArrayList<JSONObject>());

    private static InitConfig config;
    private static Context context;
    private static boolean encryptAndCompress;
    private static boolean resumed;
    private static String iid = "";

    public static AppLog getInstance() {
        return INSTANCE;
    }

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context ctx, InitConfig initConfig) {
        context = ctx.getApplicationContext();
        config = initConfig;
        log("init aid=" + initConfig.getAid() + " channel=" + initConfig.getChannel());
    }

    /**
     * Makes the install id on the first start.
     */
    public static void start() {
        if (iid.isEmpty()) {
            iid = UUID.randomUUID().toString();
        }
        log("start iid=" + iid);
    }

    public static void onResume(Context ctx) {
        resumed = true;
        log("onResume " + ctx.getClass().getName());
    }

    public static void onPause(Context ctx) {
        resumed = false;
        log("onPause " + ctx.getClass().getName());
    }

    /**
     * The install id, "" until start.
     */
    public static String getIid() {
        return iid;
    }

    /**
     * Records one event with its params.
     */
    public static void onEventV3(String event, JSONObject params) {
        JSONObject record = new JSONObject();
        try {
            record.put("event", event).put("params", params);
        } catch (JSONException e) {
            // put fails only on a null name or a non-finite number
        }
        EVENTS.add(record);
        log("event " + event + " " + params);
    }

    /**
     * The events recorded so far, each {"event": name, "params": {...}}.
     */
    public static List<JSONObject> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    private static void log(String s) {
        InitConfig current = config;
        if (current != null && current.isLogEnable() && current.getLogger() != null) {
            current.getLogger().log(s, null);
        }
    }
}
