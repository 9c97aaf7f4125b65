// Stand-in of the game SDK's server (a game's server is not rebuilt): the endpoints the SDK's
// requests reach, answering from its own state, on 127.0.0.1. Every request is kept for the
// caller to read; form posts carrying a sign are checked the way the SDK signs them.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SdkServer {

    /** One request as the server received it; header names in lower case. */
    public static class Received {
        public String path;
        public String method;
        public String contentType;
        public Map<String, String> headers = new TreeMap<>();
        public Map<String, String> fields = new LinkedHashMap<>();
        public String body;
    }

    public final String baseUrl;
    public final List<Received> received = new CopyOnWriteArrayList<>();
    /** uid -> the user's fields (userName, mobile, ...). */
    public final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    /** What the anti-cheat config endpoint answers as data. */
    public final Map<String, Object> antiCheatConfig = new ConcurrentHashMap<>();
    /** While true the anti-cheat report endpoints refuse. */
    public volatile boolean refuseReports;

    private final HttpServer server;
    private final String sha1Key;
    private final LogStoreServer logStore;

    public SdkServer(String sha1Key, LogStoreServer logStore) throws IOException {
        this.sha1Key = sha1Key;
        this.logStore = logStore;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void registerUser(String uid, String userName, String mobile) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", uid);
        user.put("userName", userName);
        user.put("mobile", mobile);
        user.put("ageStatus", 1);
        user.put("chat_service", "");
        user.put("open_chat_service", 0);
        users.put(uid, user);
    }

    /** The requests received on a path, oldest first. */
    public List<Received> on(String path) {
        List<Received> list = new CopyOnWriteArrayList<>();
        for (Received r : received) if (r.path.equals(path)) list.add(r);
        return list;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Received r = new Received();
        r.path = exchange.getRequestURI().getPath();
        r.method = exchange.getRequestMethod();
        r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        exchange.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), String.join(",", v)));
        r.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        parseFields(exchange.getRequestURI().getRawQuery(), r.fields);
        if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseFields(r.body, r.fields);
        } else if (r.contentType != null && r.contentType.startsWith("multipart/form-data")) {
            parseMultipart(r);
        }
        received.add(r);
        boolean signed = r.fields.containsKey("sign");
        JSONObject data = new JSONObject();
        int code = 200;
        String msg = "ok";
        try {
            if (signed && !signOk(r.fields)) {
                code = 403;
                msg = "sign error";
            } else if (r.path.equals("/notfound")) {
                send(exchange, 404, "not found");
                return;
            } else if (r.path.equals("/api/v1/app/stsToken")) {
                data = new JSONObject(logStore.issueToken());
            } else if (r.path.equals("/api/v1/login/refreshToken")) {
                Map<String, Object> user = users.get(r.fields.getOrDefault("uid", ""));
                if (user == null) {
                    code = 1001;
                    msg = "unknown uid";
                } else {
                    user.put("token", UUID.randomUUID().toString());
                    data = new JSONObject(user);
                }
            } else if (r.path.equals("/api/v1/anticheat/config")) {
                data = new JSONObject(antiCheatConfig);
            } else if (r.path.startsWith("/api/v1/anticheat/") && refuseReports) {
                code = 500;
                msg = "report refused";
            } else if (!r.path.startsWith("/api/v1/anticheat/")) {
                data.put("method", r.method).put("contentType", r.contentType)
                        .put("headers", new JSONObject(r.headers)).put("fields", new JSONObject(r.fields))
                        .put("body", r.body);
            }
            send(exchange, 200, new JSONObject().put("code", code).put("msg", msg).put("data", data).toString());
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    /** Recomputes the sign: HMAC-SHA1 hex of the sorted fields without sign, as a=1&b=2. */
    public boolean signOk(Map<String, String> fields) throws Exception {
        Map<String, String> sorted = new TreeMap<>(fields);
        String sign = sorted.remove("sign");
        String text = sorted.toString().replace(", ", "&").replace("{", "").replace("}", "");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(sha1Key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString().equals(sign);
    }

    private static void parseFields(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Each part's name to its text; a file part's value is "filename:content". */
    private static void parseMultipart(Received r) {
        String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9);
        for (String part : r.body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String name = head.replaceAll("(?s).*? name=\"([^\"]*)\".*", "$1");
            String value = part.substring(split + 4, part.length() - 2);
            if (head.contains("filename=\"")) {
                value = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") + ":" + value;
            }
            r.fields.put(name, value);
        }
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().put("Content-Type", Collections.singletonList("application/json"));
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
