/*
 * Stand-in for the pay-channel order server, which is outside the
 * tree: an HTTPS server on 127.0.0.1 with a throw-away self-signed certificate (made by the JDK's
 * keytool) that this JVM is set to trust while the server runs. Point the SDK at it with the
 * system property matrixsdk.host = host() (see SDKInitConfig).
 *
 * POST /sdk/apps/{appId}/users/{userid}/matrix_orders creates an order, GET /sdk/apps/{appId}/orders/{id}
 * reports it with the other orders of its app order id. Both need X-Client-Sign = hex HMAC-SHA256 under the app key of method + path (+ body).
 * An order starts unpaid (status 0) and turns timed out (2) at its expired_time; being a billing
 * stand-in, it is paid (4) or failed (3) only by the caller's own setStatus.
 */
package com.obbedex.stub.paychannel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class PayChannelOrderServer implements HttpHandler, AutoCloseable {
    private static final Pattern CREATE = Pattern.compile("^/sdk/apps/([^/]+)/users/([^/]+)/matrix_orders$");
    private static final Pattern QUERY = Pattern.compile("^/sdk/apps/([^/]+)/orders/([^/]+)$");

    /** An order as created; the request body as the SDK sent it. */
    public static class Order {
        public final String matrixOrderId;
        public final String userId;
        public final JSONObject request;
        public final long expiredTime;
        public volatile int status;

        Order(String matrixOrderId, String userId, JSONObject request, long expiredTime) {
            this.matrixOrderId = matrixOrderId;
            this.userId = userId;
            this.request = request;
            this.expiredTime = expiredTime;
        }
    }

    private final String appId;
    private final String appKey;
    private final long ttlSeconds;
    private final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private HttpsServer server;
    private SSLSocketFactory previousFactory;

    /**
     * @param ttlSeconds how long an order may stay unpaid before it times out
     */
    public PayChannelOrderServer(String appId, String appKey, long ttlSeconds) {
        this.appId = appId;
        this.appKey = appKey;
        this.ttlSeconds = ttlSeconds;
    }

    public PayChannelOrderServer start() throws Exception {
        char[] pass = "changeit".toCharArray();
        File store = File.createTempFile("paychannel", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, pass);
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this);
        server.start();
        // This changes the default SSL socket factory for the whole JVM, so HttpsURLConnection
        // accepts the self-signed certificate. The trust store holds only that certificate, so
        // while the server runs, default HTTPS connections reject every other host. close puts the
        // earlier factory back.
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        return this;
    }

    /** "127.0.0.1:port", the value for matrixsdk.host. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The order made for the game's order id, or null. */
    public Order findByAppOrderId(String appOrderId) {
        for (Order order : orders.values()) {
            if (appOrderId.equals(order.request.optString("app_orderid"))) {
                return order;
            }
        }
        return null;
    }

    /** The payment's outcome, as the pay provider would report it: 4 paid, 3 failed. */
    public void setStatus(String matrixOrderId, int status) {
        orders.get(matrixOrderId).status = status;
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
            server = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // ---- the Alipay QR image that an order's order_info points at (superqr)
        String qrPath = exchange.getRequestURI().getRawPath();
        if ("GET".equals(exchange.getRequestMethod()) && qrPath.startsWith("/qr/")
                && orders.containsKey(qrPath.substring(4))) {
            // The image encodes an address under a reserved example domain, so scanning it reaches
            // no payment service.
            com.obbedex.stub.QrImage.send(exchange, "https://qr.alipay.example/" + qrPath.substring(4));
            return;
        }
        JSONObject answer;
        int status = 200;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher create = CREATE.matcher(path);
            Matcher query = QUERY.matcher(path);
            boolean isCreate = "POST".equals(method) && create.matches();
            boolean isQuery = "GET".equals(method) && query.matches();
            String sign = exchange.getRequestHeaders().getFirst("X-Client-Sign");
            if (!isCreate && !isQuery) {
                status = 404;
                answer = error(1404, "not found");
            } else if (!appId.equals(isCreate ? create.group(1) : query.group(1))) {
                status = 404;
                answer = error(1404, "unknown app");
            } else if (sign == null || !sign.equals(hmac(method + path + (isCreate ? body : "")))) {
                status = 401;
                answer = error(1401, "signature mismatch");
            } else if (isCreate) {
                String token = exchange.getRequestHeaders().getFirst("X-Login-Token");
                if (token == null || token.isEmpty()) {
                    status = 401;
                    answer = error(1402, "not logged in");
                } else {
                    answer = create(create.group(2), new JSONObject(body));
                }
            } else {
                answer = query(query.group(2));
            }
        } catch (Exception e) {
            status = 400;
            answer = error(1400, "bad request: " + e.getMessage());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject create(String userId, JSONObject request) throws Exception {
        String appOrderId = request.getString("app_orderid");
        double price = request.getDouble("order_price");
        String payMode = request.getString("pay_mode");
        if (appOrderId.isEmpty() || price <= 0) {
            return error(1400, "bad order");
        }
        long now = System.currentTimeMillis() / 1000;
        String id = String.format("M%d%04d", now, nextId.getAndIncrement());
        Order order = new Order(id, userId, request, now + ttlSeconds);
        orders.put(id, order);
        String orderInfo;
        // Each order_info below is a made-up string that carries the order id, with no payment
        // provider behind it. Paying through one does nothing, and only setStatus changes the
        // order.
        if ("qrcode".equals(payMode)) {
            orderInfo = "weixin://wxpay/bizpayurl?pr=" + id;
        } else if ("superqr".equals(payMode)) {
            orderInfo = "https://" + host() + "/qr/" + id + "?picSize=M";
        } else if ("h5".equals(payMode)) {
            orderInfo = "https://" + host() + "/h5pay/" + id;
        } else {
            // For app pay modes, order_info is a key=value string that hmac signs over the id plus
            // the timestamp under the app key; it is not a provider's prepay data.
            orderInfo = "appId=" + appId + "&prepayId=" + id + "&timeStamp=" + now + "&sign=" + hmac(id + now);
        }
        return new JSONObject().put("code", 1000).put("msg", "ok").put("matrix_orderid", id)
                .put("order_info", orderInfo).put("create_time", now).put("expired_time", order.expiredTime)
                .put("order_price", price).put("order_currency", request.optString("order_currency"));
    }

    /** Lists every order made for the queried order's app order id (a game may pay one twice), oldest first. */
    private JSONObject query(String matrixOrderId) throws Exception {
        Order queried = orders.get(matrixOrderId);
        if (queried == null) {
            return error(1404, "no such order");
        }
        String appOrderId = queried.request.getString("app_orderid");
        JSONArray list = new JSONArray();
        for (String id : new java.util.TreeSet<String>(orders.keySet())) {
            Order order = orders.get(id);
            if (!appOrderId.equals(order.request.getString("app_orderid"))) {
                continue;
            }
            int status = order.status;
            if (status == 0 && System.currentTimeMillis() / 1000 >= order.expiredTime) {
                status = 2;
            }
            list.put(new JSONObject().put("orderid", order.matrixOrderId).put("app_orderid", appOrderId).put("status", status)
                    .put("create_time", order.expiredTime - ttlSeconds).put("order_price", order.request.getDouble("order_price"))
                    .put("order_currency", order.request.optString("order_currency")));
        }
        return new JSONObject().put("code", 1000).put("msg", "ok").put("orders", list);
    }

    private String hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
