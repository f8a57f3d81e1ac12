// Stand-in for the app's backend: a small HTTP server on loopback (JDK com.sun.net.httpserver + Gson).
// It answers POST {base}sk/{method}.mo with JSON (rtnCode 1 = ok, rtnMsg, and the fields of the event class
// the app reads), keeps what the app sends in an in-memory store per user (the `tid` header handed out at
// login) and answers from that store; admin data (dictionaries, orgs, doctors, news, ...) comes from
// backend-seed.json on the class path. Uploaded files are served back under {base}f/{id}.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class BackendServer {

    private static BackendServer current;

    private final HttpServer http;
    final Store db;

    private BackendServer(int port) throws IOException {
        db = new Store();
        db.loadSeed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        db.base = baseUrl();
    }

    /** Starts a server on the given port (0 = a free port); it becomes the one {@link #stop()} ends. */
    public static synchronized BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        current = server;
        return server;
    }

    /** Stops the server started last by {@link #start(int)}. */
    public static synchronized void stop() {
        if (current != null) {
            current.close();
            current = null;
        }
    }

    public void close() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL to give the app as ehealth.api.base (and ehealth.mirror.base). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Test hook: settles a pending Alipay/WeChat trade (userConsume/userRecharge answer `data` = trade no) as paid. */
    public boolean settleTrade(String tradeNo) {
        return Api.settleTrade(db, tradeNo);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer server = start(port);
        System.out.println("backend listening on " + server.baseUrl() + " port " + server.port());
        System.out.println("run the app with -Dehealth.api.base=" + server.baseUrl()
                + " -Dehealth.mirror.base=" + server.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/f/")) {
                sendFile(ex, path.substring(3));
                return;
            }
            if (path.startsWith("/contract/")) {
                String html;
                synchronized (db) {
                    html = ApiSign.contractHtml(db, Api.num(new com.google.gson.JsonPrimitive(path.substring(10))));
                }
                if (html == null) send(ex, 404, "");
                else {
                    byte[] data = html.getBytes(StandardCharsets.UTF_8);
                    ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    ex.sendResponseHeaders(200, data.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(data);
                    }
                }
                return;
            }
            int at = path.lastIndexOf("/sk/");
            if (!"POST".equals(ex.getRequestMethod()) || at < 0 || !path.endsWith(".mo")) {
                send(ex, 404, "{\"rtnCode\":0,\"rtnMsg\":\"not found\"}");
                return;
            }
            String method = path.substring(at + 4, path.length() - 3);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JsonElement parsed = body.trim().isEmpty() ? null : new JsonParser().parse(body);
            JsonObject req = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            String tid = ex.getRequestHeaders().getFirst("tid");
            Api.Result result = Api.call(db, method, req, tid);
            send(ex, result.httpCode, new Gson().toJson(Store.strip(result.body)));
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject err = new JsonObject();
            err.addProperty("rtnCode", 0);
            err.addProperty("rtnMsg", "server error: " + e);
            send(ex, 500, err.toString());
        } finally {
            ex.close();
        }
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        byte[] data = db.file(name);
        if (data == null) {
            send(ex, 404, "");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }
}
