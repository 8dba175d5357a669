/*
 * Collects the game's, caller's and user's parameters into form posts and sends them from one
 * daemon thread, handing each server answer to the registered observers on the main thread. init
 * must run first: until a driver is set, events are dropped and onLine does nothing. Events are
 * built on the caller's thread and queued, while heartbeats are a repeating task on the same
 * thread, started by onLine and stopped by offLine or skipSession(true). All state is static: the
 * user fields are volatile, the extra params are locked on their map, and the heartbeat fields are
 * guarded by the class lock of the synchronized methods.
 */
package com.zennolio.reportbus;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zennolio.reportbus.async.observer.IReportObserver;
import com.zennolio.reportbus.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The event library. Events and heartbeats are posted as a form on one background thread: the game
 * params, the extra params, oaid, uid and uname, and for an event also event, kind ("event" or
 * "interval") and body (JSON text, "{}" when there is none). Each answer goes to every observer on
 * the main thread, null when the request got no answer or a non-2xx one.
 */
public class ReportBus {

    public interface Callback {
        void onSuccess();

        void onFail(String msg);
    }

    /**
     * Applies to both connect and read, so one stuck post can hold the single thread for up to 30
     * s, delaying every queued event and heartbeat.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * One thread runs events and heartbeats in submission order; it is a daemon, so it never keeps
     * the VM alive.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ReportBus");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Copy-on-write lets the main thread iterate while other threads add; addIfAbsent keeps an
     * observer from being registered twice.
     */
    private static final CopyOnWriteArrayList<IReportObserver> OBSERVERS = new CopyOnWriteArrayList<>();
    /**
     * Insertion-ordered and guarded by its own lock; a repeated key keeps its first position and
     * takes the newest value.
     */
    private static final Map<String, String> EXTRA_PARAMS = new LinkedHashMap<>();

    private static volatile BusDriver driver;
    private static volatile IGameParam gameParam;
    private static volatile String oaid;
    private static volatile String uid;
    private static volatile String uname;
    /**
     * Guarded, together with sessionTime and heart, by the class lock of the synchronized methods;
     * it stays true until init passes the driver's setting.
     */
    private static boolean skipSession = true;
    private static long sessionTime = 60000;
    private static ScheduledFuture<?> heart;

    /**
     * Keeps the driver and the Application; onFail when context or driver is missing.
     */
    public static void init(Context context, BusDriver busDriver, Callback callback) {
        // callback must not be null, since every path, failure or success, calls it.
        if (context == null) {
            callback.onFail("ReportBus init failed: no context");
            return;
        }
        if (busDriver == null) {
            callback.onFail("ReportBus init failed: no BusDriver");
            return;
        }
        Inspector.getInspector().setApplication((Application) context.getApplicationContext());
        // Set before the log line below, so that line shows when debug is on.
        Logger.DEBUG = busDriver.debug;
        driver = busDriver;
        // Goes through the synchronized setter, so an init with skipSession true also stops a
        // heartbeat that is already running.
        skipSession(busDriver.skipSession);
        Logger.i("ReportBus init trace " + busDriver.urlConfig.getTraceUrl() + " heart " + busDriver.urlConfig.getHeartUrl());
        callback.onSuccess();
    }

    public static void setGameParam(IGameParam param) {
        gameParam = param;
    }

    public static void setOaid(String id) {
        oaid = id;
    }

    public static void addBusObserver(IReportObserver observer) {
        OBSERVERS.addIfAbsent(observer);
    }

    public static void setUserUniqueId(String userId, String userName) {
        uid = userId;
        uname = userName;
    }

    public static void setExtraParam(String key, String value) {
        synchronized (EXTRA_PARAMS) {
            EXTRA_PARAMS.put(key, value);
        }
    }

    public static void onBus(String event) {
        onBus(event, null);
    }

    public static void onBus(String event, JSONObject body) {
        send("event", event, body);
    }

    public static void onIntervalBus(String event, JSONObject body) {
        send("interval", event, body);
    }

    /**
     * Starts a heartbeat, the first at once and then every session time, unless sessions are
     * skipped; a running heartbeat is restarted with the current session time.
     */
    public static synchronized void onLine() {
        if (driver == null || skipSession) {
            Logger.i("ReportBus onLine: " + (driver == null ? "not initialised" : "sessions skipped"));
            return;
        }
        // Cancels any earlier schedule first, so repeated onLine calls leave exactly one.
        stopHeart();
        // The address is read once here, so a later init with another driver only takes effect at
        // the next onLine.
        final String address = driver.urlConfig.getHeartUrl();
        // Fixed delay counts from the end of each post: with 60000 ms and a 2 s post, beats start
        // 62 s apart. sessionTime must be above zero, or this call throws
        // IllegalArgumentException.
        heart = EXECUTOR.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // User and game params are read at each beat, so a later setOaid or
                // setUserUniqueId shows up in the next one.
                deliver(post(address, withGameParams(userParams())), true);
            }
        }, 0, sessionTime, TimeUnit.MILLISECONDS);
    }

    public static synchronized void offLine() {
        stopHeart();
    }

    /**
     * true stops a running heartbeat and keeps onLine from starting one; false lets onLine start one.
     */
    public static synchronized void skipSession(boolean skip) {
        skipSession = skip;
        if (skip) {
            stopHeart();
        }
    }

    /**
     * The heartbeat interval in ms, used from the next onLine.
     */
    public static synchronized void setSessionTime(long time) {
        sessionTime = time;
    }

    private static void stopHeart() {
        if (heart != null) {
            // false lets a beat that is already posting finish, so its answer can still reach
            // observers after offLine.
            heart.cancel(false);
            heart = null;
        }
    }

    private static void send(String kind, String event, JSONObject body) {
        // Read once, so the null check and the use on the worker thread see the same driver.
        final BusDriver current = driver;
        if (current == null) {
            Logger.i("ReportBus not initialised, event " + event + " dropped");
            return;
        }
        // User params are fixed at call time, but game params are added later on the worker
        // thread. event, kind and body are put last and replace any extra params with those names.
        final Map<String, String> params = userParams();
        params.put("event", event);
        params.put("kind", kind);
        params.put("body", body == null ? "{}" : body.toString());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                deliver(post(current.urlConfig.getTraceUrl(), withGameParams(params)), false);
            }
        });
    }

    private static Map<String, String> userParams() {
        Map<String, String> params = new LinkedHashMap<>();
        synchronized (EXTRA_PARAMS) {
            params.putAll(EXTRA_PARAMS);
        }
        params.put("oaid", oaid);
        params.put("uid", uid);
        params.put("uname", uname);
        return params;
    }

    private static Map<String, String> withGameParams(Map<String, String> params) {
        // Game params go first, and the others overwrite equal keys while keeping the game param's
        // position: a game uid=g with user uid=u sends uid=u in the game param's place.
        Map<String, String> all = new LinkedHashMap<>();
        IGameParam param = gameParam;
        if (param != null) {
            all.putAll(param.getGameParams());
        }
        all.putAll(params);
        return all;
    }

    private static String post(String address, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            // Keys and values are URL-encoded in UTF-8, and null values are sent as empty: key "a
            // b" with value "x&y" becomes a+b=x%26y.
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Only 2xx answers count: 204 gives 2 and passes, while 302 gives 3 and returns null,
            // as does -1, which gives 0.
            if (code / 100 != 2) {
                Logger.i("ReportBus " + address + " answered " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                answer.write(buffer, 0, read);
            }
            in.close();
            Logger.i("ReportBus " + address + " answered " + answer.toString("UTF-8"));
            return answer.toString("UTF-8");
        } catch (Exception e) {
            Logger.i("ReportBus " + address + " failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void deliver(final String answer, final boolean isHeart) {
        // Observers are called in registration order on the main thread, and a null answer reaches
        // them too.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IReportObserver observer : OBSERVERS) {
                    if (isHeart) {
                        observer.onHeartArrived(answer);
                    } else {
                        observer.onDataArrived(answer);
                    }
                }
            }
        });
    }
}
