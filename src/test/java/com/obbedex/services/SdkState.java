package com.obbedex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.api.network.RetrofitClient;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.stub.hub.HubServer;
import com.obbedex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helper: a fresh SDK process state (singletons dropped) talking to a new stand-in backend. */
public final class SdkState {
    private SdkState() {
    }

    /** As a new process start would: the SDK's singletons and static state start empty. */
    public static void reset() throws Exception {
        for (Object[] f : new Object[][]{{DataManager.class, "instance", null},
                {UserDataManager.class, "instance", null}, {UserDataManager.class, "appContext", null},
                {LoginManager.class, "cachedLogin", null}, {MuMuApi.class, "sMuMuApi", null},
                {MuMuApiImpl.class, "instance", null}, {EnvelopeCallback.class, "retryCount", 0}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        LaunchActivity.resumed = false;
        // the upgrade screens of earlier tests stay open, so their listeners would outlive them
        Field listeners = com.obbedex.services.upgrade.UpgradeManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(com.obbedex.services.upgrade.UpgradeManager.instance)).clear();
    }

    /** A new stand-in backend, printing the SMS it sends to sms, with the SDK pointed at it. */
    public static StubServer serve(PrintStream sms) throws Exception {
        StubServer server = new StubServer(0, sms).start();
        System.setProperty(RetrofitClient.SERVER_HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
        return server;
    }

    public static StubServer start() throws Exception {
        return start(System.out);
    }

    /** As start(), the SMS codes the stand-in sends going to sms. */
    public static StubServer start(PrintStream sms) throws Exception {
        reset();
        StubServer server = serve(sms);
        Application app = RuntimeEnvironment.getApplication();
        MuMuApiImpl.setApplication(app);
        UserDataManager.init(false, "app1", "key1");
        UserDataManager.getInstance(app);
        MumuApiClient.getInstance().init("app1", "client1", "channel1");
        return server;
    }

    /** Stops the stand-in and leaves the SDK's singletons empty for the next test. */
    public static void stop(StubServer server) throws Exception {
        System.clearProperty(RetrofitClient.SERVER_HOST_PROPERTY);
        server.stop();
        reset();
    }

    /** Base of tests that drive the SDK from a game activity: a fresh SDK on a new stand-in for each test. */
    public abstract static class GameTest {
        protected StubServer server;
        protected Activity game;

        @Before
        public void startSdk() throws Exception {
            server = start();
            game = Robolectric.buildActivity(Activity.class).setup().get();
        }

        @After
        public void stopSdk() throws Exception {
            stop(server);
        }
    }

    /** Runs the main looper until done holds, failing after ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Lets the UI and the requests on worker threads run for a while. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Opens the SDK screen from was last asked to start, as the system would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) throws InterruptedException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
        idle();
        return screen;
    }

    /** On the SDK's login screen: a mobile number, the SMS code the stand-in printed to sms, and sign-in. */
    public static void signInByMobile(Activity login, ByteArrayOutputStream sms) throws InterruptedException {
        signInByMobile(login, sms, "13800000000");
    }

    public static void signInByMobile(Activity login, ByteArrayOutputStream sms, String mobile) throws InterruptedException {
        ((TextView) login.findViewById(R.id.mumu_login_account)).setText(mobile);
        login.findViewById(R.id.mumu_login_captcha_button).performClick();
        idle();
        String code = sms.toString().replaceAll("(?s).*code is (\\d+).*", "$1");
        ((TextView) login.findViewById(R.id.mumu_login_captcha)).setText(code);
        login.findViewById(R.id.mumu_login_button).performClick();
        idle();
    }

    /**
     * Waits for one reply. Made as {@code new Reply<X>() { }}: the declared type argument is what
     * MumuApiClient reads.
     */
    public abstract static class Reply<T> implements ResponseCallback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        public Object response;
        public Exception error;

        @Override
        public void onResponse(Object response) {
            this.response = response;
            done.countDown();
        }

        @Override
        public void onNetworkError(Exception e) {
            error = e;
            done.countDown();
        }

        public Reply<T> await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }

        /** The reply, or its network error thrown. */
        @SuppressWarnings("unchecked")
        public T get() throws Exception {
            await();
            if (error != null) {
                throw error;
            }
            return (T) response;
        }
    }

    /**
     * The hub's stand-in and the platform's, for a game (YOFUN_APP_ID game1 on channel yofun) signed
     * with cert, in a fresh process.
     */
    public static final class Hub {
        public final HubServer server = new HubServer();
        public final StubServer platform;
        public final Application app = RuntimeEnvironment.getApplication();
        public final Bundle metaData = new Bundle();

        public Hub(byte[] cert) throws Exception {
            System.setProperty("yofun.hub.host", server.getHost());
            platform = serve(System.out);
            reset();
            UserDataManager.getInstance(app);
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.applicationInfo.metaData = metaData;
            metaData.putString("YOFUN_APP_ID", "game1");
            metaData.putString("mumu.sdk.app_channel", "yofun");
            info.signatures = new Signature[]{new Signature(cert)};
        }

        public void stop() throws Exception {
            server.stop();
            System.clearProperty("yofun.hub.host");
            SdkState.stop(platform);
        }
    }
}
