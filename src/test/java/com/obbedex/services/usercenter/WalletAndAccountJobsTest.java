/*
 * Robolectric tests on the same signed-in harness that drive the native user center by
 * `launch_action` (coin recharge, wallet bills, coupons, change mobile, the entry grid) and the
 * account menu's sub-flows: login password, moving or binding a mobile, pay password and WeChat
 * bind and unbind. The coin recharge test also starts a local `PayChannelOrderServer` and points
 * the SDK at it through a system property, so the pay step can be checked end to end. The helpers
 * `tap`, `input`, `smsStep` and `enterTwice` work on the shared input rows
 * `mumu_sdk_edittext_layout_1..3` and the `mumu_sdk_input_button` confirm button. `smsTo` reads
 * each SMS code from the log that `H5UserCenterTest.SMS` keeps. Server state is seeded before a
 * screen opens, and results are read both from the server and from `UserDataManager`.
 */
package com.obbedex.services.usercenter;

import static com.obbedex.services.usercenter.H5UserCenterTest.follow;
import static com.obbedex.services.usercenter.H5UserCenterTest.idle;
import static com.obbedex.services.usercenter.H5UserCenterTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.ntunisdk.matrixsdk.api.SDKApi;
import com.netease.ntunisdk.matrixsdk.api.SDKInitConfig;
import com.obbedex.services.R;
import com.obbedex.services.SdkState;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.api.envelope.SdkCoinPayOrderEnvelope;
import com.obbedex.services.api.envelope.WechatQrcodeEnvelope;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.pay.GoodsInfoPayFragment;
import com.obbedex.stub.paychannel.PayChannelOrderServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The native user center's wallet, coupons and mobile screens (LA 3 by launch_action), and the account menu's sub-flows. */
@RunWith(RobolectricTestRunner.class)
public class WalletAndAccountJobsTest extends H5UserCenterTest.SignedIn {

    /**
     * Returns the activity rather than its controller, because no test here drives the lifecycle
     * of these screens.
     */
    private LaunchActivity userCenter(String action) throws InterruptedException {
        Bundle extras = new Bundle();
        extras.putString("launch_action", action);
        LaunchActivity.startWithTypeAndBundle(game, 3, extras);
        return follow(game, LaunchActivity.class).get();
    }

    @Test
    public void coinRechargeOrdersTheChosenCoinsAndPaysThemAsPointsAtThePayChannel() throws Exception {
        PayChannelOrderServer orders = new PayChannelOrderServer("example_app", "example_key", 600).start();
        // A system property is global to the JVM, so it is set before the sign-in that reads it
        // and cleared in `finally`, whatever the outcome.
        System.setProperty(SDKInitConfig.HOST_PROPERTY, orders.host());
        try {
            // The game inits again, so the pay channel sends its orders to the local order server.
            MuMuApi.getInstance().logout(game);
            signIn(game);
            LaunchActivity wallet = userCenter("coin_recharge");
            AdapterView<?> choices = wallet.findViewById(R.id.mumu_sdk_coin_choices);
            // There are four coin choices; clicking the view of row 1 must produce one recharge
            // order on the server, shown as "uid: 120 coins for 12.0".
            assertEquals(4, choices.getAdapter().getCount());
            choices.getAdapter().getView(1, null, choices).performClick();
            idle();

            assertEquals("[" + UserDataManager.getInstance().getCurrentUserId() + ": 120 coins for 12.0]",
                    server.getRechargeOrders().toString());
            // The pay screen is the LaunchActivity started by the wallet activity, not by the
            // game, and it carries launch type 2.
            LaunchActivity pay = follow(wallet, LaunchActivity.class).get();
            assertEquals(2, pay.getIntent().getIntExtra("launch_type", -1));
            assertEquals("120 coins", pay.getIntent().getStringExtra("product_name"));
            // The order is complete (the server's notify URL too), so the pay screen stays open on it.
            assertFalse(pay.isFinishing());
            assertTrue(pay.getSupportFragmentManager().findFragmentById(R.id.mumu_sdk_fragment_container) instanceof GoodsInfoPayFragment);

            ViewGroup methods = pay.findViewById(R.id.mumu_sdk_pay_methods_container);
            // Clicks every method row whose name reads "WeChat QR"; if none matches, no method is
            // picked before the confirm.
            for (int i = 0; i < methods.getChildCount(); i++) {
                TextView name = methods.getChildAt(i).findViewById(R.id.mumu_sdk_pay_methods_name);
                if ("WeChat QR".equals(name.getText().toString())) methods.getChildAt(i).performClick();
            }
            pay.findViewById(R.id.mumu_sdk_input_button).performClick();
            PayChannelOrderServer.Order order = null;
            // The pay channel gets its order asynchronously, so the test idles and looks it up up
            // to 10 times, stopping once it is found; "R" + uid + "-1" is the app order id
            // expected for this user's first recharge.
            for (int i = 0; i < 10 && order == null; i++) {
                idle();
                order = orders.findByAppOrderId("R" + UserDataManager.getInstance().getCurrentUserId() + "-1");
            }
            assertEquals("point", order.request.getString("product_type"));
        } finally {
            // Teardown runs in reverse order of setup: the SDK exits, the host property is cleared
            // and the local server closes, even when an assert has failed.
            SDKApi.getInst().exit();
            System.clearProperty(SDKInitConfig.HOST_PROPERTY);
            orders.close();
        }
    }

    @Test
    public void billsListTheRechargeOrdersAndTheOrdersPaidWithCoins() throws Exception {
        // The same "246810" set on the wallet here is passed again as the second argument of
        // `createSdkCoinPayOrder`, so the coin payment succeeds (code 0).
        server.setWallet("13800000000", 1000, "246810");
        SdkState.Reply<SdkCoinPayOrderEnvelope> paid = new SdkState.Reply<SdkCoinPayOrderEnvelope>() { };
        MumuApiClient.getInstance().createSdkCoinPayOrder(600, "246810", "order-1", "sword", "Sword", 6f, "https://game.example/notify",
                "s1", "r1", "", paid);
        assertEquals(0, paid.get().getCode());
        LaunchActivity wallet = userCenter("wallet");
        AdapterView<?> choices = wallet.findViewById(R.id.mumu_sdk_coin_choices);
        // Row 2 recharges 180 coins; together with the coin-paid order above, each bill tab holds
        // one entry.
        choices.getAdapter().getView(2, null, choices).performClick();
        idle();

        // The title bar subtitle opens the bills, on the recharge tab first.
        wallet.findViewById(R.id.mumu_sdk_title_bar_sub_title).performClick();
        idle();
        AdapterView<?> bills = wallet.findViewById(R.id.mumu_sdk_bill_list);
        assertEquals(1, bills.getAdapter().getCount());
        assertEquals("180 coins", ((Map<?, ?>) bills.getAdapter().getItem(0)).get("title"));
        wallet.findViewById(R.id.mumu_sdk_bill_tab_consume).performClick();
        idle();
        assertEquals(1, bills.getAdapter().getCount());
        // The map is the failure message, so a failing run prints the whole entry; its detail must
        // begin with the 6f price formatted as "6.00 yuan".
        assertTrue(((Map<?, ?>) bills.getAdapter().getItem(0)).toString(),
                ((Map<?, ?>) bills.getAdapter().getItem(0)).get("detail").toString().startsWith("6.00 yuan"));
    }

    @Test
    public void couponsListTheUsersAndAnExchangeCodeAddsOneOnce() throws Exception {
        server.addCoupon("13800000000", "c1", "5 off", 500, 0);
        server.addExchangeCode("GIFT-1", "10 off", 1000);
        LaunchActivity wallet = userCenter("coupon");
        ViewGroup list = wallet.findViewById(R.id.mumu_uc_coupon_list);
        // One coupon was seeded for the signed-in mobile, so the list starts with one child.
        assertEquals(1, list.getChildCount());
        TextView code = wallet.findViewById(R.id.mumu_uc_coupon_exchange_code);
        View exchange = wallet.findViewById(R.id.mumu_uc_coupon_exchange_btn);
        // The same code is exchanged twice; the count must end at 2 (the seeded coupon plus one),
        // so the second exchange adds nothing.
        for (int i = 0; i < 2; i++) {
            code.setText("GIFT-1");
            exchange.performClick();
            idle();
        }
        assertEquals(2, list.getChildCount());
    }

    /** The SMS code the stand-in last sent to mobile. */
    private static String smsTo(String mobile) {
        // `lastIndexOf` picks the newest SMS to that mobile; if none was sent it returns -1 and
        // `substring` throws.
        String all = H5UserCenterTest.SMS.toString();
        // For "to 13800000000: your code is 4821 …", `\D*` eats "to ", `\d{11}` the mobile, `\D*`
        // ": your code is ", and `(\d+)` keeps "4821" while `(?s).*` drops the rest, newlines
        // included.
        return all.substring(all.lastIndexOf("to " + mobile + ": your code is ")).replaceAll("(?s)\\D*\\d{11}\\D*(\\d+).*", "$1");
    }

    @Test
    public void changeMobileProvesTheOldNumberThenMovesTheAccountToTheNewOne() throws Exception {
        LaunchActivity change = userCenter("change_mobile");
        // The code goes first to the old number; `mumu_sdk_input_button` confirms it before the
        // new number's own code is requested.
        change.findViewById(R.id.mumu_uc_change_phone_captcha_bt).performClick();
        idle();
        ((TextView) change.findViewById(R.id.mumu_uc_change_phone_captcha)).setText(smsTo("13800000000"));
        change.findViewById(R.id.mumu_sdk_input_button).performClick();
        idle();

        ((TextView) change.findViewById(R.id.mumu_uc_change_phone_new_number)).setText("13700000000");
        change.findViewById(R.id.mumu_uc_change_phone_new_captcha_bt).performClick();
        idle();
        ((TextView) change.findViewById(R.id.mumu_uc_change_phone_new_captcha)).setText(smsTo("13700000000"));
        change.findViewById(R.id.mumu_uc_change_phone_change).performClick();
        idle();
        // The move must show both on the server and in the locally saved login.
        assertEquals("13700000000", server.getMobile(UserDataManager.getInstance().getCurrentUserId()));
        assertEquals("13700000000", UserDataManager.getInstance().getLoginInfo().getMobile());
        assertTrue(change.isFinishing());
    }

    @Test
    public void userCenterListsTheServersEntriesAndOpensEach() throws Exception {
        server.addCoupon("13800000000", "c1", "5 off", 500, 0);
        LaunchActivity center = userCenter("user_center");
        AdapterView<?> grid = center.findViewById(R.id.mumu_sdk_uc_grid);
        // set_psw / change_psw are left out of the grid
        assertEquals(5, grid.getAdapter().getCount());
        // Expected fragment classes in grid order, positions 0 to 4; `goBack` returns to the grid
        // after each so the next position is tapped from the same screen.
        Class<?>[] opens = {ChangeMobileFragment.class, FeedbackFragment.class, MessageFragment.class,
                com.obbedex.services.usercenter.coupon.CouponFragment.class, WebLinkFragment.class};
        for (int i = 0; i < opens.length; i++) {
            grid.performItemClick(null, i, 0);
            idle();
            Fragment shown = center.getSupportFragmentManager().findFragmentById(R.id.mumu_sdk_fragment_container);
            assertEquals(opens[i], shown.getClass());
            center.goBack();
            idle();
        }
    }

    @Test
    public void changeMobileFromTheGridKeepsItsCountdownAndNextButtonWhenTheUserComesBack() throws Exception {
        LaunchActivity center = userCenter("user_center");
        ((AdapterView<?>) center.findViewById(R.id.mumu_sdk_uc_grid)).performItemClick(null, 0, 0);
        idle();
        TextView captcha = center.findViewById(R.id.mumu_uc_change_phone_captcha_bt);
        captcha.performClick();
        idle();
        ((TextView) center.findViewById(R.id.mumu_uc_change_phone_captcha)).setText(smsTo("13800000000"));
        // Moving on to the new-number step and coming back must leave the old-number step's next
        // button visible.
        center.findViewById(R.id.mumu_uc_change_phone_next).performClick();
        idle();
        assertTrue(center.getSupportFragmentManager().findFragmentById(R.id.mumu_sdk_fragment_container) instanceof ChangePhoneNewFragment);
        center.goBack();
        idle();
        assertEquals(View.VISIBLE, center.findViewById(R.id.mumu_uc_change_phone_next).getVisibility());
        // Advancing the main looper's clock by two minutes lets the SMS countdown run out, after
        // which the captcha button found before leaving must be enabled again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
        assertTrue(captcha.isEnabled());
    }

    @Test
    public void addingAnAccountFromSwitchAccountSignsOutAndOpensTheLoginScreen() throws Exception {
        LaunchActivity.startWithType(game, 5);
        LaunchActivity menu = follow(game, LaunchActivity.class).get();
        AdapterView<?> items = menu.findViewById(R.id.mumu_sdk_uc_message_list);
        items.performItemClick(null, 0, items.getAdapter().getItemId(0));
        idle();
        // The add-account button signs out, so the saved login must no longer be marked logged in.
        menu.findViewById(R.id.mumu_sdk_add_account_btn).performClick();
        idle();
        assertTrue(!UserDataManager.getInstance().getLoginInfo().isLogin());
        // The login screen is started through the application, not the menu, so it is read from
        // the application's shadow; a default of true makes a missing `default_account` extra fail
        // the check.
        Intent login = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, login.getIntExtra("launch_type", -1));
        assertTrue(!login.getBooleanExtra("default_account", true));
    }

    private static void tap(LaunchActivity host, int position) throws InterruptedException {
        AdapterView<?> items = host.findViewById(R.id.mumu_sdk_uc_message_list);
        items.performItemClick(null, position, items.getAdapter().getItemId(position));
        idle();
    }

    /** The account menu (LA 5); its rows read the user info the MuMuApi login fetched. */
    private LaunchActivity accountMenu() throws InterruptedException {
        LaunchActivity.startWithType(game, 5);
        return follow(game, LaunchActivity.class).get();
    }

    @Test
    public void accountMenuSetsALoginPasswordWithAnSmsCodeToTheBoundMobile() throws Exception {
        LaunchActivity menu = accountMenu();
        // Row 1 opens a sub-menu in the same list, and row 2 of it is the login-password screen.
        tap(menu, 1);
        tap(menu, 2);
        // Input row 2 holds both the SMS button and the code field; row 3 takes the new password.
        View captcha = menu.findViewById(R.id.mumu_sdk_edittext_layout_2);
        captcha.findViewById(R.id.mumu_sdk_input_sms_btn).performClick();
        idle();
        ((TextView) captcha.findViewById(R.id.mumu_sdk_input_edittext)).setText(smsTo("13800000000"));
        ((TextView) menu.findViewById(R.id.mumu_sdk_edittext_layout_3).findViewById(R.id.mumu_sdk_input_edittext))
                .setText("new-pass1");
        menu.findViewById(R.id.mumu_sdk_input_button).performClick();
        idle();
        assertEquals("new-pass1", server.getPassword(UserDataManager.getInstance().getCurrentUserId()));
        assertTrue(UserDataManager.getInstance().getLoginInfo().isSetPsw());
    }

    @Test
    public void accountMenuMovesTheBoundMobileAfterAnSmsCodeToTheOldOne() throws Exception {
        LaunchActivity menu = accountMenu();
        tap(menu, 1);
        // Sub-menu row 0 moves the mobile; the first confirm starts the check that sends a code to
        // the old number.
        tap(menu, 0);
        menu.findViewById(R.id.mumu_sdk_input_button).performClick();
        idle();
        smsStep(menu, "13800000000");

        // Row 1 takes the new number before its own SMS step, which also checks that a wrong code
        // is refused.
        input(menu, R.id.mumu_sdk_edittext_layout_1).setText("13600000000");
        smsStep(menu, "13600000000", true);
        assertEquals("13600000000", server.getMobile(UserDataManager.getInstance().getCurrentUserId()));
        assertEquals("13600000000", UserDataManager.getInstance().getLoginInfo().getMobile());
    }

    /** The text field of an input row (mumu_sdk_edittext_layout_n). */
    private static TextView input(LaunchActivity host, int layout) {
        // Every input row shares the same inner field id, so the row's layout id selects the
        // field.
        return host.findViewById(layout).findViewById(R.id.mumu_sdk_input_edittext);
    }

    /** Sends an SMS code to mobile from the second input row, types it there, and confirms. */
    private static void smsStep(LaunchActivity host, String mobile) throws InterruptedException {
        smsStep(host, mobile, false);
    }

    /** As smsStep; with wrongFirst a wrong code is typed and refused before the right one. */
    private static void smsStep(LaunchActivity host, String mobile, boolean wrongFirst) throws InterruptedException {
        // The code is requested before the SMS log is read, so `smsTo` finds the code just sent.
        host.findViewById(R.id.mumu_sdk_edittext_layout_2).findViewById(R.id.mumu_sdk_input_sms_btn).performClick();
        idle();
        String code = smsTo(mobile);
        if (wrongFirst) {
            // The wrong code changes only the first digit: "4821" becomes "0821" and "0821"
            // becomes "1821", so it always differs from the right one.
            input(host, R.id.mumu_sdk_edittext_layout_2).setText((code.startsWith("0") ? "1" : "0") + code.substring(1));
            host.findViewById(R.id.mumu_sdk_input_button).performClick();
            idle();
            // The refusal shows up as a custom toast, so the text is read from its
            // `mumu_sdk_toast_text` view.
            assertEquals("wrong verification code", ((TextView) ShadowToast.getLatestToast().getView()
                    .findViewById(R.id.mumu_sdk_toast_text)).getText().toString());
        }
        input(host, R.id.mumu_sdk_edittext_layout_2).setText(code);
        host.findViewById(R.id.mumu_sdk_input_button).performClick();
        idle();
    }

    /** Types the same text into the first two input rows and confirms. */
    private static void enterTwice(LaunchActivity host, String text) throws InterruptedException {
        // Both rows get the same text, so the new value and its confirmation always match.
        input(host, R.id.mumu_sdk_edittext_layout_1).setText(text);
        input(host, R.id.mumu_sdk_edittext_layout_2).setText(text);
        host.findViewById(R.id.mumu_sdk_input_button).performClick();
        idle();
    }

    @Test
    public void accountMenuSetsAPayPasswordAfterAnSmsCodeThenChangesItWithTheOldOne() throws Exception {
        int uid = UserDataManager.getInstance().getCurrentUserId();
        LaunchActivity menu = accountMenu();
        tap(menu, 1);
        // Sub-menu row 3 is the pay password; while none is set, it asks for an SMS code first.
        tap(menu, 3);
        smsStep(menu, "13800000000");
        enterTwice(menu, "135790");
        assertEquals("135790", server.getPayPassword(uid));

        // With a pay password now set, the same row asks for the old one in input row 2 instead of
        // an SMS code.
        tap(menu, 3); // set now: the old one is asked for
        input(menu, R.id.mumu_sdk_edittext_layout_2).setText("135790");
        menu.findViewById(R.id.mumu_sdk_input_button).performClick();
        idle();
        enterTwice(menu, "246802");
        assertEquals("246802", server.getPayPassword(uid));
    }

    @Test
    public void accountMenuBindsWechatAfterAnSmsCodeShowsItBoundAndUnbindsIt() throws Exception {
        int uid = UserDataManager.getInstance().getCurrentUserId();
        // Recorded before binding, so the unbind can be shown to leave the mobile binding as it
        // was.
        boolean mobile = UserDataManager.getInstance().getLoginInfo().isBindMobile();
        LaunchActivity menu = accountMenu();
        tap(menu, 1);
        tap(menu, 1);
        smsStep(menu, "13800000000");
        // After the SMS check, the screen must show a QR image; the server-side scan then binds
        // WeChat, and `await` waits until the saved login reflects it.
        assertNotNull(((ImageView) menu.findViewById(R.id.mumu_sdk_wechat_qrcode_view)).getDrawable());
        server.scanWechat("wx-user");
        SdkState.await(() -> UserDataManager.getInstance().getLoginInfo().isBindWechat());
        idle();

        Bundle center = new Bundle();
        center.putString("launch_action", "user_center");
        // A user-center screen is opened over the menu and the menu is then sent back, before its
        // rows are read again.
        LaunchActivity.startWithTypeAndBundle(menu, 3, center);
        follow(menu, LaunchActivity.class);
        menu.goBack();
        idle();
        tap(menu, 1);
        AdapterView<?> rows = menu.findViewById(R.id.mumu_sdk_uc_message_list);
        // Sub-menu row 1 must now show the bound tip text "已绑定".
        assertEquals("已绑定", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.mumu_sdk_menu_tip)).getText());

        // Tapping the bound row asks to unbind; in this dialog button 1 confirms.
        tap(menu, 1); // bound: unbind
        DialogFragment ask = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("AlertDialog2");
        ask.getDialog().findViewById(R.id.mumu_sdk_input_button_1).performClick();
        idle();
        // The unbind must show both in the cached user-center info and in the saved login.
        assertFalse(UserDataManager.getInstance().getUserCenterInfo(uid).isBindWechat());
        assertFalse(UserDataManager.getInstance().getLoginInfo().isBindWechat());
        assertEquals(mobile, UserDataManager.getInstance().getLoginInfo().isBindMobile());
    }

    @Test
    public void accountMenuBindsAMobileToAnAccountWithNoneAfterItsPassword() throws Exception {
        // The game signs in with the saved login of a new account made by quick sign-up: a password, no mobile.
        SdkState.Reply<LoginEnvelope> made = new SdkState.Reply<LoginEnvelope>() { };
        // Quick sign-up makes an account with only a password, and its envelope supplies the uid
        // and token that `signInAsNew` saves.
        MumuApiClient.getInstance().quickSignUp("pass-123", made);
        signInAsNew(made.get());

        LaunchActivity menu = accountMenu();
        tap(menu, 1);
        tap(menu, 0);
        // With no mobile to send a code to, the account's password in input row 2 proves the user
        // before the new number is entered.
        input(menu, R.id.mumu_sdk_edittext_layout_2).setText("pass-123");
        menu.findViewById(R.id.mumu_sdk_input_button).performClick();
        idle();
        input(menu, R.id.mumu_sdk_edittext_layout_1).setText("13500000000");
        smsStep(menu, "13500000000");
        assertEquals("13500000000", server.getMobile(made.get().uid));
        assertEquals("13500000000", UserDataManager.getInstance().getLoginInfo().getMobile());
    }

    /** The game signs in with the saved login of the new account made. */
    private void signInAsNew(LoginEnvelope made) throws InterruptedException {
        // Saves a login marked logged in with only a uid and token, then lets `MuMuApi` login load
        // the rest; the empty callback ignores the result.
        LoginInfo saved = new LoginInfo();
        saved.setUid(made.uid);
        saved.setToken(made.userToken);
        saved.setLogin(true);
        UserDataManager.getInstance().saveLoginInfo(saved);
        MuMuApi.getInstance().login(game, info -> { });
        idle();
    }

    @Test
    public void accountMenuBindsAMobileToAWechatOnlyAccountAfterItsWechatScan() throws Exception {
        // A new account made by WeChat sign-up, the mobile bind skipped: no password, no mobile.
        SdkState.Reply<WechatQrcodeEnvelope> qr = new SdkState.Reply<WechatQrcodeEnvelope>() { };
        // The chain is: get a login QR ticket, scan it, query the WeChat login, then exchange the
        // returned ticket for a login.
        MumuApiClient.getInstance().getWechatQrcodeToLogin(qr);
        String ticket = qr.get().ticket;
        server.scanWechat("wx-only");
        SdkState.Reply<LoginEnvelope> signedUp = new SdkState.Reply<LoginEnvelope>() { };
        MumuApiClient.getInstance().queryWechatLogin(ticket, signedUp);
        SdkState.Reply<LoginEnvelope> made = new SdkState.Reply<LoginEnvelope>() { };
        MumuApiClient.getInstance().requestLoginByPassword(signedUp.get().ticket, made);
        signInAsNew(made.get());

        LaunchActivity menu = accountMenu();
        tap(menu, 1);
        tap(menu, 0);
        // With no password or mobile, the account proves itself by a second WeChat scan, after
        // which the screen moves to `BindPhoneFragment`.
        server.scanWechat("wx-only");
        SdkState.await(() -> menu.getSupportFragmentManager().findFragmentById(R.id.mumu_sdk_fragment_container)
                instanceof BindPhoneFragment);
        input(menu, R.id.mumu_sdk_edittext_layout_1).setText("15912345678");
        smsStep(menu, "15912345678", true);
        assertEquals("15912345678", server.getMobile(made.get().uid));
    }
}
