package com.netease.yofun.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.netease.yofun.core.AbstractHubAction;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.obbedex.stub.hub.HubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

    private static final byte[] CERT = {1, 2, 3, 4};

    private HubServer server;
    private Application app;
    private final List<String> events = new ArrayList<>();
    private final AbstractHubAction listener = new AbstractHubAction() {
        @Override
        public void onInit(int code, String msg) {
            events.add("init " + code);
        }

        @Override
        public void onLogin(int code, String msg, UserInfo info) {
            events.add("login " + code + " " + info.getUid());
        }

        @Override
        public void onPay(int code, String msg, PayInfo info) {
            events.add("pay " + code + " " + info.getGameOrderId());
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new HubServer();
        System.setProperty("yofun.hub.host", server.getHost());
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("YOFUN_APP_ID", "game1");
        info.signatures = new Signature[]{new Signature(CERT)};
        Api.getInstance().applicationAttach(app);
        Api.getInstance().register(listener);
    }

    @After
    public void tearDown() {
        Api.getInstance().unregister(listener);
        server.stop();
        System.clearProperty("yofun.hub.host");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String certMd5() throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(new Signature(CERT).toByteArray());
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void splashCreateInitsDeviceStoresConfigAndFailsWithoutTheWrapper() throws Exception {
        server.putGame("game1", "key1", false, false, "aa11", "bb22");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Api.getInstance().splashCreate(activity);
        await(() -> !prefs("netease_yofun_s_config").getString("netease_yofun_s_app_key", "").isEmpty());

        assertEquals(Arrays.asList("device_init", "game/config"), server.requests);
        assertTrue(server.knowsDevice(prefs("netease_yofun_init").getString("netease_yofun_init_id", "")));
        SharedPreferences config = prefs("netease_yofun_s_config");
        assertEquals("game1", config.getString("netease_yofun_s_app_id", ""));
        assertFalse(config.getBoolean("netease_yofun_s_config_login", true));
        assertFalse(config.getBoolean("netease_yofun_s_config_pay", true));
        // No PackInApiImpl in the build and no plug-in: the hub has no delegate, so no init result.
        assertTrue(ShadowLog.getLogsForTag("yofun").stream().anyMatch(l -> l.msg.equals("cant find class loader")));
        assertTrue(events.isEmpty());
    }

    @Test
    public void splashCreateRetriesWhileConfigFailsUntilActivityFinishes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Api.getInstance().splashCreate(activity);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(Arrays.asList("device_init", "game/config"), server.requests);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        await(() -> server.requests.size() == 4);
        activity.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(4, server.requests.size());
    }

    @Test
    public void loginAndPayGates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayInfo order = new PayInfo();
        order.setGameOrderId("g1");

        server.putGame("game1", "key1", true, false, certMd5());
        Api.getInstance().login(activity);
        await(() -> events.size() == 1);
        assertEquals("login 9006 ", events.get(0));

        server.putGame("game1", "key1", false, true, certMd5());
        Api.getInstance().pay(activity, order);
        await(() -> events.size() == 2);
        assertEquals("pay 9006 ", events.get(1));

        // A config without a forbidden block forbids both.
        server.putGame("game1", "key1", null, null, certMd5());
        Api.getInstance().login(activity);
        Api.getInstance().pay(activity, order);
        await(() -> events.size() == 4);
        assertEquals(Arrays.asList("login 9006 ", "pay 9006 "), events.subList(2, 4));
    }

    @Test
    public void channelLoginIsRegisteredForTheHubUid() throws Exception {
        server.putGame("game1", "key1", false, false, certMd5());
        UserInfo user = new UserInfo();
        user.setUid("chan7");
        user.setToken("tok7");
        UserInfo tokenless = new UserInfo();
        tokenless.setUid("chan8");
        Api.getInstance().login(Robolectric.buildActivity(Activity.class).setup().get());
        await(() -> server.requests.contains("game/config"));

        // The wrapper's login result, as it reaches the hub after the gate.
        ((HubDispatcher) Api.getInstance()).onLogin(0, "", user);
        await(() -> events.size() == 1);
        ((HubDispatcher) Api.getInstance()).onLogin(0, "", tokenless);
        await(() -> events.size() == 2);

        assertEquals(Arrays.asList("login 0 100000", "login 9000 chan8"), events);
        assertEquals("100000", Api.getInstance().getInfo().getHubUid());
        assertEquals("chan8", Api.getInstance().getInfo().getChannelUid());
    }

    @Test
    public void signatureMustListTheBuildsCertificate() throws Exception {
        final List<Integer> codes = new ArrayList<>();
        String md5 = certMd5();
        String[][] lists = {{md5, "0123"}, {"0123", md5.toUpperCase()}, {"0123"}};
        for (String[] list : lists) {
            server.putGame("game1", "key1", false, false, list);
            prefs("netease_yofun_s_config").edit().clear().commit();
            InitHelper.StartupGate.checkSignature(true, (code, msg) -> codes.add(code));
            await(() -> codes.size() % 2 == 1);
            prefs("netease_yofun_s_config").edit().clear().commit();
            ConfigLoader.checkSignature(true, (code, msg) -> codes.add(code));
            await(() -> codes.size() % 2 == 0);
        }
        assertEquals(Arrays.asList(0, 0, 0, 0, 9007, 9007), codes);
    }
}
