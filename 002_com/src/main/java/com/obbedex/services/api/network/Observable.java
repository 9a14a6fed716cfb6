package com.obbedex.services.api.network;

import com.obbedex.services.util.JsonUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request of a {@link RetrofitClient} interface call. {@link #subscribe} sends it on a worker
 * thread, parses the JSON body into the call's envelope type and hands the envelope, or the
 * failure, to the callback on that thread.
 */
public class Observable<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mumu-api");
        t.setDaemon(true);
        return t;
    });

    private final RetrofitClient client;
    private final String method;
    private final String path;
    private final Map<String, String> query;
    private final Map<String, String> form;
    private final Class<?> type;

    Observable(RetrofitClient client, String method, String path, Map<String, String> query,
               Map<String, String> form, Class<?> type) {
        this.client = client;
        this.method = method;
        this.path = path;
        this.query = query;
        this.form = form;
        this.type = type;
    }

    public void subscribe(final NetworkCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object envelope;
                try {
                    String body = execute();
                    new JSONObject(body);
                    envelope = JsonUtil.fromJson(body, type);
                    if (envelope == null) {
                        throw new IOException("unreadable response of " + path);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onNetworkError(e);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onResponse(envelope);
                }
            }
        });
    }

    String url() {
        String base = RetrofitClient.resolveUrl(client.baseUrl);
        String url = base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path;
        String q = encode(query);
        return q.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + q;
    }

    private String execute() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url()).openConnection();
        try {
            conn.setConnectTimeout(client.timeout.connectTimeout);
            conn.setReadTimeout(client.timeout.readTimeout);
            conn.setRequestMethod(method);
            if (form != null) {
                byte[] body = encode(form).getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + path);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
