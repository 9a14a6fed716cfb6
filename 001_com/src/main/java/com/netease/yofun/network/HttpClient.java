/*
 * One shared client runs each request on a single daemon thread and hands the result back on the
 * main looper. send copies the DeviceInfo headers and then the added ones at call time, so an
 * added header overrides a DeviceInfo header of the same name and a header added later reaches
 * only later requests. A non-null body makes a JSON POST, signed when asked with the device key
 * read at call time. Only HTTP 200 with a JSON object body reaches onResponse; anything else
 * reaches onError.
 */
package com.netease.yofun.network;

import android.os.Handler;
import android.os.Looper;

import com.netease.yofun.core.DeviceInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sends the hub's requests off the main thread, with the X-Param headers of DeviceInfo and those
 * added since, and answers on the main thread. A signed body carries X-Param-sign, the
 * HMAC-SHA256 of the body under the device key.
 */
public final class HttpClient {

    /** Code of a request that got no readable answer. */
    public static final int NETWORK_ERROR = 9000;

    public interface Callback {
        void onResponse(JSONObject json);

        void onError(int code, String message);
    }

    private static final HttpClient INSTANCE = new HttpClient();

    private final Map<String, String> headers = new HashMap<>();
    private volatile String deviceKey = "";
    /**
     * One thread, so requests run strictly in the order send was called and a slow request delays
     * those behind it; daemon, so it does not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "yofun-http");
        thread.setDaemon(true);
        return thread;
    });

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public synchronized void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setDeviceKey(String key) {
        deviceKey = key;
    }

    /**
     * Runs the runnable on the main thread after the delay, the same thread that the callbacks of
     * send run on.
     */
    public void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * @param body null for a GET
     */
    public void send(final String url, final String body, final boolean sign, final Callback callback) {
        final Map<String, String> sent = new HashMap<>(DeviceInfo.getHeaderParams());
        synchronized (this) {
            sent.putAll(headers);
        }
        // The key is read once here, so a setDeviceKey after send does not change this request's
        // signature.
        final String key = deviceKey;
        executor.execute(() -> {
            String message;
            JSONObject json = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(ServerUrl.resolve(url)).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                for (Map.Entry<String, String> header : sent.entrySet()) {
                    // A null header value is sent as an empty string rather than left out.
                    connection.setRequestProperty(header.getKey(), header.getValue() == null ? "" : header.getValue());
                }
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    if (sign) {
                        // Signs the exact body string that is written below, as lower-case hex; an
                        // empty key makes SecretKeySpec throw, which the catch turns into onError.
                        connection.setRequestProperty("X-Param-sign", hmac(key, body));
                    }
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                // Any status other than 200, other 2xx codes included, is an error whose message
                // is "http " plus the status.
                if (status == HttpURLConnection.HTTP_OK) {
                    json = new JSONObject(read(connection.getInputStream()));
                    message = "";
                } else {
                    message = "http " + status;
                }
            } catch (Exception e) {
                // Connection faults, 10-second timeouts, signing faults and a body that is not a
                // JSON object all end here alike.
                message = String.valueOf(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            final JSONObject result = json;
            final String errorMessage = message;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result != null) {
                    callback.onResponse(result);
                } else {
                    // Every failure reports NETWORK_ERROR whatever its cause; only the message
                    // tells them apart.
                    callback.onError(NETWORK_ERROR, errorMessage);
                }
            });
        });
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

    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }
}
