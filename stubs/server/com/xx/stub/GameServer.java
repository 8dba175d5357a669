/*
 * Stand-in for the SDK's game server: answers the SDK's form POSTs with JSON on a free port of
 * 127.0.0.1, keeps accounts in memory and records every request. Runs and tests point
 * BaseService.BASE_URL at url(). After setUpdate(..) the init answer offers an update whose package
 * it serves at /download/game.apk.
 * It also serves the H5 game: /game/index.html (the page, showing
 * the query's user) and its static files.
 * Billing: each order of a signed-in user gets a new id; the pay
 * status answers unpaid unless a test marks the order paid with markPaid(orderId).
 * Init answers an error for any app id but the manifest's. The login config's switches and the
 * report rule are settings (loginSwitches, rule), by default every switch on, report 1 and
 * is_report_reg 0. Static files carry an ETag
 * from their bytes and answer 304 Not Modified to a request that holds it.
 */
package com.xx.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class GameServer {

    /** One answer of the stand-in: a JSON object made from the request's form fields. */
    public interface Api {
        JSONObject answer(Map<String, String> params) throws JSONException;
    }

    /** A request the stand-in took: its path and form fields. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    /** The update package the stand-in serves. */
    public static final byte[] PACKAGE = new byte[64 * 1024];

    static {
        for (int i = 0; i < PACKAGE.length; i++) {
            PACKAGE[i] = (byte) (i % 251);
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** The heartbeat's answer: use_heart 0 stops heartbeats, is_sm_pop 1 asks for the anti-indulgence prompt. */
    public volatile int useHeart = 1;
    public volatile int smPop = 0;
    /** The init answer's heartbeat interval in ms; 0 leaves the sessions off. */
    public volatile long sessionTime = 0;
    /** The app this server serves: the manifest's XINXIN_APPID. */
    public volatile String appId = "1001";
    /** The login config's switches (1 on, 0 off) and the report rule's answer; tests may change them. */
    public final Map<String, Integer> loginSwitches = new ConcurrentHashMap<>();
    public final Map<String, Integer> rule = new ConcurrentHashMap<>();
    private volatile String updateType;
    private volatile String downloadType;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> uids = new ConcurrentHashMap<>();
    /** Each signed-in uid's token; logout drops it. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The gifts (name to code) and coupons (name to yuan) that the lists answer; tests may change them. */
    public final Map<String, String> gifts = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    public final Map<String, String> coupons = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** The ids of the orders made, oldest first. */
    public final List<String> orders = new CopyOnWriteArrayList<>();
    private final Set<String> paid = new CopyOnWriteArraySet<>();
    private final HttpServer server;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api("/sdk/init", new Api() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                if (!appId.equals(params.get("appid"))) {
                    return error("应用不存在");
                }
                return withUpdate(ok().put("game_url", url() + "/game/index.html")
                        .put("session_switch", sessionTime == 0).put("session_time", sessionTime));
            }
        });
        api("/sdk/register", new Api() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                String name = params.get("user_name");
                if (passwords.putIfAbsent(name, params.get("password")) != null) {
                    return error("账号已存在");
                }
                uids.put(name, String.valueOf(10000 + uids.size() + 1));
                return session(name, 1);
            }
        });
        api("/sdk/login", new Api() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                String name = params.get("user_name");
                if (!params.get("password").equals(passwords.get(name))) {
                    return error("账号或密码错误");
                }
                return session(name, 0);
            }
        });
        reportApis();
        billingApis();
        servePackage();
        game();
        floatMenuApis();
    }

    private void floatMenuApis() {
        api("/sdk/logout", new Api() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                if (!signedIn(params)) {
                    return error("未登录");
                }
                tokens.remove(params.get("uid"));
                return ok();
            }
        });
        // The float menu's switches; the site, forum and red packet pages are this server's.
        for (String name : new String[]{"switch_official", "coupon_open", "login_activity_switch",
                "game_forum_switch", "floatview_switch", "gift_red_tip_switch"}) {
            loginSwitches.put(name, 1);
        }
        api("/sdk/login_config", new Api() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                if (!signedIn(params)) {
                    return error("未登录");
                }
                return ok().put("data", new JSONObject(loginSwitches)
                        .put("official_url", url() + "/site/index.html")
                        .put("event_info", new JSONObject().put("icon", url() + "/redpacket/icon.png")
                                .put("address", url() + "/redpacket/index.html"))
                        .put("game_forum", url() + "/forum/index.html")
                        .put("contact", "客服QQ：800100100"));
            }
        });
        gifts.put("新手礼包", "NEW-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase());
        api("/sdk/gift_list", new Api() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                if (!signedIn(params)) {
                    return error("未登录");
                }
                JSONArray list = new JSONArray();
                synchronized (gifts) {
                    for (Map.Entry<String, String> gift : gifts.entrySet()) {
                        list.put(new JSONObject().put("name", gift.getKey()).put("code", gift.getValue()));
                    }
                }
                return ok().put("data", list);
            }
        });
        coupons.put("满30减5", "5");
        api("/sdk/coupon_list", new Api() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                if (!signedIn(params)) {
                    return error("未登录");
                }
                JSONArray list = new JSONArray();
                synchronized (coupons) {
                    for (Map.Entry<String, String> coupon : coupons.entrySet()) {
                        list.put(new JSONObject().put("name", coupon.getKey()).put("money", coupon.getValue()));
                    }
                }
                return ok().put("data", list);
            }
        });
    }

    private boolean signedIn(Map<String, String> params) {
        String token = params.get("token");
        return token != null && token.equals(tokens.get(String.valueOf(params.get("uid"))));
    }

    private void billingApis() {
        api("/sdk/order", new Api() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                if (!uids.containsValue(params.get("uid"))) {
                    return error("请先登录");
                }
                synchronized (orders) {
                    String id = String.valueOf(orders.size() + 1);
                    orders.add(id);
                    return ok().put("order_id", id).put("status", 0);
                }
            }
        });
        api("/sdk/pay_status", new Api() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                String id = params.get("order_id");
                if (!orders.contains(id)) {
                    return error("订单不存在");
                }
                return paid.contains(id) ? ok().put("order_id", id).put("status", 1)
                        : ok().put("msg", "订单未支付").put("order_id", id).put("status", 0);
            }
        });
    }

    /** The order is paid from now on: its pay status answers status 1. */
    public void markPaid(String orderId) {
        paid.add(orderId);
    }

    private void reportApis() {
        rule.put("report", 1);
        rule.put("is_report_reg", 0);
        api("/report/trace", new Api() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                return ok();
            }
        });
        api("/report/heart", new Api() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                return ok().put("info", new JSONObject().put("use_heart", useHeart).put("is_sm_pop", smPop)
                        .put("sm_tip", "您已进入防沉迷时段，请注意休息。"));
            }
        });
        api("/report/rule", new Api() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                String ext = params.get("ext");
                int money = ext != null && ext.startsWith("{") ? new JSONObject(ext).optInt("money") : 0;
                return ok().put("data", new JSONObject(rule)
                        .put("ext", new JSONObject().put("money", money)));
            }
        });
        api("/report/success", new Api() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                return ok();
            }
        });
    }

    /**
     * From now on the init answer offers an update: updateType "3" is forced; downloadType "1" goes
     * through the browser, others download in the app. A null updateType offers none.
     */
    public void setUpdate(String updateType, String downloadType) {
        this.updateType = updateType;
        this.downloadType = downloadType;
    }

    private JSONObject withUpdate(JSONObject answer) throws JSONException {
        if (updateType == null) {
            return answer;
        }
        return answer.put("update_type", updateType).put("update_tip", "发现新版本3.8.8,请更新")
                .put("download_type", downloadType).put("download_path", url() + "/download/game.apk")
                .put("version_name", "3.8.8");
    }

    /** The game's static files under /game/: name -> {content type, text}. */
    private static final Map<String, String[]> GAME_FILES = new HashMap<>();

    static {
        GAME_FILES.put("game.js", new String[]{"application/javascript",
                "document.addEventListener('DOMContentLoaded', function () {\n"
                        + "    document.getElementById('state').textContent = 'ready';\n});\n"
                        + "function onSuccussAdvertCallback(json) { document.getElementById('state').textContent = 'reward ' + json; }\n"
                        + "function onFailAdvertCallback(json) { document.getElementById('state').textContent = 'no reward ' + json; }\n"});
        GAME_FILES.put("game.css", new String[]{"text/css",
                "body { background: #1e3a5f; color: #ffffff; font-family: sans-serif; text-align: center; }\n"});
    }

    private void game() {
        server.createContext("/game/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getRawQuery();
                Map<String, String> params = form(new ByteArrayInputStream(
                        (query == null ? "" : query).getBytes(StandardCharsets.UTF_8)));
                requests.add(new Request(path, params));
                String name = path.substring("/game/".length());
                if ("index.html".equals(name)) {
                    String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>game</title>\n"
                            + "<link rel=\"stylesheet\" href=\"game.css\"><script src=\"game.js\"></script></head>\n"
                            + "<body><h1>game</h1><p>user " + params.get("uname") + " (" + params.get("uid") + ")</p>"
                            + "<p id=\"state\">loading</p>"
                            + "<button onclick='xinAnd.submitExtraData(JSON.stringify({dataType: 2, roleID: \"r1\"}))'>role</button>"
                            + "<button onclick='xinAnd.pay(JSON.stringify({productId: \"p6\", productName: \"60 gems\", buyNum: 1, price: 6}))'>pay</button>"
                            + "<button onclick='xinAnd.showAdvert()'>advert</button></body></html>\n";
                    send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                } else if (GAME_FILES.containsKey(name)) {
                    byte[] file = GAME_FILES.get(name)[1].getBytes(StandardCharsets.UTF_8);
                    String etag = "\"" + Integer.toHexString(Arrays.hashCode(file)) + "\"";
                    exchange.getResponseHeaders().set("ETag", etag);
                    if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                        exchange.sendResponseHeaders(304, -1);
                        exchange.close();
                    } else {
                        send(exchange, 200, GAME_FILES.get(name)[0], file);
                    }
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }

    /** Serves path (and nothing below it) with api's answer. */
    public void api(String path, final Api api) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = form(exchange.getRequestBody());
                requests.add(new Request(exchange.getRequestURI().getPath(), params));
                String body;
                try {
                    body = api.answer(params).toString();
                } catch (JSONException e) {
                    body = "{\"ret\":0,\"msg\":\"" + e.getMessage() + "\"}";
                }
                send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private void servePackage() {
        server.createContext("/download/game.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(new Request(exchange.getRequestURI().getPath(), new ConcurrentHashMap<String, String>()));
                send(exchange, 200, "application/vnd.android.package-archive", PACKAGE);
            }
        });
    }

    public GameServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests taken at path, oldest first. */
    public List<Request> requests(String path) {
        List<Request> found = new CopyOnWriteArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("ret", 1).put("msg", "success");
    }

    public static JSONObject error(String msg) throws JSONException {
        return new JSONObject().put("ret", 0).put("msg", msg);
    }

    private JSONObject session(String name, int isNew) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(uids.get(name), token);
        return ok().put("uid", uids.get(name)).put("uname", name).put("is_new", isNew)
                .put("token", token)
                .put("sm_s", new JSONObject().put("login", 1));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> params = new ConcurrentHashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
