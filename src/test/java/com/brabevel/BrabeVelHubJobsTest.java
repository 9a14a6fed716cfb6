/*
 * Runs the whole stack under Robolectric against three local servers: the platform stub behind the
 * MuMu SDK, the hub, and the 001 backend. Before each test, static singletons are reset by
 * reflection and system properties point the SDK at those servers. A test then calls BrabeVel the
 * way a game would, pumps the main looper with idle(), and opens each screen the SDK starts
 * through follow(). Assertions read the hub's request log, the backend's accounts, orders and
 * logs, and the callbacks recorded in events and paid.
 */
package com.brabevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.brabevel.sdk.plugins.YYChannels;
import com.brabevel.yysdk.BrabeVel;
import com.brabevel.yysdk.BrabeVelApplication;
import com.brabevel.yysdk.callback.LoginCallBack;
import com.brabevel.yysdk.callback.PayStatusCallBack;
import com.netease.yofun.external.Api;
import com.obbedex.services.R;
import com.obbedex.services.SdkState;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.stub.brabevel.BrabeVelBackend;
import com.obbedex.stub.hub.HubServer;
import com.obbedex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

/**
 * The 001 channel started as the app starts it (BrabeVelApplication loads the MuMu channel through
 * its router), the game's BrabeVel calls going through the hub to the MuMu SDK and back to the 001
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrabeVelApplication.class)
public class BrabeVelHubJobsTest {
    /**
     * The app's signing certificate as the package manager reports it; setUp registers its MD5
     * with the hub so the app passes the hub's signature check.
     */
    private static final byte[] CERT = {5, 6, 7};
    /**
     * Collects what the platform stub prints, including the SMS text that signIn reads the code
     * from.
     */
    private final ByteArrayOutputStream sms = new ByteArrayOutputStream();
    private final List<String> events = new ArrayList<>();
    private HubServer hub;
    private StubServer platform;
    private BrabeVelBackend backend;
    private Activity game;

    /**
     * Records each login callback as one string, so a test can compare the whole sequence with
     * events.toString().
     */
    private final LoginCallBack login = new LoginCallBack() {
        public void login(String token) { events.add("login " + token); }
        public void loginData(String a, String b, String c) { events.add("loginData"); }
        public void switchAccount() { events.add("switchAccount"); }
        public void verificationData(int code, String msg) { }
    };

    /**
     * Writes a private field by reflection; a null target sets a static field.
     */
    private static void set(Object target, Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    @Before
    public void setUp() throws Exception {
        set(null, MuMuApi.class, "sMuMuApi", null);
        // Started first, before the hub and backend, and stopped last in tearDown.
        platform = SdkState.start(new PrintStream(sms, true));
        hub = new HubServer();
        System.setProperty("yofun.hub.host", hub.getHost());
        backend = new BrabeVelBackend("100", "k3y").start();
        System.setProperty(BaseApiService.BASE_URL_PROPERTY, backend.url());
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString("YOFUN_APP_ID", "game1");
        info.signatures = new Signature[]{new Signature(CERT)};
        // %032x pads with leading zeros, so a digest that starts with a zero byte still gives 32
        // hex digits, matching a fixed-width hex string.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(CERT)));
        // The hub hands the game "key1"; the first test checks that the SDK then runs on this key
        // rather than "k3y".
        hub.putGame("game1", "key1", false, false, md5);
        set(BrabeVel.getInstance(), BrabeVel.class, "isInit", false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Ends the SDK session first, while the servers are still up to receive anything it sends
        // on the way out.
        BrabeVel.getInstance().onDestroy();
        set(BrabeVel.getInstance(), BrabeVel.class, "isInit", false);
        set(YYChannels.getInstance(), YYChannels.class, "sdkChannels", new ArrayList<>());
        set(null, MuMuApi.class, "sMuMuApi", null);
        set(null, MuMuApiImpl.class, "instance", null);
        LaunchActivity.resumed = false; // the screens left open go with the process
        System.clearProperty("yofun.hub.host");
        System.clearProperty(BaseApiService.BASE_URL_PROPERTY);
        hub.stop();
        backend.stop();
        SdkState.stop(platform);
    }

    private static void idle() throws InterruptedException {
        // 60 rounds of 15 ms give the servers' background threads about 0.9 s to answer, and each
        // round runs whatever they posted back to the main looper.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
    }

    private <T extends Activity> ActivityController<T> follow(Class<T> type) throws InterruptedException {
        // Takes the intent out of the shadow's queue, so each started screen can be followed only
        // once, and the assertion fails if a different screen was started.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
        idle();
        return screen;
    }

    /**
     * The game inits and at once asks for login (parked until the hub's init answers); the player
     * signs in on the SDK's screen with an SMS code.
     */
    private void signIn() throws InterruptedException {
        BrabeVel.getInstance().init(game, "100", "k3y", "7");
        // Called straight after init without idling; the SDK has to hold the login until the hub's
        // init answers.
        BrabeVel.getInstance().login(game, login);
        idle();
        ActivityController<LaunchActivity> screen = follow(LaunchActivity.class);
        LaunchActivity page = screen.get();
        ((TextView) page.findViewById(R.id.mumu_login_account)).setText("13800000000");
        page.findViewById(R.id.mumu_login_captcha_button).performClick();
        idle();
        // The greedy leading .* captures the digits of the last "code is" in the output. If there
        // is no match, replaceAll leaves the whole output unchanged and sign-in fails.
        String code = sms.toString().replaceAll("(?s).*code is (\\d+).*", "$1");
        ((TextView) page.findViewById(R.id.mumu_login_captcha)).setText(code);
        page.findViewById(R.id.mumu_login_button).performClick();
        idle();
        // Taking the login screen through pause, stop and destroy lets later steps start new
        // screens from game.
        screen.pause().stop().destroy();
    }

    @Test
    public void appStartLoadsTheMuMuChannelAndInitRunsTheHubSplash() throws Exception {
        assertTrue(Api.getInstance().getApplication() instanceof BrabeVelApplication);
        assertTrue(YYChannels.getInstance().isBrabeVelSDK()); // the router's one channel
        BrabeVel.getInstance().init(game, "100", "k3y", "7");
        idle();
        // The list must match exactly, so any extra or reordered hub call during init fails this
        // test.
        assertEquals(Arrays.asList("device_init", "game/config"), hub.requests);
        assertEquals("key1", UserDataManager.getAppKey()); // the SDK runs on the hub's app key
        // Once the SDK has started, the router reports a different channel than it did at app
        // start.
        assertFalse(YYChannels.getInstance().isBrabeVelSDK()); // MuMu first, BrabeVelChannel after it
    }

    @Test
    public void loginGoesThroughTheHubAndTheBackendGivesTheGameItsToken() throws Exception {
        signIn();
        assertEquals("reg_user", hub.requests.get(hub.requests.size() - 1));
        // The backend keys the account by "c12_" plus the hub's uid, so this lookup only succeeds
        // if login reached the backend with that uid.
        BrabeVelBackend.Account account = backend.account("c12_" + Api.getInstance().getInfo().getHubUid());
        assertEquals("[login " + account.oauthToken + "]", events.toString());
        // The game receives the backend's oauth token, while the access token is kept for the
        // backend calls that follow.
        assertEquals(account.accessToken, OrderStatusCode.getToken());
        // init's startup facts, 2 s on, kept by the backend only under a matching signature
        assertTrue(backend.logs.stream().anyMatch(log -> Build.MODEL.equals(log.get("model"))));
    }

    @Test
    public void switchAccountLogsTheSdkOutAndAsksTheGameToLogInAgain() throws Exception {
        signIn();
        events.clear();
        BrabeVel.getInstance().switchAccountLogin();
        idle();
        assertEquals("[switchAccount]", events.toString());
        assertFalse(UserDataManager.getInstance().getLoginInfo().isLogin());
    }

    private final List<String> paid = new ArrayList<>();
    private LaunchActivity page;
    private final PayStatusCallBack pay = new PayStatusCallBack() {
        public void paySuccessful() { paid.add("paid"); }
        public void closePay() { paid.add("closed"); }
        public void payFailed() { paid.add("failed"); }
        public void verificationData(int status, String data) { paid.add("verify"); }
    };

    /** The game pays; the backend's channel order becomes the hub's order, which the SDK's pay screen shows. */
    private BrabeVelBackend.Order payScreen() throws Exception {
        signIn();
        // The amount goes in as "6" and must reach the SDK's screen as "6.0" and the backend's
        // order as "6".
        BrabeVel.getInstance().pay("cp-1", "6", "gem-1", "Gems", "http://cb.example", "s", "role-1", "Hero", 3, "x", pay);
        idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // launch_type 2 opens LaunchActivity as the pay screen.
        assertEquals(2, intent.getIntExtra("launch_type", 0));
        assertEquals("6.0", intent.getStringExtra("price"));
        assertEquals("create_order", hub.requests.get(hub.requests.size() - 1));
        BrabeVelBackend.Order order = backend.orderFor("cp-1");
        assertEquals("6", order.amount);
        // H1 is the hub's order id, which replaces the game's cp-1 on the screen.
        assertEquals("H1", intent.getStringExtra("app_order_id"));
        page = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        idle();
        return order;
    }

    @Test
    public void payStoppedOnTheSdkScreenTellsTheGameItFailed() throws Exception {
        payScreen();
        page.onBackPressed(); // the pay screen asks, and the player stops the payment
        ShadowDialog.getLatestDialog().findViewById(R.id.mumu_sdk_alert_cancel).performClick();
        // Advancing the clock by a second runs the delayed work queued by the cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
        assertEquals("[failed]", paid.toString());
    }

    @Test
    public void aPaidResultIsCheckedWithTheBackendBeforeTheGameHearsSuccess() throws Exception {
        BrabeVelBackend.Order order = payScreen();
        // Marked paid first, because the channel checks with the backend before telling the game,
        // and an unpaid order would not give paid.
        backend.markPaid(order.orderId);
        MuMuApiImpl.getInstance().getHandler().dispatchPay(0); // the SDK's pay result (billing is not rebuilt)
        idle();
        assertEquals("[paid]", paid.toString());
        assertEquals(order.orderId, BrabeVelChannel.getInstance().orderId);
    }

    @Test
    public void exitConfirmedOnTheSdkScreenEndsTheSessionAndTellsTheGame() throws Exception {
        signIn();
        // The callback throws after recording itself, and assertThrows catches that throw from the
        // confirm click.
        BrabeVel.getInstance().exit(() -> {
            events.add("exit");
            throw new IllegalStateException("the game ends its process here");
        });
        idle();
        LaunchActivity quit = follow(LaunchActivity.class).get();
        assertThrows(IllegalStateException.class, () -> {
            quit.findViewById(R.id.mumu_sdk_exit_confirm).performClick();
            idle();
        });
        assertEquals("exit", events.get(events.size() - 1));
        // Exit has to clear the stored token to "", not just leave the old one in place.
        assertEquals("", OrderStatusCode.getToken());
    }
}
