/*
 * Drives the hub Api from app attach through splash, login and pay against SdkState.Hub, which
 * holds a HubServer, a platform StubServer and an Application. The listener logs each callback as
 * a short string in events, so tests compare whole event lists. putGame sets the game the hub
 * serves: app id, key, a login flag and a pay flag, and a list of allowed certificate MD5s.
 * certMd5 gives the digest of the CERT signature, so a list can include it or leave it out. Each
 * test registers the listener afresh and stops the hub afterwards.
 */
package com.netease.yofun.hub;

import static com.obbedex.services.SdkState.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;

import com.netease.yofun.core.AbstractHubAction;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.obbedex.services.SdkState;
import com.obbedex.stub.hub.HubServer;
import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.login.LoginHelper;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

    /**
     * These fixed bytes act as the app's signing certificate; certMd5 hashes them.
     */
    private static final byte[] CERT = {1, 2, 3, 4};

    private SdkState.Hub hub;
    private HubServer server;
    private StubServer platform;
    private Application app;
    private final List<String> events = new ArrayList<>();
    private final AbstractHubAction listener = new AbstractHubAction() {
        @Override
        public void onInit(int code, String msg) {
            events.add("init " + code);
        }

        @Override
        public void onSplash() {
            events.add("splash");
        }

        @Override
        public void onLogin(int code, String msg, UserInfo info) {
            // A failed login passes no uid, so its event ends in a space, as in "login 9006 ".
            events.add("login " + code + " " + info.getUid());
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }

        @Override
        public void onPay(int code, String msg, PayInfo info) {
            events.add("pay " + code + " " + info.getGameOrderId());
        }
    };

    @Before
    public void setUp() throws Exception {
        hub = new SdkState.Hub(CERT);
        server = hub.server;
        platform = hub.platform;
        app = hub.app;
        Api.getInstance().applicationAttach(app);
        Api.getInstance().register(listener);
    }

    @After
    public void tearDown() throws Exception {
        Api.getInstance().unregister(listener);
        hub.stop();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String certMd5() throws Exception {
        // Hashes the Signature's byte form; %032x keeps leading zeros so the hex always has 32
        // characters.
        byte[] digest = MessageDigest.getInstance("MD5").digest(new Signature(CERT).toByteArray());
        return String.format("%032x", new BigInteger(1, digest));
    }

    private Activity splash() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Api.getInstance().splashCreate(activity);
        // After the first event, one more second of looper time lets delayed posts run, such as
        // the splash that follows init.
        await(() -> !events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void splashCreateInitsDeviceLoadsConfigAndInitsTheSdk() throws Exception {
        server.putGame("game1", "key9", false, false, "aa11", "bb22");
        splash();

        // The hub must see exactly these two requests, in this order.
        assertEquals(Arrays.asList("device_init", "game/config"), server.requests);
        // The device id saved in preferences must be one the hub registered.
        assertTrue(server.knowsDevice(prefs("netease_yofun_init").getString("netease_yofun_init_id", "")));
        assertEquals("game1", prefs("netease_yofun_s_config").getString("netease_yofun_s_app_id", ""));
        // The SDK was initialised with the hub's app id and key, after the platform answered.
        assertEquals("key9", UserDataManager.getAppKey());
        assertEquals(Arrays.asList("init 0", "splash"), events);
    }

    @Test
    public void aFailedSdkInitIsReportedAs9101WithoutSplash() throws Exception {
        server.putGame("game1", "key1", false, false, "aa11");
        // The config succeeds but the platform is down, so SDK init fails with 9101 and no splash
        // follows.
        platform.stop();
        splash();
        assertEquals(Arrays.asList("init 9101"), events);
    }

    @Test
    public void aFailedConfigIsReportedAs9100() throws Exception {
        splash(); // the hub knows no game: game/config fails and the app id and key are cleared
        assertEquals(Arrays.asList("init 9100"), events);
    }

    @Test
    public void loginAndPayGates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayInfo order = new PayInfo();
        order.setGameOrderId("g1");

        // The login flag is set, so login is refused with 9006 and no uid.
        server.putGame("game1", "key1", true, false, certMd5());
        Api.getInstance().login(activity);
        await(() -> events.size() == 1);
        assertEquals("login 9006 ", events.get(0));

        // Now only the pay flag is set, so pay gets 9006.
        server.putGame("game1", "key1", false, true, certMd5());
        Api.getInstance().pay(activity, order);
        await(() -> events.size() == 2);
        assertEquals("pay 9006 ", events.get(1));

        // A config without a forbidden block forbids both.
        server.putGame("game1", "key1", null, null, certMd5());
        Api.getInstance().login(activity);
        Api.getInstance().pay(activity, order);
        // Both calls give events, so the wait is for four in all.
        await(() -> events.size() == 4);
        assertEquals(Arrays.asList("login 9006 ", "pay 9006 "), events.subList(2, 4));
    }

    /** Signs in through the hub with the login that the SDK saved when the account signed up. */
    private Activity signIn() throws Exception {
        Activity activity = splash();
        List<String> saved = new ArrayList<>();
        // A device id is needed before quickSignUp; the signed-up login is saved, and its game uid
        // kept for the check below.
        LoginHelper.fetchDeviceId(activity, new LoginHelper.DeviceCallback() {
            @Override
            public void onSuccess(String deviceId) {
                MumuApiClient.getInstance().quickSignUp("pw1", new EnvelopeCallback<LoginEnvelope>(activity) {
                    @Override
                    public void onSuccess(LoginEnvelope envelope) {
                        saved.add(LoginHelper.saveLoginInfo(activity, "", envelope).getGameUid());
                    }

                    @Override
                    public void showError(int code, String msg) {
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        await(() -> !saved.isEmpty());
        // Events from splash are cleared so only the login event is left.
        events.clear();
        Api.getInstance().login(activity);
        await(() -> !events.isEmpty());
        // The hub's login used the saved account, so its channel uid equals the saved game uid.
        assertEquals(saved.get(0), Api.getInstance().getInfo().getChannelUid());
        return activity;
    }

    @Test
    public void loginSignsInWithTheSavedLoginAndRegistersTheUser() throws Exception {
        server.putGame("game1", "key1", false, false, certMd5());
        signIn();
        assertEquals(Arrays.asList("login 0 100000"), events);
        // Registering the user is the last request the hub saw.
        assertEquals("reg_user", server.requests.get(server.requests.size() - 1));
    }

    @Test
    public void aLoginTheHubCannotRegisterFailsAndIsLoggedOut() throws Exception {
        server.putGame("game1", "key1", false, false, certMd5());
        Activity activity = splash();
        events.clear();
        Api.getInstance().login(activity);
        // With the hub reachable, login opens the SDK login screen, started with launch_type 1.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("launch_type", 0));

        server.stop(); // the hub is out of reach when the login screen's result arrives
        MuMuLoginInfo account = new MuMuLoginInfo();
        account.setUid("g8");
        account.setToken("t8");
        // Delivers a login result as the login screen would, while the hub is down.
        MuMuApiImpl.getInstance().getHandler().dispatchLogin(account);
        await(() -> !events.isEmpty());
        // The extra 400 ms lets the logout that follows the failed login arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(Arrays.asList("login 9000 g8", "logout"), events);
    }

    @Test
    public void payCreatesTheHubOrderAndTheSdkPaysIt() throws Exception {
        server.putGame("game1", "key1", false, false, certMd5());
        Activity activity = signIn();
        events.clear();
        PayInfo order = new PayInfo();
        order.setGameOrderId("g1");
        order.setGoodsId("gem");
        order.setGoodsName("Gem");
        order.setActualPrice(600);
        order.setNotifyUrl("https://game.example/notify");

        Api.getInstance().pay(activity, order);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("launch_type", 0));
        // The hub's order id H1 becomes the SDK's app order id, and the actual price 600 is sent
        // as "6.0", so the price is divided by 100.
        assertEquals("H1", intent.getStringExtra("app_order_id"));
        assertEquals("6.0", intent.getStringExtra("price"));
        // Opens the pay screen from that intent; pressing back shows a dialog, and its cancel
        // button stops the payment.
        LaunchActivity pay = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        pay.onBackPressed(); // the pay screen asks, and the player stops the payment
        ShadowDialog.getLatestDialog().findViewById(R.id.mumu_sdk_alert_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the closing animation
        await(() -> !events.isEmpty());
        // A stopped payment reports code 9002 with the game order id.
        assertEquals(Arrays.asList("pay 9002 g1"), events);
    }

    @Test
    public void signatureMustListTheBuildsCertificate() throws Exception {
        final List<Integer> codes = new ArrayList<>();
        String md5 = certMd5();
        // Three lists: lowercase MD5 first, uppercase MD5 second, and one without it; the expected
        // codes show the match ignores case and only the last list fails with 9007.
        String[][] lists = {{md5, "0123"}, {"0123", md5.toUpperCase()}, {"0123"}};
        for (String[] list : lists) {
            server.putGame("game1", "key1", false, false, list);
            // Preferences are cleared before each check so neither check reuses a config saved by
            // the other.
            prefs("netease_yofun_s_config").edit().clear().commit();
            InitHelper.StartupGate.checkSignature(true, (code, msg) -> codes.add(code));
            // Each round adds two codes, so an odd count means the first check has answered and an
            // even count means the second has.
            await(() -> codes.size() % 2 == 1);
            prefs("netease_yofun_s_config").edit().clear().commit();
            ConfigLoader.checkSignature(true, (code, msg) -> codes.add(code));
            await(() -> codes.size() % 2 == 0);
        }
        assertEquals(Arrays.asList(0, 0, 0, 0, 9007, 9007), codes);
    }
}
