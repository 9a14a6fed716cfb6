/*
 * Robolectric tests of the SDK's login flows: saved logins, accounts remembered in the shared
 * store, mobile and SMS code, id and password with web verification, quick sign-up and binding a
 * mobile, password reset, WeChat QR login, cancelling, and the heartbeat. Each test runs against a
 * real StubServer on a free local port, reached through a system property, with the login store
 * content provider registered. newProcess nulls the SDK's static singletons by reflection and
 * inits again, so a "restart" keeps what the provider stores. login() makes the game call
 * MuMuApi.login and builds LaunchActivity from the intent the game started, and later steps click
 * views on that screen. Results are checked through the events list, toasts, the fragment on top
 * and queries to the server.
 */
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
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.api.network.RetrofitClient;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.login.share.ShareLoginManager;
import com.obbedex.services.util.EnvelopeCallback;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The login jobs, driven as a game calls MuMuApi.login and as the player taps the SDK's screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * The server prints SMS texts here. The tests read the code back with a regex that matches
     * "code is <digits>".
     */
    private final ByteArrayOutputStream sms = new ByteArrayOutputStream();
    /**
     * Callbacks append entries such as "login 0" here, and toString gives the "[...]" form that
     * the tests assert. The init callback records only failures.
     */
    private final List<String> events = new ArrayList<>();
    private StubServer server;
    private Activity game;
    /**
     * The controller of the most recent login screen. login() destroys it before opening the next
     * one, so only one LaunchActivity is alive at a time.
     */
    private ActivityController<LaunchActivity> shown;

    @Before
    public void setUp() throws Exception {
        // Registers LoginStoreProvider under this authority before any SDK code runs.
        Robolectric.setupContentProvider(LoginStoreProvider.class, "com.obbedex.store.login.provider");
        // Port 0 lets the server choose a free port. getPort returns the port it chose, and the
        // property points RetrofitClient at it.
        server = new StubServer(0, new PrintStream(sms, true)).start();
        System.setProperty(RetrofitClient.SERVER_HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
        newProcess();
    }

    @After
    public void tearDown() throws Exception {
        // The heartbeat is stopped first, then the host property is cleared and the server
        // stopped. Statics are nulled last, so the next test's setUp starts with no SDK instances.
        HeartBeatManager.instance.destroy(true);
        System.clearProperty(RetrofitClient.SERVER_HOST_PROPERTY);
        server.stop();
        reset();
    }

    /** As a new start of the game would: SDK singletons empty, stored logins kept; then init. */
    private void newProcess() throws Exception {
        // Statics are cleared before the new game activity is built and init runs, so init creates
        // its state afresh against the current server.
        reset();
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

    private void reset() throws Exception {
        // Each pair names a class and one of its static fields. Every listed field is set to null
        // through reflection, and nothing in the content provider is touched.
        for (Object[] f : new Object[][]{{MuMuApi.class, "sMuMuApi"}, {MuMuApiImpl.class, "instance"},
                {DataManager.class, "instance"}, {UserDataManager.class, "instance"},
                {UserDataManager.class, "appContext"}, {LoginManager.class, "cachedLogin"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // LaunchActivity's static resumed flag is reset as well.
        LaunchActivity.resumed = false;
        events.clear();
    }

    /**
     * Forty rounds of draining the main looper with a 15 ms sleep each, about 600 ms of real time.
     * This gives work posted from other threads, such as replies from the local server, time to
     * arrive and run.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
    }

    /** The game asks for a login; the SDK's login screen opens. */
    private LaunchActivity login() throws InterruptedException {
        if (shown != null) shown.pause().stop().destroy();
        MuMuApi.getInstance().login(game, info -> events.add("login " + info.getCode()));
        idle();
        // The game must have started LaunchActivity with launch_type 1. The screen is then built
        // from that same intent, so it sees the same extras.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("launch_type", 0));
        shown = Robolectric.buildActivity(LaunchActivity.class, next).setup();
        idle();
        return shown.get();
    }

    private static String toast() {
        // Reads the text view inside the toast's custom layout, because the SDK's toasts use their
        // own view.
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.mumu_sdk_toast_text)).getText().toString();
    }

    /** The screen shown in the SDK window. */
    private static Fragment top(LaunchActivity screen) {
        // Returns the fragment currently in the SDK window's container. The tests use it to tell
        // which page is showing.
        return screen.getSupportFragmentManager().findFragmentById(R.id.mumu_sdk_fragment_container);
    }

    /** Signs in with a mobile number and its SMS code on the quick login screen. */
    private void signInByMobile(String mobile) throws InterruptedException {
        LaunchActivity screen = login();
        ((TextView) screen.findViewById(R.id.mumu_login_account)).setText(mobile);
        // This click asks the server to send a code, which it prints into sms.
        screen.findViewById(R.id.mumu_login_captcha_button).performClick();
        idle();
        // The leading greedy .* makes the regex capture the last code in the buffer. With "...code
        // is 111...code is 222" the result is "222".
        String code = sms.toString().replaceAll("(?s).*code is (\\d+).*", "$1");
        ((TextView) screen.findViewById(R.id.mumu_login_captcha)).setText(code);
        screen.findViewById(R.id.mumu_login_button).performClick();
        idle();
        // A finishing screen shows that the sign-in completed and the SDK closed its window.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSavedLoginTheServerNoLongerKnowsOpensTheLoginScreen() throws Exception {
        signInByMobile("13800000003");
        server.stop(); // a new backend: the saved token and device are unknown there
        server = new StubServer(0, new PrintStream(sms, true)).start();
        System.setProperty(RetrofitClient.SERVER_HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
        // newProcess keeps the stored login, but the new server does not know its token. login
        // therefore shows QuickLoginFragment, calls no callback, and leaves the account logged
        // out.
        newProcess();
        assertEquals(QuickLoginFragment.class, top(login()).getClass());
        assertTrue(events.isEmpty());
        assertTrue(!UserDataManager.getInstance().getLoginInfo().isLogin());
    }

    /**
     * Another game on this device signed up with password psw: the store app remembers the account.
     * Returns its uid.
     */
    private int rememberAccount(String psw) throws InterruptedException {
        // A one-element array lets the anonymous callback hand the envelope back. If sign-up
        // fails, showError records the message in events and made[0] stays null.
        LoginEnvelope[] made = new LoginEnvelope[1];
        // The device id is fetched, with its result ignored, before sign-up is requested.
        LoginHelper.fetchDeviceId(game, new LoginHelper.DeviceCallback() {
            @Override
            public void onSuccess(String deviceId) {
            }

            @Override
            public void onError(int code, String errMsg) {
            }
        });
        idle();
        com.obbedex.services.api.MumuApiClient.getInstance().quickSignUp(psw, new EnvelopeCallback<LoginEnvelope>(game) {
            @Override
            public void onSuccess(LoginEnvelope e) {
                made[0] = e;
            }

            @Override
            public void showError(int code, String msg) {
                events.add(msg);
            }
        });
        idle();
        // The new account is saved to the shared store, logged in, as another game on the device
        // would have saved it.
        LoginInfo info = new LoginInfo();
        info.setUid(made[0].uid);
        info.setPlatformToken(made[0].platformToken);
        info.setLogin(true);
        ShareLoginManager.instance.saveLogin(info);
        return made[0].uid;
    }

    /** A remembered account whose token the server no longer knows. */
    private static LoginInfo staleAccount() {
        // Uid 42 with the token "expired", which no stub server issues.
        LoginInfo stale = new LoginInfo();
        stale.setUid(42);
        stale.setPlatformToken("expired");
        stale.setLogin(true);
        return stale;
    }

    /** On the share login screen the player goes on to the sign-in page. */
    private Fragment signInPage(LaunchActivity screen) throws InterruptedException {
        assertEquals(ShareLoginFragment.class, top(screen).getClass());
        // Tapping the sign option moves from the share screen to LoginFragment. The protocol box
        // is ticked here, so every caller starts with the agreement accepted.
        screen.findViewById(R.id.mumu_sdk_sign_option).performClick();
        idle();
        Fragment page = top(screen);
        assertTrue(page instanceof LoginFragment);
        ((CompoundButton) screen.findViewById(R.id.mumu_sdk_protocol_check_box)).setChecked(true);
        return page;
    }

    @Test
    public void aRememberedAccountSignsInAtOnceTheFirstTimeThenIsOfferedToPick() throws Exception {
        int uid = rememberAccount("pw-one");
        MuMuApi.getInstance().login(game, info -> events.add("login " + info.getCode()));
        idle();
        // On the first login a remembered account signs in directly: no activity is started, and
        // the callback reports 0 with the remembered uid.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("[login 0]", events.toString());
        assertEquals(uid, UserDataManager.getInstance().getLoginInfo().getUid());

        MuMuApi.getInstance().logout(game);
        events.clear();
        LaunchActivity screen = login();
        GridView list = screen.findViewById(R.id.mumu_sdk_share_login_list);
        // After logout the same account is listed once on the share screen, and tapping that entry
        // signs it in.
        assertEquals(1, list.getAdapter().getCount());
        // The click passes a freshly built item view for position 0, with id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        assertEquals("[login 0]", events.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRememberedAccountTheServerNoLongerKnowsIsRemoved() throws Exception {
        LoginInfo stale = staleAccount();
        ShareLoginManager.instance.saveLogin(stale);
        // At the first login it is tried at once: refused, forgotten, and the login screen opens.
        assertTrue(top(login()) instanceof QuickLoginFragment);
        // The server refused the stale token, so the store is empty, and queryAll returns null.
        assertNull(ShareLoginManager.instance.queryAll());

        // Picked on the share screen: forgotten, and the sign-in page opens with its id.
        ShareLoginManager.instance.saveLogin(stale);
        SdkPreferences.markShareLogin(); // once used, remembered accounts are offered, not tried at once
        LaunchActivity screen = login();
        GridView list = screen.findViewById(R.id.mumu_sdk_share_login_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        assertNull(ShareLoginManager.instance.queryAll());
        assertTrue(top(screen) instanceof LoginFragment);
        // The page opens with the picked account's uid, "42", already filled in the first row.
        assertEquals("42", ((TextView) screen.findViewById(R.id.aR).findViewById(R.id.mumu_sdk_input_edittext)).getText().toString());
        assertTrue(events.isEmpty());
    }

    @Test
    public void signInWithMobileAndSmsCodeOnTheSignInPageIsRemembered() throws Exception {
        rememberAccount("pw-one");
        SdkPreferences.markShareLogin();
        LaunchActivity screen = login();
        signInPage(screen);
        // cI is checked by default, which gives the mobile form, with an SMS button in the second
        // row.
        assertTrue(((RadioButton) screen.findViewById(R.id.cI)).isChecked());
        ((TextView) screen.findViewById(R.id.aR).findViewById(R.id.mumu_sdk_input_edittext)).setText("13900000002");
        View smsButton = screen.findViewById(R.id.aS).findViewById(R.id.mumu_sdk_input_sms_btn);
        assertEquals(View.VISIBLE, smsButton.getVisibility());
        smsButton.performClick();
        idle();
        String code = sms.toString().replaceAll("(?s).*code is (\\d+).*", "$1");
        ((TextView) screen.findViewById(R.id.aS).findViewById(R.id.mumu_sdk_input_edittext)).setText(code);
        screen.findViewById(R.id.by).performClick();
        idle();
        assertEquals("[login 0]", events.toString());
        assertTrue(screen.isFinishing());
        // The signed-in mobile becomes the first entry in the shared store.
        assertEquals("13900000002", ShareLoginManager.instance.queryAll().get(0).getMobile());
    }

    @Test
    public void signInWithIdAndPasswordVerifiedByTheWebPageWhenAsked() throws Exception {
        int uid = rememberAccount("secret-7");
        SdkPreferences.markShareLogin(); // remembered accounts are offered, not tried at once
        LaunchActivity screen = login();
        signInPage(screen);
        ((RadioButton) screen.findViewById(R.id.cJ)).setChecked(true);
        ((TextView) screen.findViewById(R.id.aR).findViewById(R.id.mumu_sdk_input_edittext)).setText(String.valueOf(uid));
        ((RadioButton) screen.findViewById(R.id.cI)).setChecked(true); // to the mobile form and back: the id stays
        ((RadioButton) screen.findViewById(R.id.cJ)).setChecked(true);
        // Checked after switching forms, this shows that the entered id is kept.
        assertEquals(String.valueOf(uid), input(screen, R.id.aR).getText().toString());
        TextView psw = screen.findViewById(R.id.aS).findViewById(R.id.mumu_sdk_input_edittext);
        // In cJ mode the second row is a password field.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, psw.getInputType());
        psw.setText("wrong");
        screen.findViewById(R.id.by).performClick();
        idle();
        assertTrue(events.isEmpty());
        // A wrong password produces this toast and no callback.
        assertEquals("wrong account or password", toast());

        // The server wants this sign-in verified: its page opens, and the sign-in waits for its answer.
        server.requireVerify();
        psw.setText("secret-7");
        screen.findViewById(R.id.by).performClick();
        idle();
        // Verification opens MultiLaunchActivity, started from the screen, with type 1 and a url.
        // The url's ticket parameter is handed to passVerify, which returns the answer the page
        // would deliver.
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(MultiLaunchActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("type", 0));
        assertTrue(events.isEmpty());
        String answer = server.passVerify(Uri.parse(page.getStringExtra("url")).getQueryParameter("ticket"));
        MuMuApiImpl.getInstance().getHandler().dispatchVerify(true, answer); // the page's onVerify
        idle();
        assertEquals("[login 0]", events.toString());
        assertTrue(screen.isFinishing());
        // The stored login info records that this sign-in used a password.
        assertTrue(UserDataManager.getInstance().getLoginInfo().isLastSignInWithPassword());
    }

    /** Skips binding a mobile to the new account; its id is shown, and one tap signs it in. */
    private void skipBindingThenSignIn(LaunchActivity screen, boolean confirm, int uid) throws InterruptedException {
        // After a sign-up, BindPhoneFragment comes first, and tapping the sign option skips it.
        // When confirm is true, the "skip binding?" dialog's first button is pressed.
        assertEquals(com.obbedex.services.usercenter.BindPhoneFragment.class, top(screen).getClass());
        screen.findViewById(R.id.mumu_sdk_sign_option).performClick();
        if (confirm) { // "skip binding?" — yes
            idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.mumu_sdk_input_button_1).performClick();
        }
        idle();
        idPageSignsIn(screen, uid);
    }

    /** The new account's id is shown, and one tap signs it in. */
    private void idPageSignsIn(LaunchActivity screen, int uid) throws InterruptedException {
        assertEquals(UserIdFragment.class, top(screen).getClass());
        // The id may be shown with text before it, so only the end of the shown text is compared
        // with the uid.
        String shown = ((TextView) screen.findViewById(R.id.mumu_sdk_user_id)).getText().toString();
        assertTrue(shown, shown.endsWith(String.valueOf(uid)));
        screen.findViewById(R.id.mumu_sdk_input_button).performClick();
        idle();
        assertEquals("[login 0]", events.toString());
        assertTrue(screen.isFinishing());
        assertEquals(uid, UserDataManager.getInstance().getLoginInfo().getUid());
    }

    /** On the sign-in page the player signs up with a password only; returns the screen, which offers to bind a mobile. */
    private LaunchActivity quickSignUp() throws InterruptedException {
        // The main looper's clock is moved on 1 s before cF is tapped to open
        // SignUpQuicklyFragment. The same password goes into both rows.
        LaunchActivity screen = login();
        signInPage(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.cF).performClick();
        idle();
        assertEquals(SignUpQuicklyFragment.class, top(screen).getClass());
        input(screen, R.id.mumu_sdk_edittext_layout_1).setText("new-psw");
        input(screen, R.id.mumu_sdk_edittext_layout_2).setText("new-psw");
        screen.findViewById(R.id.mumu_sdk_input_button).performClick();
        idle();
        return screen;
    }

    /**
     * Returns the edit text inside the given row layout.
     */
    private static TextView input(LaunchActivity screen, int row) {
        return screen.findViewById(row).findViewById(R.id.mumu_sdk_input_edittext);
    }

    /** Sends a code from the second row's SMS button; a wrong code is refused, then the right one is confirmed. */
    private void wrongCodeThenRight(LaunchActivity screen) throws InterruptedException {
        screen.findViewById(R.id.mumu_sdk_edittext_layout_2).findViewById(R.id.mumu_sdk_input_sms_btn).performClick();
        idle();
        String code = sms.toString().replaceAll("(?s).*code is (\\d+).*", "$1");
        // The first digit is changed to get a wrong code: "482913" becomes "082913", and "012345"
        // becomes "112345". The result always differs from the real code.
        input(screen, R.id.mumu_sdk_edittext_layout_2).setText((code.startsWith("0") ? "1" : "0") + code.substring(1));
        screen.findViewById(R.id.mumu_sdk_input_button).performClick();
        idle();
        assertEquals("wrong verification code", toast());
        input(screen, R.id.mumu_sdk_edittext_layout_2).setText(code);
        screen.findViewById(R.id.mumu_sdk_input_button).performClick();
        idle();
    }

    @Test
    public void quickSignUpShowsTheNewIdAndSignsIn() throws Exception {
        int remembered = rememberAccount("pw-one");
        SdkPreferences.markShareLogin();
        // The test expects the server to give the new account the uid right after the remembered
        // one.
        skipBindingThenSignIn(quickSignUp(), false, remembered + 1);
    }

    @Test
    public void quickSignUpBindsAMobileAfterAWrongCodeThenSignsIn() throws Exception {
        int uid = rememberAccount("pw-one") + 1;
        SdkPreferences.markShareLogin();
        LaunchActivity screen = quickSignUp();
        assertEquals(com.obbedex.services.usercenter.BindPhoneFragment.class, top(screen).getClass());
        input(screen, R.id.mumu_sdk_edittext_layout_1).setText("13955550001");
        wrongCodeThenRight(screen);
        idPageSignsIn(screen, uid);
        // The server keeps the mobile that was bound to the new account.
        assertEquals("13955550001", server.getMobile(uid));
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheMobilesCodeThenItSignsIn() throws Exception {
        // An account with this mobile is created first. After logout, another account is
        // remembered so that the share screen leads on to the sign-in page.
        signInByMobile("13722220000");
        MuMuApi.getInstance().logout(game);
        rememberAccount("pw-one");
        SdkPreferences.markShareLogin();
        events.clear();
        LaunchActivity screen = login();
        signInPage(screen);
        ((RadioButton) screen.findViewById(R.id.cJ)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.cG).performClick();
        idle();
        // Row 1 holds the mobile and row 3 the new password, and wrongCodeThenRight fills the code
        // into row 2.
        input(screen, R.id.mumu_sdk_edittext_layout_1).setText("13722220000");
        input(screen, R.id.mumu_sdk_edittext_layout_3).setText("Cedar-77");
        wrongCodeThenRight(screen);
        assertEquals(screen.getString(R.string.mumu_user_center_pw_modify_success), toast());
        // On success the toast reports the password change and the window returns to the sign-in
        // page.
        assertTrue(top(screen) instanceof LoginFragment);

        ((RadioButton) screen.findViewById(R.id.cJ)).setChecked(true);
        // The mobile is used as the id, together with the new password.
        input(screen, R.id.aR).setText("13722220000");
        input(screen, R.id.aS).setText("Cedar-77");
        screen.findViewById(R.id.by).performClick();
        idle();
        assertEquals("[login 0]", events.toString());
    }

    @Test
    public void wechatQrLoginWaitsForTheScanThenOffersToBindAMobile() throws Exception {
        int remembered = rememberAccount("pw-one");
        SdkPreferences.markShareLogin();
        LaunchActivity screen = login();
        signInPage(screen);
        // cK opens the WeChat page, which must already show a QR image.
        screen.findViewById(R.id.cK).performClick();
        idle();
        assertEquals(WechatLoginFragment.class, top(screen).getClass());
        ImageView qr = screen.findViewById(R.id.mumu_sdk_wechat_qrcode_view);
        assertNotNull(qr.getDrawable());

        // Polled every 5 s: nobody has scanned yet, so the page keeps waiting.
        long until = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < until) idle();
        // After 6 s without a scan, the page is still showing and its result view is still hidden.
        assertEquals(WechatLoginFragment.class, top(screen).getClass());
        assertEquals(View.GONE, screen.findViewById(R.id.mumu_sdk_wechat_result_view).getVisibility());

        // After the stub records a scan, the test waits up to 8 s for the binding page, then skips
        // it through the confirm dialog.
        server.scanWechat("wx-user");
        until = System.currentTimeMillis() + 8000;
        while (!(top(screen) instanceof com.obbedex.services.usercenter.BindPhoneFragment) && System.currentTimeMillis() < until) {
            idle();
        }
        skipBindingThenSignIn(screen, true, remembered + 1);
    }

    @Test
    public void closingTheLoginScreenTellsTheGameItWasCancelled() throws Exception {
        LaunchActivity screen = login();
        // Closing the screen reports code 1 to the game.
        screen.findViewById(R.id.mumu_sdk_close_btn).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals("[login 1]", events.toString());
    }

    @Test
    public void savedLoginSignsInWithoutAScreenThenTheHeartbeatRuns() throws Exception {
        signInByMobile("13800000001");
        assertEquals("[login 0]", events.toString());

        newProcess();
        // This callback also records the uid, so the expected entry carries the stored account's
        // uid as the callback reports it.
        MuMuApi.getInstance().login(game, info -> events.add("login " + info.getCode() + " " + info.getUid()));
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("[login 0 g10001]", events.toString());
        // A restored login also shows the floating ball.
        assertTrue(MuMuFloatingManager.getInstance().getFloating().getView().isAttachedToWindow());

        // The heartbeat alarm fires HeartBeatReceiver, which reports the session and re-arms.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        // The next scheduled alarm's saved intent is delivered straight to a new
        // HeartBeatReceiver, standing in for the alarm firing.
        ShadowAlarmManager.ScheduledAlarm beat = alarms.getNextScheduledAlarm();
        assertNotNull(beat);
        Intent fired = shadowOf(beat.operation).getSavedIntent();
        new com.obbedex.services.heart.HeartBeatReceiver().onReceive(game, fired);
        idle();
        // Exactly one heartbeat reached the server.
        assertEquals(1, server.getHeartbeats());
        // The re-armed alarm must fall within (50 s, 60 s] from now. Example: with a 60 s ttl and
        // 2 s already spent, next is 58000 ms.
        long next = alarms.getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(next + " ms", next > 50_000 && next <= 60_000); // the server's ttl
    }
}
