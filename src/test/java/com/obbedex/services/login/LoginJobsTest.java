package com.obbedex.services.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.network.RetrofitClient;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.view.MuMuFloatingManager;
import com.obbedex.stub.server.StubServer;
import com.obbedex.stub.store.LoginStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The login jobs, driven as a game calls MuMuApi.login and as the player taps the SDK's screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private final ByteArrayOutputStream sms = new ByteArrayOutputStream();
    private final List<String> events = new ArrayList<>();
    private StubServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(LoginStoreProvider.class, "com.obbedex.store.login.provider");
        server = new StubServer(0, new PrintStream(sms, true)).start();
        System.setProperty(RetrofitClient.SERVER_HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
        newProcess();
    }

    @After
    public void tearDown() throws Exception {
        HeartBeatManager.instance.destroy(true);
        System.clearProperty(RetrofitClient.SERVER_HOST_PROPERTY);
        server.stop();
        newProcess();
    }

    /** As a new start of the game would: SDK singletons empty, stored logins kept; then init. */
    private void newProcess() throws Exception {
        for (Object[] f : new Object[][]{{MuMuApi.class, "sMuMuApi"}, {MuMuApiImpl.class, "instance"},
                {DataManager.class, "instance"}, {UserDataManager.class, "instance"},
                {UserDataManager.class, "appContext"}, {LoginManager.class, "cachedLogin"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        LaunchActivity.resumed = false;
        events.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        MuMuApi.getInstance().init(game, new com.obbedex.services.external.MuMuInitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
                events.add("init failed");
            }
        });
        idle();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
    }

    /** The game asks for a login; the SDK's login screen opens. */
    private LaunchActivity login() throws InterruptedException {
        MuMuApi.getInstance().login(game, info -> events.add("login " + info.getCode()));
        idle();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("launch_type", 0));
        LaunchActivity screen = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
        idle();
        return screen;
    }

    private static Fragment top(LaunchActivity screen) {
        List<Fragment> all = screen.getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }

    /** Signs in with a mobile number and its SMS code on the quick login screen. */
    private void signInByMobile(String mobile) throws InterruptedException {
        LaunchActivity screen = login();
        ((TextView) screen.findViewById(R.id.mumu_login_account)).setText(mobile);
        screen.findViewById(R.id.mumu_login_captcha_button).performClick();
        idle();
        String code = sms.toString().replaceAll("(?s).*code is (\\d+).*", "$1");
        ((TextView) screen.findViewById(R.id.mumu_login_captcha)).setText(code);
        screen.findViewById(R.id.mumu_login_button).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savedLoginSignsInWithoutAScreenThenTheHeartbeatRuns() throws Exception {
        signInByMobile("13800000001");
        assertEquals("[login 0]", events.toString());

        newProcess();
        MuMuApi.getInstance().login(game, info -> events.add("login " + info.getCode() + " " + info.getUid()));
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("[login 0 g10001]", events.toString());
        assertTrue(MuMuFloatingManager.getInstance().getFloating().getView().isAttachedToWindow());

        // The heartbeat alarm fires HeartBeatReceiver, which reports the session and re-arms.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm beat = alarms.getNextScheduledAlarm();
        assertNotNull(beat);
        Intent fired = shadowOf(beat.operation).getSavedIntent();
        new com.obbedex.services.heart.HeartBeatReceiver().onReceive(game, fired);
        idle();
        assertEquals(1, server.getHeartbeats());
        long next = alarms.getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(next + " ms", next > 50_000 && next <= 60_000); // the server's ttl
    }
}
