/*
 * Exercises CallbackDispatcher's six callback slots. registerAll() fills every slot and
 * dispatchAll() fires each kind once with a success or a failure outcome, and each test compares
 * the ordered events list. Login, pay, quit, verify and privacy callbacks fire once and are then
 * dropped, while the global event callback keeps getting logouts until clearCallbacks() removes
 * everything.
 */
package com.obbedex.services.core;

import static org.junit.Assert.assertEquals;

import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.login.WebVerifyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** CallbackDispatcher's routing: which results reach the game once, which stay, and clearCallbacks. */
@RunWith(RobolectricTestRunner.class)
public class CallbackDispatcherTest {
    private final List<String> events = new ArrayList<>();
    /**
     * JUnit builds a new test instance per test, so each test starts with an empty dispatcher.
     */
    private final CallbackDispatcher dispatcher = new CallbackDispatcher();

    /**
     * Tags each delivery with a name and the code, so tests can tell which registered callback
     * received it.
     */
    private MuMuLoginCallback login(final String name) {
        return new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                events.add(name + " " + info.getCode());
            }
        };
    }

    private void registerAll() {
        dispatcher.setLoginCallback(login("login"));
        dispatcher.setPayCallback(new MuMuPayCallback() {
            @Override
            public void onFinished(int code) {
                events.add("pay " + code);
            }
        });
        dispatcher.setQuitCallback(new MuMuQuitCallback() {
            @Override
            public void onConfirm() {
                events.add("quit confirm");
            }

            @Override
            public void onCancel() {
                events.add("quit cancel");
            }
        });
        dispatcher.setVerifyCallback(new WebVerifyFragment.WebVerifyNavigation() {
            @Override
            public void onUrlChanged(String url) {
                events.add("verify " + url);
            }

            @Override
            public void onClose() {
                events.add("verify closed");
            }
        });
        dispatcher.setPrivacyCallback(new WebVerifyFragment.VerifyCallback() {
            @Override
            public void onSuccess(String ticket) {
                events.add("privacy " + ticket);
            }

            @Override
            public void onFailure(String message) {
                events.add("privacy refused " + message);
            }
        });
        dispatcher.setEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void onLogout() {
                events.add("logout");
            }
        });
    }

    private void dispatchAll(boolean outcome) {
        MuMuLoginInfo info = new MuMuLoginInfo();
        // Success sends login code 0 and pay 0; failure sends 1 for both.
        info.setCode(outcome ? 0 : 1);
        dispatcher.dispatchLogin(info);
        dispatcher.dispatchPay(outcome ? 0 : 1);
        dispatcher.dispatchQuit(outcome);
        // The url goes with both outcomes; the expected events show it reaching onUrlChanged on
        // success, while failure calls onClose without it.
        dispatcher.dispatchVerify(outcome, "u");
        // The same string is the ticket on success and the message on failure.
        dispatcher.dispatchPrivacy(outcome, "t");
        dispatcher.dispatchLogout();
    }

    @Test
    public void resultsReachTheGameOnceWhileLogoutStays() {
        registerAll();
        dispatchAll(true);
        // In this second round the one-shot slots are empty, so only logout fires again.
        dispatchAll(true);
        assertEquals("[login 0, pay 0, quit confirm, verify u, privacy t, logout, logout]", events.toString());

        events.clear();
        // Slots are refilled before each round; only the logout callback would still be set from
        // before.
        registerAll();
        dispatchAll(false);
        // Traced failure: login 1, pay 1, quit cancel, verify closed, privacy refused t, and one
        // logout.
        assertEquals("[login 1, pay 1, quit cancel, verify closed, privacy refused t, logout]", events.toString());

        events.clear();
        registerAll();
        // clearCallbacks also drops the persistent event callback, so nothing is recorded.
        dispatcher.clearCallbacks();
        dispatchAll(true);
        assertEquals("[]", events.toString());
    }

    @Test
    public void aLoginCallbackRegisteredDuringDeliveryIsKept() {
        dispatcher.setLoginCallback(new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                events.add("first " + info.getCode());
                // Registers the next login callback from inside delivery; the expected "second 0"
                // requires it to survive the dropping of the callback being delivered.
                dispatcher.setLoginCallback(login("second"));
            }
        });
        // A fresh MuMuLoginInfo carries code 0, hence "first 0" and "second 0".
        dispatcher.dispatchLogin(new MuMuLoginInfo());
        dispatcher.dispatchLogin(new MuMuLoginInfo());
        assertEquals("[first 0, second 0]", events.toString());
    }
}
