/*
 * Runs the game script's bridge commands end to end. js() sends a JSON command to
 * BridgeManage.JavaBridgeManage and idles the main looper, and the script-side answers are read
 * from Cocos2dxJavascriptJavaBridge.evaluated. Each test builds an SdkState.Hub with CERT and the
 * yofun channel metadata, then sets the hub's game entry with putGame to allow or forbid login and
 * payment. SDK screens are not run: the test reads the started intent and reports the result
 * through MuMuApiImpl's handler with dispatchLogin or dispatchPay.
 */
package com.quicksdk.apiadapter.yofun;

import static com.obbedex.services.SdkState.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.netease.yofun.external.Api;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.SdkState;
import com.obbedex.stub.hub.HubServer;
import com.obbedex.stub.server.StubServer;
import com.platform.fix.AppActivity;
import com.selbebex.bridge.BridgeManage;
import com.tds.tapdb.sdk.TapDB;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The script's commands through BridgeManage, the host, the framework's adapters and the hub. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * The signing certificate handed to SdkState.Hub; each putGame lists SIGN as the matching
     * package signature.
     */
    private static final byte[] CERT = {1, 2, 3, 4};
    /** The hex MD5 of CERT, as the hub's pkg_sign lists it. */
    private static final String SIGN = "08d6c05a21512a79a1dfeb9d2a8f262f";

    private SdkState.Hub hub;
    private HubServer server;
    private StubServer platform;
    /**
     * A static list that outlives each test, hence the clear() in setUp; TapDB.calls is cleared
     * for the same reason.
     */
    private final List<String> replies = Cocos2dxJavascriptJavaBridge.evaluated;

    @Before
    public void setUp() throws Exception {
        hub = new SdkState.Hub(CERT);
        server = hub.server;
        platform = hub.platform;
        // The channel name also sets the log tag "channel.yofun" that the init test reads.
        hub.metaData.putString("quicksdk_channel_name", "yofun");
        hub.metaData.putInt("quicksdk_channel_type", 15);
        replies.clear();
        TapDB.calls.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Removes the adapter's listener from the Api singleton so a later test's hub is not
        // answered by this one.
        Api.getInstance().unregister(SdkAdapter.getInstance().hubAction);
        hub.stop();
    }

    private static void js(String cmd, String param) throws Exception {
        // callBackFunc is always set here, so the bridge reads param and replies.
        BridgeManage.JavaBridgeManage(new JSONObject().put("cmd", cmd).put("callBackFunc", 1).put("param", param).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String reply(String data) {
        // reply("sdk1001|") gives G.bridge.normalCallBack("sdk1001|"); data is inserted unescaped.
        return "G.bridge.normalCallBack(\"" + data + "\");";
    }

    private AppActivity startHost() throws Exception {
        AppActivity host = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Blocks until the host reports SDK init done; the failed-init test builds its host
        // without this wait.
        await(() -> host.sdkInitialized);
        return host;
    }

    /** The script asks for login, and the SDK's login screen, opened from the host, ends with result code. */
    private void login(AppActivity host, int code) throws Exception {
        js("QUCIK_LOGIN", "");
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        // launch_type 1 is the login screen that QUCIK_LOGIN must open.
        assertEquals(1, shadowOf(host).getNextStartedActivity().getIntExtra("launch_type", 0));
        MuMuLoginInfo account = new MuMuLoginInfo();
        account.setCode(code);
        account.setUid("g7");
        account.setToken("tok7");
        // With code 0 the game gets sdk1002 with uid 100000 rather than g7, plus tok7; with code 1
        // it gets QUCIK_LOGIN_CANCEL.
        MuMuApiImpl.getInstance().getHandler().dispatchLogin(account);
    }

    @Test
    public void initIsReportedWhenTheScriptAsksAfterTheSdkIsUp() throws Exception {
        server.putGame("game1", "key1", false, false, SIGN);
        startHost();
        // Host start makes exactly these two backend requests, in this order.
        assertEquals(Arrays.asList("device_init", "game/config"), server.requests);
        assertEquals(Collections.singletonList("init YOUR_TAPDB_CLIENT_ID xiaomi  true"), TapDB.calls);
        // The adapters took the channel's log tag: the application init ran before they loaded.
        assertTrue(ShadowLog.getLogsForTag("channel.yofun").stream().anyMatch(l -> l.msg.equals("init2")));

        js("QUCIK_INIT", "");
        // QUCIK_INIT alone produces no reply; QUCIK_INIT_OVER reports sdk1001 because init has
        // already finished.
        assertTrue(replies.isEmpty());
        js("QUCIK_INIT_OVER", "");
        assertEquals(Collections.singletonList(reply("sdk1001|")), replies);
    }

    @Test
    public void loginGoesThroughTheHubAndTheSdkAndItsAnswerComesBack() throws Exception {
        server.putGame("game1", "key1", true, false, SIGN);
        AppActivity host = startHost();

        js("QUCIK_LOGIN", "");
        await(() -> replies.size() == 1);
        assertEquals(reply("QUCIK_LOGIN_CANCEL|"), replies.get(0)); // the hub forbids login: 9006

        // Re-allows login on the same server without restarting the host.
        server.putGame("game1", "key1", false, false, SIGN);
        login(host, 0);
        await(() -> replies.size() == 2);
        assertEquals(reply("sdk1002|100000|tok7"), replies.get(1));
        // A successful login ends with a reg_user request to the server.
        assertEquals("reg_user", server.requests.get(server.requests.size() - 1));
    }

    @Test
    public void payGoesThroughTheHubAndTheSdkAndItsAnswerComesBack() throws Exception {
        server.putGame("game1", "key1", false, true, SIGN);
        AppActivity host = startHost();
        login(host, 0);
        await(() -> replies.size() == 1);
        js("sdk1009", "{\"serverId\":\"s1\",\"roleId\":\"r1\",\"level\":\"3\"}");

        String order = "{\"orderId\":\"cp1\",\"goodsId\":\"g1\",\"goodsName\":\"Gem\",\"amount\":6.0}";
        js("sdk150", order);
        await(() -> replies.size() == 2);
        assertEquals(reply("sdk150|failed|cp1"), replies.get(1)); // the hub forbids payment: 9006

        server.putGame("game1", "key1", false, false, SIGN);
        js("sdk150", order);
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent pay = shadowOf(host).getNextStartedActivity(); // the SDK's pay screen for the hub's order
        assertEquals(2, pay.getIntExtra("launch_type", 0));
        // The pay screen carries the hub's order id H1, while the reply below carries the game's
        // cp1.
        assertEquals("H1", pay.getStringExtra("app_order_id"));
        MuMuApiImpl.getInstance().getHandler().dispatchPay(0); // the pay screen reports the order paid
        await(() -> replies.size() == 3);
        // Paid order: status 2001 with the game's order id.
        assertEquals(reply("sdk150|2001|cp1"), replies.get(2));

        js("sdk150", "{\"orderId\":\"cp2\",\"goodsId\":\"g1\",\"goodsName\":\"Gem\",\"amount\":19.99}");
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals("19.99", shadowOf(host).getNextStartedActivity().getStringExtra("price")); // not a fen short
    }

    @Test
    public void aFailedHubInitReachesTheGameAsAFailure() throws Exception {
        server.putGame("game1", "", false, false, SIGN); // an empty app key: the hub answers 9100
        AppActivity host = Robolectric.buildActivity(AppActivity.class).setup().get();
        // An empty app key makes init fail with 9100, which is logged; sdkInitialized stays false.
        await(() -> ShadowLog.getLogsForTag("AppActivity").stream().anyMatch(l -> l.msg.equals("init failed: code=9100 msg=")));
        assertFalse(host.sdkInitialized);
    }

    @Test
    public void aLogoutAfterACancelledThenSuccessfulLoginReachesTheGame() throws Exception {
        server.putGame("game1", "key1", false, false, SIGN);
        AppActivity host = startHost();

        // A cancelled login first, then a successful one, then logout, which should answer
        // sdk1005|0.
        login(host, 1);
        login(host, 0);
        await(() -> replies.size() == 2);
        js("QUCIK_LOGIN_OUT", "");
        await(() -> replies.size() == 3);
        assertEquals(Arrays.asList(reply("QUCIK_LOGIN_CANCEL|"), reply("sdk1002|100000|tok7"), reply("sdk1005|0")), replies);
    }

    @Test
    public void bridgeAnswersOnlyCommandsItKnows() throws Exception {
        server.putGame("game1", "key1", false, false, SIGN);
        AppActivity host = startHost();

        // An unknown command and non-JSON input must add no reply and throw nothing to the test.
        js("sdk777", "x");
        BridgeManage.JavaBridgeManage("not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(replies.isEmpty());

        // Without callBackFunc the param stays unread, but the command still runs.
        BridgeManage.JavaBridgeManage("{\"cmd\":\"sdk000\"}");
        js("sdk999", "");
        shadowOf(Looper.getMainLooper()).idle();
        // Both known commands answer even when a callback id is missing, and afterwards the host
        // has pendingSceneLoad set.
        assertEquals(Arrays.asList(reply("sdk000|this is test"), reply("sdk999|quick_sdk")), replies);
        assertTrue(host.pendingSceneLoad);
    }

    @Test
    public void statisticsCommandsReachTapDB() throws Exception {
        server.putGame("game1", "key1", false, false, SIGN);
        startHost();
        // Drops the init call that host start recorded, so only the statistics calls remain.
        TapDB.calls.clear();

        // Event 1006 becomes setName and setLevel; gender is not forwarded.
        js("sdk002", "{\"cmd\":\"1006\",\"playerName\":\"P\",\"gender\":\"m\",\"level\":\"12\"}");
        // 1001 with missing keys records nothing, as the expected list shows.
        js("sdk002", "{\"cmd\":\"1001\",\"playerId\":\"7\",\"playerName\":\"P\"}"); // keys missing
        // 1007 becomes a "#task" trackEvent whose keys get a "#" prefix.
        js("sdk002", "{\"cmd\":\"1007\",\"taskID\":\"t1\",\"playerId\":\"7\"}");
        assertEquals(Arrays.asList("setName P", "setLevel 12",
                "trackEvent #task {\"#taskID\":\"t1\",\"#playerId\":\"7\"}"), new ArrayList<>(TapDB.calls));
    }
}
