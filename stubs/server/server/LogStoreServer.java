// Stand-in of the Aliyun-style log store (it can't be had here): an HTTPS PutLogs endpoint on
// 127.0.0.1 that checks the STS token and the request signature, decodes the LogGroup and keeps
// the records per logstore. Its host name resolves through stubs/hosts and its certificate is
// stubs/logstore.p12, both given to the JVM by the build.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LogStoreServer {
    public static final String PROJECT = "galravex-apm";
    public static final String REGION = "cn-local";
    public static final String LOGSTORE = "apm-log";

    /** logstore -> the records received, each a map of its contents. */
    public final Map<String, List<Map<String, String>>> logs = new ConcurrentHashMap<>();
    /** security token -> {access key id, access key secret}. */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    private final HttpsServer server;

    public LogStoreServer() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/logstores/", this::handle);
        server.start();
    }

    /** New credentials, as the SDK server's STS endpoint hands them out. */
    public Map<String, Object> issueToken() {
        String keyId = "LTAI" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String secret = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString();
        tokens.put(token, new String[]{keyId, secret});
        Map<String, Object> sts = new LinkedHashMap<>();
        sts.put("accessKeyId", keyId);
        sts.put("accessKeySecret", secret);
        sts.put("securityToken", token);
        sts.put("project", PROJECT);
        sts.put("endpoint", REGION + ".log.aliyuncs.com:" + server.getAddress().getPort());
        sts.put("logStore", LOGSTORE);
        return sts;
    }

    /** Every token handed out so far stops being accepted. */
    public void expireTokens() {
        tokens.clear();
    }

    public List<Map<String, String>> records(String logstore) {
        return logs.computeIfAbsent(logstore, k -> new CopyOnWriteArrayList<>());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> headers = new TreeMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            String path = exchange.getRequestURI().getPath();
            String[] credentials = tokens.get(headers.getOrDefault("x-acs-security-token", ""));
            if (credentials == null || !signatureOk(credentials, headers, path)) {
                SdkServer.send(exchange, 401, "{\"errorCode\":\"Unauthorized\"}");
                return;
            }
            if (!md5(body).equals(headers.get("content-md5"))) {
                SdkServer.send(exchange, 400, "{\"errorCode\":\"InvalidContentMD5\"}");
                return;
            }
            // Only a deflate body is inflated here. The log service also accepts lz4, but an lz4
            // body would reach decodeLogGroup still compressed in this stub.
            if ("deflate".equals(headers.get("x-log-compresstype"))) {
                body = new InflaterInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            String logstore = path.split("/")[2];
            logs.computeIfAbsent(logstore, k -> new CopyOnWriteArrayList<>()).addAll(decodeLogGroup(body));
            SdkServer.send(exchange, 200, "");
        } catch (Exception e) {
            SdkServer.send(exchange, 500, String.valueOf(e));
        }
    }

    private static boolean signatureOk(String[] credentials, Map<String, String> headers, String path) throws Exception {
        StringBuilder toSign = new StringBuilder("POST\n" + headers.get("content-md5") + "\n"
                + headers.get("content-type") + "\n" + headers.get("date") + "\n");
        headers.forEach((k, v) -> {
            if (k.startsWith("x-log-") || k.startsWith("x-acs-")) toSign.append(k).append(':').append(v).append('\n');
        });
        // Only the path ends the signed text in this stub. The log service's canonical resource
        // also appends the sorted query parameters, so a signed request with a query string would
        // be checked differently.
        toSign.append(path);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(credentials[1].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = "LOG " + credentials[0] + ":"
                + Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
        return expected.equals(headers.get("authorization"));
    }

    private static String md5(byte[] body) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(body)) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    /** LogGroup { Log logs = 1 }, Log { uint32 time = 1; Content contents = 2 }, Content { key = 1; value = 2 }. */
    private static List<Map<String, String>> decodeLogGroup(byte[] group) {
        List<Map<String, String>> records = new ArrayList<>();
        for (byte[] log : lengthDelimited(group, 1)) {
            Map<String, String> record = new LinkedHashMap<>();
            for (byte[] content : lengthDelimited(log, 2)) {
                List<byte[]> key = lengthDelimited(content, 1);
                List<byte[]> value = lengthDelimited(content, 2);
                record.put(new String(key.get(0), StandardCharsets.UTF_8),
                        value.isEmpty() ? "" : new String(value.get(0), StandardCharsets.UTF_8));
            }
            records.add(record);
        }
        return records;
    }

    /** The length-delimited values of one field number; varint fields are passed over. */
    private static List<byte[]> lengthDelimited(byte[] message, int field) {
        List<byte[]> values = new ArrayList<>();
        int[] pos = {0};
        while (pos[0] < message.length) {
            long tag = varint(message, pos);
            if ((tag & 7) == 0) {
                varint(message, pos);
                continue;
            }
            int length = (int) varint(message, pos);
            if (tag >>> 3 == field) values.add(java.util.Arrays.copyOfRange(message, pos[0], pos[0] + length));
            pos[0] += length;
        }
        return values;
    }

    private static long varint(byte[] bytes, int[] pos) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = bytes[pos[0]++];
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }
}
