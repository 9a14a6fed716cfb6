package com.obbedex.services.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obbedex.services.api.envelope.DeviceEnvelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.api.network.RetrofitClient;
import com.obbedex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Sign-in through MumuApiClient against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MumuApiClientTest {
    private StubServer server;

    /** Waits for one reply; the declared type argument is what MumuApiClient reads. */
    abstract static class Reply<T> implements ResponseCallback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        Object response;
        Exception error;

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

        @SuppressWarnings("unchecked")
        T get() throws Exception {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            if (error != null) {
                throw error;
            }
            return (T) response;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0).start();
        System.setProperty(RetrofitClient.SERVER_HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
        MumuApiClient.getInstance().init("app1", "client1", "channel1");
    }

    @After
    public void tearDown() {
        System.clearProperty(RetrofitClient.SERVER_HOST_PROPERTY);
        server.stop();
    }

    @Test
    public void registersThenSignsInWithPassword() throws Exception {
        MumuApiClient client = MumuApiClient.getInstance();
        Reply<DeviceEnvelope> device = new Reply<DeviceEnvelope>() { };
        client.getPrivacyDialogInfo(device);
        assertFalse(device.get().getDeviceId().isEmpty());
        client.setDeviceId(device.get().getDeviceId());

        Reply<LoginEnvelope> signUp = new Reply<LoginEnvelope>() { };
        client.quickSignUp("secret1", signUp);
        LoginEnvelope account = signUp.get();
        assertEquals(0, account.getCode());
        assertTrue(account.register);

        Reply<LoginEnvelope> login = new Reply<LoginEnvelope>() { };
        client.loginByPassword(String.valueOf(account.uid), "secret1", login);
        LoginEnvelope signedIn = login.get();
        assertEquals(0, signedIn.getCode());
        assertEquals(account.uid, signedIn.uid);
        assertEquals(account.nickName, signedIn.nickName);
        assertFalse(signedIn.register);
        assertNotNull(signedIn.userToken);
        assertFalse(signedIn.userToken.equals(account.userToken));

        Reply<LoginEnvelope> wrong = new Reply<LoginEnvelope>() { };
        client.loginByPassword(String.valueOf(account.uid), "other", wrong);
        assertEquals(1001, wrong.get().getCode());
        assertEquals("wrong account or password", wrong.get().getMsg());
    }
}
