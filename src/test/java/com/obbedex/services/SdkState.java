package com.obbedex.services;

import android.app.Application;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.network.RetrofitClient;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.stub.server.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Test helper: a fresh SDK process state (singletons dropped) talking to a new stand-in backend. */
public final class SdkState {
    private SdkState() {
    }

    public static StubServer start() throws Exception {
        return start(System.out);
    }

    /** As start(), the SMS codes the stand-in sends going to sms. */
    public static StubServer start(java.io.PrintStream sms) throws Exception {
        for (Object[] f : new Object[][]{{DataManager.class, "instance", null},
                {UserDataManager.class, "instance", null}, {LoginManager.class, "cachedLogin", null},
                {MuMuApiImpl.class, "instance", null}, {EnvelopeCallback.class, "retryCount", 0}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        LaunchActivity.resumed = false;
        StubServer server = new StubServer(0, sms).start();
        System.setProperty(RetrofitClient.SERVER_HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
        Application app = RuntimeEnvironment.getApplication();
        MuMuApiImpl.setApplication(app);
        UserDataManager.init(false, "app1", "key1");
        UserDataManager.getInstance(app);
        MumuApiClient.getInstance().init("app1", "client1", "channel1");
        return server;
    }

    public static void stop(StubServer server) {
        System.clearProperty(RetrofitClient.SERVER_HOST_PROPERTY);
        server.stop();
    }
}
