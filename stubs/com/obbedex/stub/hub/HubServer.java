/*
 * Stand-in for the hub server (a game's server, not rebuilt): a small HTTP server on 127.0.0.1
 * that keeps devices, games, users and orders in memory and serves device_init, game/config,
 * reg_user and create_order under /api/v1/. Answers are JSON {code, msg, ...}: 0 ok, 9000 fail,
 * 9006 payment forbidden. Point the hub at it with -Dyofun.hub.host=<getHost()>.
 */
package com.obbedex.stub.hub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HubServer {

    /** A game's settings; forbidLogin and forbidPayment null means the answer has no forbidden block. */
    private static final class Game {
        String appKey;
        String[] pkgSign;
        Boolean forbidLogin;
        Boolean forbidPayment;
    }

    private static final String PREFIX = "/api/v1/";

    private final HttpServer server;
    private final Map<String, String> deviceKeys = new ConcurrentHashMap<>();
    private final Map<String, Game> games = new ConcurrentHashMap<>();
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** Paths served, in order, e.g. "device_init". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public HubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public boolean knowsDevice(String deviceId) {
        return deviceKeys.containsKey(deviceId);
    }

    /** Adds or replaces a game; null forbid flags leave the forbidden block out of game/config. */
    public void putGame(String appId, String appKey, Boolean forbidLogin, Boolean forbidPayment, String... pkgSign) {
        Game game = new Game();
        game.appKey = appKey;
        game.pkgSign = pkgSign;
        game.forbidLogin = forbidLogin;
        game.forbidPayment = forbidPayment;
        games.put(appId, game);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        requests.add(path);
        JSONObject answer = new JSONObject();
        try {
            String body = read(exchange.getRequestBody());
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String deviceId = exchange.getRequestHeaders().getFirst("X-Param-device-id");
            String deviceKey = deviceId == null ? null : deviceKeys.get(deviceId);
            Game game = games.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Param-app-id")));
            if (path.equals("device_init")) {
                if (!request.has("system_id")) {
                    fail(answer, "no device info");
                } else {
                    String id = UUID.randomUUID().toString().replace("-", "");
                    String key = UUID.randomUUID().toString().replace("-", "");
                    deviceKeys.put(id, key);
                    answer.put("code", 0).put("msg", "").put("device_id", id).put("device_key", key);
                }
            } else if (deviceKey == null) {
                fail(answer, "unknown device");
            } else if (game == null) {
                fail(answer, "unknown app");
            } else if (path.equals("game/config")) {
                answer.put("code", 0).put("msg", "")
                        .put("pkg_sign", new JSONArray(game.pkgSign))
                        .put("app_id", exchange.getRequestHeaders().getFirst("X-Param-app-id"))
                        .put("app_key", game.appKey);
                if (game.forbidLogin != null && game.forbidPayment != null) {
                    answer.put("forbidden", new JSONObject()
                            .put("login", game.forbidLogin).put("payment", game.forbidPayment));
                }
            } else if (path.equals("reg_user")) {
                String channelUid = request.optString("channel_uid");
                if (channelUid.isEmpty() || request.optString("channel_token").isEmpty()) {
                    fail(answer, "no channel user");
                } else {
                    String uid = users.computeIfAbsent(channelUid, k -> String.valueOf(100000 + users.size()));
                    answer.put("code", 0).put("msg", "").put("uid", uid);
                }
            } else if (path.equals("create_order")) {
                String sign = exchange.getRequestHeaders().getFirst("X-Param-sign");
                if (sign == null || !sign.equals(hmac(deviceKey, body))) {
                    fail(answer, "bad sign");
                } else if (!users.containsValue(request.optString("user_id"))) {
                    fail(answer, "unknown user");
                } else if (!Boolean.FALSE.equals(game.forbidPayment)) {
                    answer.put("code", 9006).put("msg", "payment forbidden");
                } else {
                    JSONObject goods = request.getJSONObject("goods_info");
                    // Orders are only stored; nothing here bills them or calls callback_url, and
                    // each id is just H plus the number of stored orders, so the first is H1.
                    String orderId = "H" + (orders.size() + 1);
                    orders.put(orderId, request);
                    answer.put("code", 0).put("msg", "").put("app_order_id", orderId)
                            .put("product_id", goods.optString("goods_id"))
                            .put("product_name", goods.optString("goods_name"))
                            .put("actual_price", request.getInt("actual_price"))
                            .put("callback_url", request.optString("notify_url"));
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (Exception e) {
            fail(answer, String.valueOf(e));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void fail(JSONObject answer, String message) {
        try {
            answer.put("code", 9000).put("msg", message);
        } catch (Exception ignored) {
        }
    }

    private static String hmac(String key, String body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(body.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }
}
