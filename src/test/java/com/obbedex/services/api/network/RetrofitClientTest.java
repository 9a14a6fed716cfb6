/*
 * Checks how RetrofitClient turns an annotated interface into HTTP requests and how replies reach
 * the callback. A JDK HttpServer on a free local port records each request's method, URI,
 * Content-Type and body as one string and answers every request with the current reply text. The
 * host property makes the client send there while keeping the base URL's path. Tests change reply
 * between calls to cover success, error codes and bodies that are not JSON.
 */
package com.obbedex.services.api.network;

import static com.obbedex.services.SdkState.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.obbedex.services.SdkState.Reply;
import com.obbedex.services.api.annotation.Form;
import com.obbedex.services.api.annotation.GET;
import com.obbedex.services.api.annotation.POST;
import com.obbedex.services.api.annotation.Query;
import com.obbedex.services.api.envelope.CaptchaEnvelope;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** How an annotated call goes on the wire and how its reply comes back. */
@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {
    /**
     * Query parameters go into the URL and Form parameters into a form body, as the expected
     * request strings show.
     */
    interface Api {
        @GET("user/gifts")
        Observable<CaptchaEnvelope> gifts(@Query("app_id") String appId, @Query("status") String status, @Query("page") int page);

        @POST("user/password/check")
        Observable<CaptchaEnvelope> check(@Query("user_token") String token, @Form("password") String password, @Form("note") String note);
    }

    private HttpServer server;
    /**
     * One entry per request, as "METHOD uri [content-type] body".
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * volatile because the server's handler thread reads it while the test thread changes it.
     */
    private volatile String reply = "{\"code\":0,\"msg\":\"ok\",\"ticket\":\"t1\"}";
    private Api api;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the host property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                // The body is read fully before replying, so form data appears in the record.
                for (int b; (b = in.read()) != -1; ) body.write(b);
            }
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " ["
                    + ex.getRequestHeaders().getFirst("Content-Type") + "] " + body.toString("UTF-8"));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Set before the client is built; requests then reach the local server under the base
        // URL's /api/v1/ path.
        System.setProperty(RetrofitClient.SERVER_HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        api = new RetrofitClient.Builder().baseUrl("https://api.gameplatform.example/api/v1/").build().create(Api.class);
    }

    @After
    public void tearDown() {
        System.clearProperty(RetrofitClient.SERVER_HOST_PROPERTY);
        server.stop(0);
    }

    @Test
    public void getSendsQueryAndLeavesNullsOut() throws Exception {
        Reply<CaptchaEnvelope> r = new Reply<CaptchaEnvelope>() { };
        // Traced: "a b&c" becomes a+b%26c, the null status is dropped and page 2 kept; the GET has
        // no Content-Type and an empty body.
        api.gifts("a b&c", null, 2).subscribe(r);
        assertEquals("t1", r.get().ticket);
        assertEquals("GET /api/v1/user/gifts?app_id=a+b%26c&page=2 [null] ", requests.get(0));
    }

    @Test
    public void postSendsFormFieldsInTheBodyAndQueryInTheUrl() throws Exception {
        Reply<CaptchaEnvelope> r = new Reply<CaptchaEnvelope>() { };
        // user_token stays in the query; "p=1&2" is form-encoded to p%3D1%262 in the body, and the
        // null note is left out.
        api.check("tok", "p=1&2", null).subscribe(r);
        assertEquals("ok", r.get().getMsg());
        assertEquals("POST /api/v1/user/password/check?user_token=tok"
                + " [application/x-www-form-urlencoded; charset=UTF-8] password=p%3D1%262", requests.get(0));
    }

    @Test
    public void malformedBodyIsANetworkError() throws Exception {
        // HTML cannot be parsed into the envelope.
        reply = "<html>busy</html>";
        Reply<CaptchaEnvelope> r = new Reply<CaptchaEnvelope>() { };
        api.check("tok", "pw", null).subscribe(r);
        r.await();
        // The parse failure arrives through onNetworkError, leaving response null.
        assertNull(r.response);
        assertTrue(r.error != null);
    }

    @Test
    public void rawCallbackSendsCodeZeroToOnSuccessAndOtherCodesToOnError() throws Exception {
        // ApiErrorCallback is given an activity; the success line checks that delivery runs on the
        // main looper.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> seen = new ArrayList<>();
        ApiErrorCallback<CaptchaEnvelope> callback = new ApiErrorCallback<CaptchaEnvelope>(activity) {
            @Override
            public void onSuccess(CaptchaEnvelope result) {
                seen.add("success " + result.ticket + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onError(String message) {
                seen.add("error " + message);
            }
        };
        api.gifts("a", null, 1).subscribe(callback);
        // await() runs the main looper until the callback fires, since delivery is posted there.
        await(() -> seen.size() == 1);
        // A non-zero code, here 2001, goes to onError with the reply's msg.
        reply = "{\"code\":2001,\"msg\":\"no gifts yet\"}";
        api.gifts("a", null, 1).subscribe(callback);
        await(() -> seen.size() == 2);
        // Unparsable text also ends in onError; only the prefix is checked since the message
        // varies.
        reply = "not json";
        api.gifts("a", null, 1).subscribe(callback);
        await(() -> seen.size() == 3);
        assertEquals("success t1 main=true", seen.get(0));
        assertEquals("error no gifts yet", seen.get(1));
        assertTrue(seen.get(2).startsWith("error "));
    }
}
