package com.obbedex.services.usercenter;

import static com.obbedex.services.usercenter.H5UserCenterTest.follow;
import static com.obbedex.services.usercenter.H5UserCenterTest.idle;
import static com.obbedex.services.usercenter.H5UserCenterTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.login.WechatLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native user center's wallet, coupons and mobile screens (LA 3 by launch_action), and the account menu's sub-flows. */
@RunWith(RobolectricTestRunner.class)
public class WalletAndAccountJobsTest extends H5UserCenterTest.SignedIn {

    private LaunchActivity userCenter(String action) throws InterruptedException {
        Bundle extras = new Bundle();
        extras.putString("launch_action", action);
        LaunchActivity.startWithTypeAndBundle(game, 3, extras);
        return follow(game, LaunchActivity.class).get();
    }

    @Test
    public void coinRechargeOrdersTheChosenCoinsAndOpensThePayScreenForThem() throws Exception {
        LaunchActivity wallet = userCenter("coin_recharge");
        AdapterView<?> choices = wallet.findViewById(R.id.mumu_sdk_coin_choices);
        assertEquals(4, choices.getAdapter().getCount());
        choices.getAdapter().getView(1, null, choices).performClick();
        idle();

        assertEquals("[" + UserDataManager.getInstance().getCurrentUserId() + ": 120 coins for 12.0]",
                server.getRechargeOrders().toString());
        Intent pay = shadowOf(wallet).getNextStartedActivity();
        assertEquals(2, pay.getIntExtra("launch_type", -1));
        assertEquals("120 coins", pay.getStringExtra("product_name"));
    }

    @Test
    public void couponsListTheUsersAndAnExchangeCodeAddsOneOnce() throws Exception {
        server.addCoupon("13800000000", "c1", "5 off", 500, 0);
        server.addExchangeCode("GIFT-1", "10 off", 1000);
        LaunchActivity wallet = userCenter("coupon");
        ViewGroup list = wallet.findViewById(R.id.mumu_uc_coupon_list);
        assertEquals(1, list.getChildCount());
        TextView code = wallet.findViewById(R.id.mumu_uc_coupon_exchange_code);
        View exchange = wallet.findViewById(R.id.mumu_uc_coupon_exchange_btn);
        for (int i = 0; i < 2; i++) {
            code.setText("GIFT-1");
            exchange.performClick();
            idle();
        }
        assertEquals(2, list.getChildCount());
    }

    /** The SMS code the stand-in last sent to mobile. */
    private static String smsTo(String mobile) {
        String all = H5UserCenterTest.SMS.toString();
        return all.substring(all.lastIndexOf("to " + mobile + ": your code is ")).replaceAll("(?s)\\D*\\d{11}\\D*(\\d+).*", "$1");
    }

    @Test
    public void changeMobileProvesTheOldNumberThenMovesTheAccountToTheNewOne() throws Exception {
        LaunchActivity change = userCenter("change_mobile");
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
    public void addingAnAccountFromSwitchAccountSignsOutAndOpensTheLoginScreen() throws Exception {
        LaunchActivity.startWithType(game, 5);
        LaunchActivity menu = follow(game, LaunchActivity.class).get();
        AdapterView<?> items = menu.findViewById(R.id.mumu_sdk_uc_message_list);
        items.performItemClick(null, 0, items.getAdapter().getItemId(0));
        idle();
        menu.findViewById(R.id.mumu_sdk_add_account_btn).performClick();
        idle();
        assertTrue(!UserDataManager.getInstance().getLoginInfo().isLogin());
        Intent login = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, login.getIntExtra("launch_type", -1));
        assertTrue(!login.getBooleanExtra("default_account", true));
    }

    private static void tap(LaunchActivity host, int position) throws InterruptedException {
        AdapterView<?> items = host.findViewById(R.id.mumu_sdk_uc_message_list);
        items.performItemClick(null, position, items.getAdapter().getItemId(position));
        idle();
    }

    /** On a screen asking for an SMS code: sends it to mobile, types it in and goes on. */
    private static void enterSmsCode(LaunchActivity menu, String mobile) throws InterruptedException {
        View code = menu.findViewById(R.id.mumu_sdk_edittext_layout_2);
        code.findViewById(R.id.mumu_sdk_input_sms_btn).performClick();
        idle();
        ((TextView) code.findViewById(R.id.mumu_sdk_input_edittext)).setText(smsTo(mobile));
        menu.findViewById(R.id.mumu_sdk_input_button).performClick();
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
        tap(menu, 1);
        tap(menu, 2);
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
        tap(menu, 0);
        menu.findViewById(R.id.mumu_sdk_input_button).performClick();
        idle();
        enterSmsCode(menu, "13800000000");

        ((TextView) menu.findViewById(R.id.mumu_sdk_edittext_layout_1).findViewById(R.id.mumu_sdk_input_edittext))
                .setText("13600000000");
        enterSmsCode(menu, "13600000000");
        assertEquals("13600000000", server.getMobile(UserDataManager.getInstance().getCurrentUserId()));
        assertEquals("13600000000", UserDataManager.getInstance().getLoginInfo().getMobile());
    }

    /**
     * The WeChat row of an account with no WeChat: the player proves the bound mobile, then the
     * WeChat bind screen opens (the stand-in serves no bind QR code, so the scan is not played here).
     */
    @Test
    public void accountMenuWechatBindProvesTheMobileThenOpensTheBindScreen() throws Exception {
        LaunchActivity menu = accountMenu();
        tap(menu, 1);
        tap(menu, 1);
        enterSmsCode(menu, "13800000000");
        Fragment shown = menu.getSupportFragmentManager().findFragmentById(R.id.mumu_sdk_fragment_container);
        assertTrue(shown instanceof WechatLoginFragment);
        assertEquals(2, shown.getArguments().getInt("from")); // bind mode
    }
}
