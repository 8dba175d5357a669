/*
 * Stand-in for the crash report server (bugly-g.<host>/bugly/log): an HTTPS server on a free port of
 * 127.0.0.1 that keeps each report it takes. Runs reach it through CrashConfig.Builder.setServerHost(host()),
 * the JVM's host mapping (-Djdk.net.hosts.file: bugly-g.report.test is 127.0.0.1) and the trust in its
 * certificate (report-server.p12) that start() sets for HttpsURLConnection.
 */
package org.renreria.crash.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ReportServer {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final List<JSONObject> reports = new ArrayList<>();
    private volatile boolean down;
    private int refused;

    private ReportServer(HttpsServer server) {
        this.server = server;
    }

    /** Starts the server on a free port of 127.0.0.1 and makes HttpsURLConnection trust it. */
    public static ReportServer start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = ReportServer.class.getResourceAsStream("report-server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        final ReportServer reportServer = new ReportServer(https);
        https.createContext("/bugly/log", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reportServer.take(exchange);
            }
        });
        https.start();
        return reportServer;
    }

    private void take(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
        }
        int code;
        synchronized (this) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
            } else if (down) {
                refused++;
                code = 503;
            } else {
                try {
                    reports.add(new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8)));
                    code = 200;
                } catch (Exception e) {
                    code = 400;
                }
            }
            notifyAll();
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    /** The host to hand to CrashConfig.Builder.setServerHost. */
    public String host() {
        return "report.test:" + server.getAddress().getPort();
    }

    /** While down, reports are answered 503 and counted, not kept. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    public synchronized int refused() {
        return refused;
    }

    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    /** Waits up to timeoutMs until count reports were kept (or count refused while down). */
    public synchronized boolean await(int count, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while ((down ? refused : reports.size()) < count) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    public void stop() {
        server.stop(0);
    }
}
