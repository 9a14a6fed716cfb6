/*
 * Tests EnvelopeCallback through a Recorder subclass that writes each outcome into the shared
 * events list, which the tests then compare with expected strings. Most tests call handleEnvelope
 * directly and then idle the main looper once before reading the list. The backend test instead
 * calls the MumuApiClient singleton against the GameTest server and takes replies one at a time
 * with next(). UserDataManager is a singleton whose stored device, login and client id carry from
 * one request to the next, so the order of steps in backendRepliesThroughTheClient matters.
 */
package com.obbedex.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.SdkState;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.DeviceEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuGlobalEventCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** EnvelopeCallback's branches: result codes from the stand-in backend through MumuApiClient, and from the code's own direct calls. */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeCallbackTest extends SdkState.GameTest {
    /**
     * Shared by every Recorder in a test. next() consumes it oldest first, while the direct tests
     * compare its whole toString().
     */
    private final List<String> events = new ArrayList<>();

    /** Records each outcome as "ok <code>", "error <code> <msg>" or "relogin". */
    private class Recorder<T extends Envelope> extends EnvelopeCallback<T> {
        Recorder() {
            super(game);
        }

        @Override
        public void showError(int code, String msg) {
            // With an empty msg this leaves a trailing space, as in the expected "error 4010 ".
            events.add("error " + code + " " + msg);
        }

        @Override
        public void onSuccess(T t) {
            events.add("ok " + t.getCode());
        }

        @Override
        public void onRelogin() {
            events.add("relogin");
        }
    }

    /** Waits (bounded) until the reply has been handled on the main thread. */
    private String next() throws InterruptedException {
        // The client's reply arrives from another thread. The loop polls up to 500 times at 10 ms,
        // about five seconds, idling the main looper each round so posted callbacks can run. If
        // nothing arrives, the assertFalse below fails the test.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(events.isEmpty());
        // Removes the oldest entry, so the next call sees the following reply.
        return events.remove(0);
    }

    private static Envelope envelope(int code, String msg) {
        // The JSON is concatenated without escaping, so msg must not contain quotes or
        // backslashes; envelope(9999, "m") parses {"code":9999,"msg":"m"}.
        return JsonUtil.fromJson("{\"code\":" + code + ",\"msg\":\"" + msg + "\"}", Envelope.class);
    }

    @Test
    public void codesGoToSuccessOrToTheErrorTheyName() throws Exception {
        // By the expected string, 0, 1302, 2101, 2102 and 3002 reach onSuccess. 1001, 1002, 2001,
        // 5001, 5006 and 9999 reach showError with code 0, while 1301, 4010 and 4012 keep their
        // own code. 4010 arrives with an empty message even though "m" was sent.
        int[] codes = {0, 1302, 2101, 2102, 3002, 1001, 1002, 2001, 5001, 5006, 1301, 4010, 4012, 9999};
        Recorder<Envelope> callback = new Recorder<>();
        for (int code : codes) {
            callback.handleEnvelope(envelope(code, "m"));
        }
        // An empty msg is replaced by the unknown-error string, so this yields "error 0 " followed
        // by that text.
        callback.handleEnvelope(envelope(9999, ""));
        // One idle after all calls; the expected list keeps the input order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ok 0, ok 1302, ok 2101, ok 2102, ok 3002, error 0 m, error 0 m, error 0 m, error 0 m,"
                + " error 0 m, error 1301 m, error 4010 , error 4012 m, error 0 m, error 0 "
                + game.getString(R.string.mumu_sdk_unknown_error) + "]", events.toString());
    }

    @Test
    public void backendRepliesThroughTheClient() throws Exception {
        MumuApiClient client = MumuApiClient.getInstance();
        UserDataManager data = UserDataManager.getInstance();
        client.getPrivacyDialogInfo(new Recorder<DeviceEnvelope>() {
            @Override
            public void onSuccess(DeviceEnvelope envelope) {
                // Keeps the device id and key from the reply. Later steps read data.getDeviceId()
                // and overwrite the device to provoke the unknown-device case.
                data.saveDevice(envelope.getDeviceId(), envelope.getDeviceKey());
                super.onSuccess(envelope);
            }
        });
        assertEquals("ok 0", next());
        // "secret1" is the password that the successful login attempt further down reuses.
        client.quickSignUp("secret1", new Recorder<LoginEnvelope>() {
            @Override
            public void onSuccess(LoginEnvelope envelope) {
                LoginInfo info = new LoginInfo();
                info.setUid(envelope.uid);
                info.setToken(envelope.userToken);
                info.setLogin(true);
                data.saveLoginInfo(info);
                super.onSuccess(envelope);
            }
        });
        assertEquals("ok 0", next());
        // The server-assigned uid serves as the account name for the password logins below.
        int uid = data.getLoginInfo().getUid();

        client.loginByPassword(String.valueOf(uid), "wrong", new Recorder<LoginEnvelope>());
        // A wrong password comes back as showError with code 0 and the server's own message.
        assertEquals("error 0 wrong account or password", next());

        // An expired token: the stored token is dropped and the screen asked to sign in again.
        client.getGameLoginToken(data.getDeviceId(), "expired", new Recorder<LoginEnvelope.GameTokenEnvelope>());
        assertEquals("relogin", next());
        assertNull(data.getLoginInfo().getToken());
        assertFalse(data.getLoginInfo().isLogin());

        // An unknown device: also a new client id, and the device is registered again.
        String clientId = data.getClientId();
        // "gone" is a device the server does not know. The test expects a relogin, a fresh client
        // id and a cleared device id.
        data.saveDevice("gone", "key");
        client.loginByPassword(String.valueOf(uid), "secret1", new Recorder<LoginEnvelope>());
        assertEquals("relogin", next());
        assertNotEquals(clientId, data.getClientId());
        assertNull(data.getDeviceId());

        // A third re-login is allowed, after that the server's message is shown.
        client.getGameLoginToken(null, "expired", new Recorder<LoginEnvelope.GameTokenEnvelope>());
        assertEquals("relogin", next());
        client.getGameLoginToken(null, "expired", new Recorder<LoginEnvelope.GameTokenEnvelope>());
        assertEquals("error 0 unknown device, please initialise again", next());

        // The server is never restarted, so this connection-failure case must stay last; the
        // failure maps to code 0 with the connect-failed string.
        server.stop();
        client.getConfigs(new Recorder<Envelope>());
        assertEquals("error 0 " + game.getString(R.string.mumu_sdk_login_error_connect_server_fialed), next());
    }

    @Test
    public void code4001ShowsTheMessageThenLogsOut() {
        LoginInfo info = new LoginInfo();
        info.setUid(7);
        info.setToken("token7");
        info.setLogin(true);
        // The logged-in state is stored so the test can see it survive until the dialog is
        // confirmed.
        UserDataManager.getInstance().saveLoginInfo(info);
        // The logout callback writes into the same events list as the Recorder.
        MuMuApiImpl.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void onLogout() {
                events.add("logout");
            }
        });

        // Code 4001 must only show the dialog. Before confirm, nothing is recorded and the user is
        // still logged in.
        new Recorder<Envelope>().handleEnvelope(envelope(4001, "account banned"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("account banned",
                ((TextView) dialog.findViewById(R.id.mumu_sdk_alert_text)).getText().toString());
        assertTrue(events.isEmpty());
        assertTrue(UserDataManager.getInstance().isLoggedIn());

        // Confirming fires onLogout, clears the token and login flag, and starts an activity with
        // launch_type 1.
        dialog.findViewById(R.id.mumu_sdk_alert_confirm).performClick();
        assertEquals("[logout]", events.toString());
        assertFalse(UserDataManager.getInstance().isLoggedIn());
        assertNull(UserDataManager.getInstance().getLoginInfo().getToken());
        assertEquals(1, shadowOf(game).getNextStartedActivity().getIntExtra("launch_type", -1));
    }

    @Test
    public void code3001IsVerifiedAndTheAnswerReplacesTheEnvelope() {
        // A one-element array lets the anonymous class see the value changed further down.
        final String[] answer = {"{\"code\":0,\"msg\":\"\",\"uid\":5}"};
        EnvelopeCallback<LoginEnvelope> callback = new Recorder<LoginEnvelope>() {
            @Override
            protected String requestVerify(LoginEnvelope envelope) {
                events.add("verify " + MumuApiClient.getInstance().buildWebUrl(envelope.getUrl(), envelope.ticket));
                // The returned JSON is parsed as the replacement envelope; code 0 with uid 5
                // reaches onSuccess as "ok uid 5".
                return answer[0];
            }

            @Override
            public void onSuccess(LoginEnvelope envelope) {
                // Does not call super, so this records "ok uid <uid>" instead of "ok <code>".
                events.add("ok uid " + envelope.uid);
            }
        };
        String asked = "{\"code\":3001,\"msg\":\"\",\"url\":\"http://v/page\",\"ticket\":\"t1\"}";
        callback.handleEnvelope(JsonUtil.fromJson(asked, LoginEnvelope.class));
        // An empty answer counts as a cancelled check: showError with code 0 and the verify-cancel
        // string.
        answer[0] = "";
        callback.handleEnvelope(JsonUtil.fromJson(asked, LoginEnvelope.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[verify http://v/page?ticket=t1, ok uid 5, verify http://v/page?ticket=t1, error 0 "
                + game.getString(R.string.mumu_sdk_webview_verify_cancel_confirm) + "]", events.toString());
    }
}
