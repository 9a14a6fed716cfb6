/*
 * Runs the game-facing BrabeVel calls (password login, register, pay, role upload, level log,
 * account switch and exit) against a local BrabeVelBackend. The backend starts once per class and
 * stays up, so its accounts pile up across tests and each test signs up a name of its own. Before
 * each test, reflection empties the YYChannels list and clears BrabeVel's init flag, so init runs
 * as in a new process and any earlier session is logged out. Network replies arrive
 * asynchronously, so tests poll with waitFor, which runs the Robolectric main looper between
 * checks; login results reach the test through the token and switched arrays.
 */
package com.brabevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.brabevel.sdk.plugins.YYChannels;
import com.brabevel.yysdk.BrabeVel;
import com.brabevel.yysdk.activity.PayActivity;
import com.brabevel.yysdk.callback.LoginCallBack;
import com.brabevel.yysdk.callback.PayStatusCallBack;
import com.obbedex.stub.brabevel.BrabeVelBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The game's jobs through com.brabevel.yysdk.BrabeVel against the stand-in backend. Started
 * without BrabeVelApplication (the default Application): no router loads a channel, so init leaves
 * BrabeVelChannel the only one and 001's own login UI serves (BrabeVelHubJobsTest takes the
 * application's start, through the MuMu channel).
 */
@RunWith(RobolectricTestRunner.class)
public class BrabeVelJobsTest {
    /**
     * The same id and key go to the backend and to init, so requests the SDK builds match what the
     * backend expects.
     */
    static final String APP_ID = "100";
    static final String APP_KEY = "k3y";
    static BrabeVelBackend backend;
    Activity activity;
    /**
     * Arrays let the anonymous callback and the lambdas write results; JUnit builds a new instance
     * per test, so both start at null and false each time.
     */
    final String[] token = new String[1];
    final boolean[] switched = new boolean[1];
    /**
     * Only login and switchAccount record anything; the other callbacks are ignored by these
     * tests.
     */
    final LoginCallBack loginCallBack = new LoginCallBack() {
        public void login(String t) { token[0] = t; }
        public void loginData(String a, String b, String c) { }
        public void switchAccount() { switched[0] = true; }
        public void verificationData(int code, String msg) { }
    };

    @BeforeClass
    public static void startBackend() throws Exception {
        // The base-URL property is set after start() because the URL is only known once the
        // backend is listening.
        backend = new BrabeVelBackend(APP_ID, APP_KEY).start();
        System.setProperty(BaseApiService.BASE_URL_PROPERTY, backend.url());
    }

    @Before
    public void setUp() throws Exception {
        // As a new process: no channel loaded and BrabeVel not yet initialised.
        Field channels = YYChannels.class.getDeclaredField("sdkChannels");
        channels.setAccessible(true);
        channels.set(YYChannels.getInstance(), new ArrayList<>());
        Field isInit = BrabeVel.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(BrabeVel.getInstance(), false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrabeVel.getInstance().init(activity, APP_ID, APP_KEY, "7");
        // Logging out clears a session left in the BrabeVelChannel singleton by an earlier test,
        // so OrderStatusCode starts without a token.
        BrabeVelChannel.getInstance().logout();
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, about ten seconds plus looper time; idling the
     * main looper lets posted SDK callbacks run between checks; throws AssertionError if the
     * condition never holds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Expects login to have shown the channel's login dialog; it fills and submits the form but
     * returns before the reply, so callers wait on the result themselves.
     */
    LoginDialog loginWithPassword(String name, String password) {
        BrabeVel.getInstance().login(activity, loginCallBack);
        LoginDialog dialog = BrabeVelChannel.getInstance().loginDialog;
        assertTrue(dialog.isShowing());
        dialog.accountInput.setText(name);
        dialog.passwordInput.setText(password);
        dialog.loginButton.performClick();
        return dialog;
    }

    @Test
    public void passwordLoginGivesTheGameItsTokenAndShowsTheFloatWindow() throws Exception {
        BrabeVelBackend.Account alice = backend.addAccount("alice", "pw1");
        LoginDialog dialog = loginWithPassword("alice", "pw1");
        waitFor(() -> token[0] != null);
        assertEquals(alice.oauthToken, token[0]);
        // Two tokens are in play: the game receives the account's oauthToken, while
        // OrderStatusCode keeps the accessToken used for later requests.
        assertEquals(alice.accessToken, OrderStatusCode.getToken());
        assertTrue(OrderStatusCode.getAccounts().containsKey("alice"));
        assertFalse(dialog.isShowing());
        assertTrue(BrabeVelChannel.getInstance().floatWindow.isShowing());
    }

    @Test
    public void wrongPasswordKeepsTheLoginDialogAndTellsTheGameNothing() throws Exception {
        backend.addAccount("bob", "right");
        LoginDialog dialog = loginWithPassword("bob", "wrong");
        // A failed login calls nothing on the game, so the loading dialog closing is the only sign
        // that the request has finished.
        waitFor(() -> !BrabeVelChannel.getInstance().loadingDialog.isShowing());
        assertNull(token[0]);
        assertTrue(dialog.isShowing());
        // An empty string, not null, is what OrderStatusCode returns when there is no session.
        assertEquals("", OrderStatusCode.getToken());
        dialog.dismiss();
    }

    @Test
    public void registerFromTheLoginDialogSignsTheNewAccountIn() throws Exception {
        BrabeVel.getInstance().login(activity, loginCallBack);
        LoginDialog dialog = BrabeVelChannel.getInstance().loginDialog;
        dialog.accountInput.setText("carol");
        dialog.passwordInput.setText("pw3");
        dialog.registerButton.performClick();
        waitFor(() -> token[0] != null);
        assertEquals(backend.account("carol").oauthToken, token[0]);
    }

    @Test
    public void payOpensTheOrderPageAndReportsSuccessOncePaid() throws Exception {
        // Makes startActivity fail for activities not declared in the manifest, so the test also
        // checks that PayActivity is declared.
        shadowOf(activity.getApplication()).checkActivities(true); // a device starts declared activities only
        backend.addAccount("dave", "pw4").isIdcard = 1;
        loginWithPassword("dave", "pw4");
        waitFor(() -> token[0] != null);
        final int[] paid = new int[1];
        BrabeVel.getInstance().pay("cp-1", "6", "gem-1", "Gems", "http://cb.example", "s", "role-1", "Hero", 3, "x",
                new PayStatusCallBack() {
                    public void paySuccessful() { paid[0] = 1; }
                    public void closePay() { paid[0] = 2; }
                    public void payFailed() { paid[0] = 3; }
                    public void verificationData(int status, String data) { }
                });
        Intent[] page = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda saves it in page[0]
        // when it turns up.
        waitFor(() -> (page[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PayActivity.class.getName(), page[0].getComponent().getClassName());
        String orderId = BrabeVelChannel.getInstance().orderId;
        BrabeVelBackend.Order order = backend.order(orderId);
        assertEquals("cp-1", order.cpOrderId);
        assertEquals("6", order.amount);
        // The order page is the backend base URL plus "pay/" and the order id, so backend.url()
        // ends in a slash.
        assertEquals(backend.url() + "pay/" + orderId, page[0].getStringExtra("url"));

        // The payment is completed on the backend first; onResume then makes the SDK check the
        // order, and the result 1 means paySuccessful was called.
        backend.markPaid(orderId);
        BrabeVel.getInstance().onResume();
        waitFor(() -> paid[0] != 0);
        assertEquals(1, paid[0]);
    }

    @Test
    public void roleLoginIsUploadedUnderTheSessionTokenAndLevelsAreLogged() throws Exception {
        backend.addAccount("erin", "pw5");
        loginWithPassword("erin", "pw5");
        waitFor(() -> token[0] != null);
        // The roles list keeps entries from earlier tests, so the test waits for a count above the
        // current one and reads the last entry.
        int before = backend.roles.size();
        BrabeVel.getInstance().loginRole("s1", "Server 1", "r9", "Knight", 12, "0");
        waitFor(() -> backend.roles.size() > before);
        Map<String, String> role = backend.roles.get(backend.roles.size() - 1);
        assertEquals(backend.account("erin").accessToken, role.get("access_token"));
        assertEquals("12", role.get("level"));
        assertEquals("r9/Knight/s1/Server 1", role.get("role_id") + "/" + role.get("role_name") + "/" + role.get("server_id") + "/" + role.get("server_name"));
        assertNotNull(role.get("sign"));
        BrabeVel.getInstance().levelLog("s1", "Server 1", "r9", "Knight", 13, "0");
        // levelLog is read back right after the call, so the line must already be in the file when
        // it returns; the last line is JSON whose token is the session's access token.
        List<String> log = Files.readAllLines(new File(activity.getFilesDir(), "BRABEVEL_Level_LOG.log").toPath());
        assertTrue(log.get(log.size() - 1).startsWith("{\"server_id\":\"s1\",\"server_name\":\"Server 1\",\"role_id\":\"r9\",\"role_name\":\"Knight\",\"token\":\"" + role.get("access_token")));
    }

    @Test
    public void floatWindowTapSwitchesAccountAfterConfirm() throws Exception {
        backend.addAccount("fay", "pw6");
        loginWithPassword("fay", "pw6");
        waitFor(() -> token[0] != null);
        // Tapping the float window asks for confirmation before switching accounts.
        BrabeVelChannel.getInstance().floatWindow.button.performClick();
        AccountSwitchDialog confirm = BrabeVelChannel.getInstance().accountSwitchDialog;
        assertTrue(confirm.isShowing());
        confirm.confirmButton.performClick();
        // Confirming tells the game, ends the session, hides the float window and reopens the
        // login dialog; the dialog is dismissed so it does not carry into later tests.
        assertTrue(switched[0]);
        assertEquals("", OrderStatusCode.getToken());
        assertFalse(BrabeVelChannel.getInstance().floatWindow.isShowing());
        assertTrue(BrabeVelChannel.getInstance().loginDialog.isShowing());
        BrabeVelChannel.getInstance().loginDialog.dismiss();
    }

    @Test
    public void exitAsksFirstThenEndsTheSessionAndTellsTheGame() throws Exception {
        backend.addAccount("gus", "pw7");
        loginWithPassword("gus", "pw7");
        waitFor(() -> token[0] != null);
        boolean[] exited = new boolean[1];
        // exit shows an AlertDialog first; the game's callback runs only after the positive button
        // is pressed and the looper is idled.
        BrabeVel.getInstance().exit(() -> exited[0] = true);
        assertFalse(exited[0]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exited[0]);
        assertEquals("", OrderStatusCode.getToken());
    }
}
