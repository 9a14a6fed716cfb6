/*
 * Drives the pay-channel SDKApi against a local PayChannelOrderServer, whose address reaches the
 * SDK through the SDKInitConfig.HOST_PROPERTY system property. startSdk starts a server with a
 * given order lifetime in seconds, then inits the SDK with a chosen key and logs a user in; pay
 * sends one 6.0 CNY order on a chosen channel. Every pay result is recorded as
 * "code|msg|orderInfo", and awaitResult waits for the n-th one while idling the main looper.
 * tearDown exits the SDK, clears the property and closes the server, so each test runs against a
 * fresh server.
 */
package com.netease.ntunisdk.matrixsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.netease.ntunisdk.matrixsdk.api.SDKApi;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKQrStatusCallBack;
import com.obbedex.stub.paychannel.PayChannelOrderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pay-channel SDK against the stand-in order server: SDKApi.pay → ChannelFactory → channel →
 * order server, as QrPayFragment and PayDummyActivity call it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayChannelTest {
    private static final String APP_ID = "app1";
    private static final String APP_KEY = "key1";

    private PayChannelOrderServer server;
    private Activity activity;
    /**
     * A concurrent list, since results are added as callbacks run while the test thread reads the
     * list.
     */
    private final List<String> results = new CopyOnWriteArrayList<String>();
    private final SDKPayCallBack payCallBack = new SDKPayCallBack() {
        @Override
        public void payCallBack(int code, String msg, String orderInfo) {
            results.add(code + "|" + msg + "|" + orderInfo);
        }
    };
    /**
     * Returning true lets the SDK keep polling the order status after the QR code is shown.
     */
    private final SDKQrStatusCallBack keepPolling = new SDKQrStatusCallBack() {
        @Override
        public boolean canQueryStatus() {
            return true;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SDKApi.getInst().exit();
        System.clearProperty(SDKInitConfig.HOST_PROPERTY);
        if (server != null) {
            server.close();
        }
    }

    private void startSdk(long ttlSeconds, String appKey) throws Exception {
        server = new PayChannelOrderServer(APP_ID, APP_KEY, ttlSeconds).start();
        System.setProperty(SDKInitConfig.HOST_PROPERTY, server.host());
        SDKInitConfig config = new SDKInitConfig();
        config.setHost("sdkhost.example");
        config.setAppId(APP_ID);
        config.setAppKey(appKey);
        config.setAppChannel("test");
        config.setSdkVersion("1.0");
        SDKApi.getInst().init(activity, config, null);
        SDKApi.getInst().login(activity, "uid7", "matrix-token");
    }

    private void pay(SDKChannelEnum channel, String orderId, SDKQrStatusCallBack qr) {
        SDKApi.getInst().pay(activity, channel, orderId, 6.0, "CNY", "p1", "Gems", new SDKPayConfig(), payCallBack, qr);
    }

    /** Runs the main looper until the pay callback has given n results. */
    private String awaitResult(int n) throws InterruptedException {
        // Gives up after 15 seconds; n counts from 1, and a failure message lists every result
        // seen so far.
        long deadline = System.currentTimeMillis() + 15000;
        while (results.size() < n && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no pay result " + n + ", got " + results, results.size() >= n);
        return results.get(n - 1);
    }

    @Test
    public void qrOrderIsCreatedAndPolledToPaid() throws Exception {
        startSdk(900, APP_KEY);
        pay(SDKChannelEnum.WEIXINQRPAY, "game-order-1", keepPolling);

        String qr = awaitResult(1);
        PayChannelOrderServer.Order order = server.findByAppOrderId("game-order-1");
        // Code 4 carries the QR link, whose pr parameter is the server's matrix order id for this
        // game order.
        assertEquals("4|获取二维码信息成功|weixin://wxpay/bizpayurl?pr=" + order.matrixOrderId, qr);
        assertEquals("uid7", order.userId);
        assertEquals("weixinpay", order.request.getString("pay_method"));
        assertEquals("qrcode", order.request.getString("pay_mode"));

        // Setting status 4 on the server marks the order paid, which the next poll reports as code
        // 1 with empty order info.
        server.setStatus(order.matrixOrderId, 4);
        assertEquals("1|支付成功|", awaitResult(2));

        // The same game order paid again: its query lists both orders, and only the new one counts.
        pay(SDKChannelEnum.WEIXINQRPAY, "game-order-1", keepPolling);
        // The new order's id is taken from the third result by cutting everything up to "pr=",
        // then that order is marked paid.
        server.setStatus(awaitResult(3).replaceAll(".*pr=", ""), 4);
        assertEquals("1|支付成功|", awaitResult(4));
    }

    @Test
    public void orderRules_signatureLoginAndTimeout() throws Exception {
        // A request signed with another key is refused, so no order is made.
        startSdk(0, "wrong-key");
        pay(SDKChannelEnum.ALISUPERQRPAY, "game-order-2", keepPolling);
        assertEquals("0|create order fail|", awaitResult(1));
        assertNull(server.findByAppOrderId("game-order-2"));
        // Closed here because startSdk below opens a new server.
        server.close();

        // Without a login nothing is sent.
        startSdk(0, APP_KEY);
        // An empty uid and token leave the SDK logged out, so pay answers code 0 without a
        // request.
        SDKApi.getInst().login(activity, "", "");
        pay(SDKChannelEnum.ALISUPERQRPAY, "game-order-3", keepPolling);
        assertEquals("0|没有登陆成功|", awaitResult(2));
        assertNull(server.findByAppOrderId("game-order-3"));

        // An order left unpaid past its expiry polls to "timed out", a failure.
        SDKApi.getInst().login(activity, "uid7", "matrix-token");
        pay(SDKChannelEnum.ALISUPERQRPAY, "game-order-4", keepPolling);
        // With the 0-second lifetime the QR result still arrives with code 4, but the following
        // poll finds the order expired and reports code 0.
        assertTrue(awaitResult(3).startsWith("4|"));
        assertEquals("0|支付超时|", awaitResult(4));
    }

    @Test
    public void weixinH5_returnWithoutPaying_isCancelled() throws Exception {
        // Installs the package so the H5 channel finds its app on the device.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        startSdk(900, APP_KEY);
        // The H5 channel takes no QR status callback.
        pay(SDKChannelEnum.WEIXINH5PAY, "game-order-5", null);
        long deadline = System.currentTimeMillis() + 10000;
        // Waits up to ten seconds for the SDK to show its dialog, running the looper meanwhile.
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Back from Weixin: the order is queried once; still unpaid means cancelled.
        SDKApi.getInst().onResume();
        assertEquals("3|支付取消|", awaitResult(1));
    }
}
