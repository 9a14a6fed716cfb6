/*
 * Signs up and signs in through MumuApiClient against a StubServer on a local port. setUp points
 * the client's host at that server and initialises the client; each call delivers into a Reply
 * whose get() waits up to ten seconds and rethrows a network error. The device id from the
 * privacy-info call is set on the client before the sign-up and the logins.
 */
package com.obbedex.services.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obbedex.services.SdkState;
import com.obbedex.services.SdkState.Reply;
import com.obbedex.services.api.envelope.DeviceEnvelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Sign-in through MumuApiClient against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MumuApiClientTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkState.serve(System.out);
        MumuApiClient.getInstance().init("app1", "client1", "channel1");
    }

    @After
    public void tearDown() throws Exception {
        // SdkState.stop clears the host property, stops the server and empties the SDK singletons,
        // so the next test starts fresh.
        SdkState.stop(server);
    }

    @Test
    public void registersThenSignsInWithPassword() throws Exception {
        MumuApiClient client = MumuApiClient.getInstance();
        Reply<DeviceEnvelope> device = new Reply<DeviceEnvelope>() { };
        client.getPrivacyDialogInfo(device);
        assertFalse(device.get().getDeviceId().isEmpty());
        // A second get() returns at once, since the reply's latch has already counted down.
        client.setDeviceId(device.get().getDeviceId());

        Reply<LoginEnvelope> signUp = new Reply<LoginEnvelope>() { };
        client.quickSignUp("secret1", signUp);
        LoginEnvelope account = signUp.get();
        assertEquals(0, account.getCode());
        // Sign-up returns code 0 and marks the account as newly registered.
        assertTrue(account.register);

        Reply<LoginEnvelope> login = new Reply<LoginEnvelope>() { };
        client.loginByPassword(String.valueOf(account.uid), "secret1", login);
        LoginEnvelope signedIn = login.get();
        assertEquals(0, signedIn.getCode());
        assertEquals(account.uid, signedIn.uid);
        assertEquals(account.nickName, signedIn.nickName);
        assertFalse(signedIn.register);
        assertNotNull(signedIn.userToken);
        // A password login issues a new token rather than reusing the sign-up one.
        assertFalse(signedIn.userToken.equals(account.userToken));

        Reply<LoginEnvelope> wrong = new Reply<LoginEnvelope>() { };
        client.loginByPassword(String.valueOf(account.uid), "other", wrong);
        // A wrong password comes back as a normal reply with code 1001 and a message, not as a
        // network error.
        assertEquals(1001, wrong.get().getCode());
        assertEquals("wrong account or password", wrong.get().getMsg());
    }
}
