// Stand-in for the 001 channel SDK's backend (a sign-in and order service that can't be had).
// It listens on 127.0.0.1 only, keeps accounts, tokens, sent SMS codes, orders, roles and logs in
// memory (a channel SDK's login, channel/login, gets an account of its own per channel user),
// checks each signed request's signature with the game's key, and answers
// UserDataBean-shaped JSON ({code: 200 on success, message, ...}). Orders stay unpaid unless a
// test calls markPaid. Point the SDK at it with -Dbrabevel.api.url=<url()>.
package com.obbedex.stub.brabevel;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BrabeVelBackend {
    public static class Account {
        public String uid, name, password, mobile = "", accessToken, oauthToken;
        public int isIdcard;
    }

    public static class Order {
        public String orderId, token, cpOrderId, amount, goodsId, goodsName;
        public boolean paid;
    }

    private final String appId;
    private final String appKey;
    private final Map<String, Account> accountsByName = new ConcurrentHashMap<>();
    private final Map<String, Account> accountsByToken = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    public final List<Map<String, String>> roles = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<>());
    private final Random random = new Random();
    private final Gson gson = new Gson();
    private HttpServer server;
    private int next = 1000;

    public BrabeVelBackend(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public BrabeVelBackend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/";
    }

    public Account account(String name) {
        return accountsByName.get(name);
    }

    public Order order(String orderId) {
        return orders.get(orderId);
    }

    public Order orderFor(String cpOrderId) {
        for (Order order : orders.values()) if (order.cpOrderId.equals(cpOrderId)) return order;
        return null;
    }

    /** An account made as the register call would make it. */
    public Account addAccount(String name, String password) {
        return create(name, password, null);
    }

    /** Billing is not rebuilt: only a test marks an order paid. */
    public void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    private synchronized Account create(String name, String password, String mobile) {
        Account account = new Account();
        account.uid = String.valueOf(++next);
        account.name = name == null ? "u" + account.uid : name;
        account.password = password;
        account.mobile = mobile == null ? "" : mobile;
        account.accessToken = UUID.randomUUID().toString().replace("-", "");
        account.oauthToken = UUID.randomUUID().toString().replace("-", "");
        accountsByName.put(account.name, account);
        accountsByToken.put(account.accessToken, account);
        return account;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/v1/".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> answer;
        try {
            answer = answer(path, body);
        } catch (RuntimeException e) {
            answer = fail(500, String.valueOf(e));
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> answer(String path, String body) {
        TreeMap<String, String> form = parseForm(body);
        if (!appId.equals(form.get("game_id"))) return fail(401, "unknown game");
        if (!sign(form).equals(form.get("sign"))) return fail(402, "sign error");
        Account account = accountsByToken.get(String.valueOf(form.get("access_token")));
        switch (path) {
            case "game/config":
                return ok();
            case "register": {
                if (isEmpty(form.get("name")) || isEmpty(form.get("password"))) return fail(1004, "account and password required");
                if (accountsByName.containsKey(form.get("name"))) return fail(1002, "account exists");
                return user(create(form.get("name"), form.get("password"), null));
            }
            case "register/random":
                return user(create(null, Long.toString(random.nextLong() & 0xffffffL, 36), null));
            case "login/password": {
                Account named = accountsByName.get(form.get("name"));
                if (named == null || !named.password.equals(form.get("password"))) return fail(1001, "wrong account or password");
                return user(named);
            }
            case "sms/send": {
                if (isEmpty(form.get("mobile"))) return fail(1005, "mobile required");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(form.get("mobile"), code);
                // Unlike a real sign-in service, no SMS goes out here: the code is only printed to
                // standard output and kept in smsCodes, so a test or a person reads it from the
                // console.
                System.out.println("[brabevel stand-in] SMS code for " + form.get("mobile") + ": " + code);
                return ok();
            }
            case "login/sms":
            case "register/mobile": {
                String mobile = form.get("mobile");
                if (form.get("code") == null || !form.get("code").equals(smsCodes.remove(mobile))) return fail(1003, "wrong sms code");
                for (Account a : accountsByName.values()) if (mobile.equals(a.mobile)) return user(a);
                return user(create("m" + mobile, form.get("password"), mobile));
            }
            case "user/type": {
                if (account == null) return fail(1006, "token invalid");
                Map<String, Object> map = user(account);
                if (account.isIdcard != 1) map.put("message", "real-name verification required");
                return map;
            }
            case "login/token":
            case "user/info":
            case "user/state":
                return account == null ? fail(1006, "token invalid") : user(account);
            case "user/real_name":
                if (account == null) return fail(1006, "token invalid");
                // No identity data is read or checked: any signed request with a valid token sets
                // the account as verified.
                account.isIdcard = 1;
                return user(account);
            case "order/create":
            case "order/channel/create": {
                if (account == null) return fail(1006, "token invalid");
                Order order = new Order();
                synchronized (this) {
                    order.orderId = "BV" + (++next);
                }
                order.token = account.accessToken;
                order.cpOrderId = form.get("cp_order_id");
                order.amount = form.get("amount");
                order.goodsId = form.get("goods_id");
                order.goodsName = form.get("goods_name");
                orders.put(order.orderId, order);
                Map<String, Object> map = ok();
                map.put("order_id", order.orderId);
                map.put("cp_order_id", order.cpOrderId);
                map.put("amount", order.amount);
                map.put("goods_id", order.goodsId);
                map.put("goods_name", order.goodsName);
                map.put("productId", order.goodsId);
                map.put("url", url() + "pay/" + order.orderId);
                return map;
            }
            case "order/query": {
                Order order = orders.get(form.get("order_id"));
                if (account == null || order == null || !order.token.equals(account.accessToken)) return fail(4004, "no such order");
                Map<String, Object> map = ok();
                map.put("order_id", order.orderId);
                map.put("pay_status", order.paid ? 1 : 0);
                map.put("amount", order.amount);
                return map;
            }
            case "log/device":
            case "log/upload":
                logs.add(form);
                return ok();
            case "role/upload":
                if (account == null) return fail(1006, "token invalid");
                roles.add(form);
                return ok();
            // A channel SDK's login (channel 12 is the hub's MuMu channel): data holds the hub user.
            case "channel/login": {
                Map<?, ?> data = gson.fromJson(form.get("data"), Map.class);
                if (data == null || data.get("uid") == null || data.get("token") == null) return fail(1006, "no channel user");
                String name = "c" + form.get("channel_id") + "_" + data.get("uid");
                Account known = accountsByName.get(name);
                return user(known != null ? known : create(name, null, null));
            }
            default:
                return fail(404, "no such call: " + path);
        }
    }

    private Map<String, Object> user(Account account) {
        Map<String, Object> map = ok();
        map.put("uid", account.uid);
        map.put("name", account.name);
        map.put("mobile", account.mobile);
        map.put("access_token", account.accessToken);
        map.put("oauth_token", account.oauthToken);
        map.put("is_idcard", account.isIdcard);
        return map;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", 200);
        map.put("message", "ok");
        return map;
    }

    private static Map<String, Object> fail(int code, String message) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("message", message);
        return map;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static TreeMap<String, String> parseForm(String body) {
        TreeMap<String, String> form = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.putIfAbsent(key, value); // a call field comes before the base field it overrides
        }
        return form;
    }

    /** The SDK's signature: sorted "key=value" pairs but sign, joined by "&", the key appended, MD5 hex. */
    private String sign(TreeMap<String, String> form) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (entry.getKey().equals("sign")) continue;
            if (text.length() > 0) text.append('&');
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        text.append(appKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
