package com.quicksdk.apiadapter.yofun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.hub.HubDispatcher;
import com.obbedex.stub.hub.HubServer;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The script's commands through BridgeManage, the host, the framework's adapters and the hub. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private HubServer server;
    private final List<String> replies = Cocos2dxJavascriptJavaBridge.evaluated;

    @Before
    public void setUp() throws Exception {
        server = new HubServer();
        System.setProperty("yofun.hub.host", server.getHost());
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("YOFUN_APP_ID", "game1");
        info.applicationInfo.metaData.putString("quicksdk_channel_name", "yofun");
        info.applicationInfo.metaData.putInt("quicksdk_channel_type", 15);
        replies.clear();
        TapDB.calls.clear();
    }

    @After
    public void tearDown() {
        Api.getInstance().unregister(SdkAdapter.getInstance().hubAction);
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

    private static void js(String cmd, String param) throws Exception {
        BridgeManage.JavaBridgeManage(new JSONObject().put("cmd", cmd).put("callBackFunc", 1).put("param", param).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String reply(String data) {
        return "G.bridge.normalCallBack(\"" + data + "\");";
    }

    private static HubDispatcher hub() {
        return (HubDispatcher) Api.getInstance();
    }

    private AppActivity startHost() throws Exception {
        AppActivity host = Robolectric.buildActivity(AppActivity.class).setup().get();
        await(() -> server.requests.contains("game/config"));
        return host;
    }

    @Test
    public void initIsReportedWhenTheScriptAsksAfterTheHubAnswers() throws Exception {
        server.putGame("game1", "key1", false, false, "aa11");
        startHost();
        assertEquals(Arrays.asList("device_init", "game/config"), server.requests);
        assertEquals(Collections.singletonList("init YOUR_TAPDB_CLIENT_ID xiaomi  true"), TapDB.calls);
        // The adapters took the channel's log tag: the application init ran before they loaded.
        assertTrue(ShadowLog.getLogsForTag("channel.yofun").stream().anyMatch(l -> l.msg.equals("init2")));

        js("QUCIK_INIT", "");
        js("QUCIK_INIT_OVER", "");
        assertTrue(replies.isEmpty());

        hub().onInit(0, ""); // the wrapper's init result, as it reaches the hub
        js("QUCIK_INIT_OVER", "");
        assertEquals(Collections.singletonList(reply("sdk1001|")), replies);
    }

    @Test
    public void loginGoesThroughTheHubAndItsAnswerComesBack() throws Exception {
        server.putGame("game1", "key1", true, false, "aa11");
        startHost();

        js("QUCIK_LOGIN", "");
        await(() -> replies.size() == 1);
        assertEquals(reply("QUCIK_LOGIN_CANCEL|"), replies.get(0)); // the hub forbids login: 9006

        server.putGame("game1", "key1", false, false, "aa11");
        js("QUCIK_LOGIN", "");
        await(() -> server.requests.size() == 4);
        UserInfo user = new UserInfo();
        user.setUid("chan7");
        user.setToken("tok7");
        hub().onLogin(0, "", user); // the wrapper's login result, as it reaches the hub
        await(() -> replies.size() == 2);
        assertEquals(reply("sdk1002|100000|tok7"), replies.get(1));
        assertEquals("reg_user", server.requests.get(4));
    }

    @Test
    public void payGoesThroughTheHubAndItsAnswerComesBack() throws Exception {
        server.putGame("game1", "key1", false, true, "aa11");
        startHost();
        js("sdk1009", "{\"serverId\":\"s1\",\"roleId\":\"r1\",\"level\":\"3\"}");

        js("sdk150", "{\"orderId\":\"cp1\",\"goodsId\":\"g1\",\"goodsName\":\"Gem\",\"amount\":6.0}");
        await(() -> replies.size() == 1);
        assertEquals(reply("sdk150|failed|cp1"), replies.get(0)); // the hub forbids payment: 9006

        hub().onPay(0, "", new PayInfo()); // a paid order, as the wrapper reports it
        await(() -> replies.size() == 2);
        assertEquals(reply("sdk150|2001|cp1"), replies.get(1));
    }

    @Test
    public void aCancelledLoginSwallowsTheNextLogoutOnly() throws Exception {
        server.putGame("game1", "key1", false, false, "aa11");
        startHost();

        hub().onLogin(9002, "", new UserInfo());
        hub().onLogout();
        hub().onLogout();
        await(() -> replies.size() == 2);
        assertEquals(Arrays.asList(reply("QUCIK_LOGIN_CANCEL|"), reply("sdk1005|0")), replies);
    }

    @Test
    public void bridgeAnswersOnlyCommandsItKnows() throws Exception {
        server.putGame("game1", "key1", false, false, "aa11");
        AppActivity host = startHost();

        js("sdk777", "x");
        BridgeManage.JavaBridgeManage("not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(replies.isEmpty());

        // Without callBackFunc the param stays unread, but the command still runs.
        BridgeManage.JavaBridgeManage("{\"cmd\":\"sdk000\"}");
        js("sdk999", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(reply("sdk000|this is test"), reply("sdk999|quick_sdk")), replies);
        assertTrue(host.pendingSceneLoad);
    }

    @Test
    public void statisticsCommandsReachTapDB() throws Exception {
        server.putGame("game1", "key1", false, false, "aa11");
        startHost();
        TapDB.calls.clear();

        js("sdk002", "{\"cmd\":\"1006\",\"playerName\":\"P\",\"gender\":\"m\",\"level\":\"12\"}");
        js("sdk002", "{\"cmd\":\"1001\",\"playerId\":\"7\",\"playerName\":\"P\"}"); // keys missing
        js("sdk002", "{\"cmd\":\"1007\",\"taskID\":\"t1\",\"playerId\":\"7\"}");
        assertEquals(Arrays.asList("setName P", "setLevel 12",
                "trackEvent #task {\"#taskID\":\"t1\",\"#playerId\":\"7\"}"), new ArrayList<>(TapDB.calls));
    }
}
