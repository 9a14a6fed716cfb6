/*
 * Drives the SDK's pay flow end to end under Robolectric, against a stub backend and a pay-channel
 * order server, with a plain game activity calling MuMuApi. setUp signs a player in, so each test
 * starts from a signed-in player. Each test then asks to pay through startPay, taps a method with
 * payWith, and steps through the screens that follow by hand. It then checks what the game's
 * callback put in events, what the order server holds and the coins the stub keeps. The helpers
 * share the fields pay, orders, server and events, so startPay must run before top, payWith,
 * returnToGame or stopPay. The game codes these tests expect are 0 when paid, 1 when cancelled and
 * 2 when the payment is underway.
 */
package com.obbedex.services.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obbedex.services.SdkState.follow;
import static com.obbedex.services.SdkState.idle;
import static com.obbedex.services.SdkState.signInByMobile;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.ntunisdk.matrixsdk.api.SDKApi;
import com.netease.ntunisdk.matrixsdk.api.SDKInitConfig;
import com.obbedex.services.R;
import com.obbedex.services.SdkState;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.usercenter.coupon.CouponSelectFragment;
import com.obbedex.services.usercenter.paypsw.coin.CoinPayConfirmFragment;
import com.obbedex.services.usercenter.paypsw.coin.PayPswSetGuideFragment;
import com.obbedex.stub.paychannel.PayChannelOrderServer;
import com.obbedex.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Pay jobs as a game starts them: MuMuApi.pay with a signed-in player → the pay screen
 * (GoodsInfoPayFragment) → the chosen method → the code the game gets.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * The number the stub server keys the wallet and coupons by; setWallet and the coupon test
     * rely on it being the account that signIn signs in with.
     */
    private static final String MOBILE = "13800000000";
    /**
     * Receives what the stub server prints; signIn reads the SMS code from it, so it lives for the
     * whole test.
     */
    private final ByteArrayOutputStream sms = new ByteArrayOutputStream();
    /**
     * Log of callback results as "login N" and "pay N"; signIn clears it, so each test's
     * assertions see only its own calls.
     */
    private final List<String> events = new ArrayList<>();
    private StubServer server;
    /**
     * Records each order the SDK places and lets a test change an order's status, as the QR tests
     * do to mark one paid.
     */
    private PayChannelOrderServer orders;
    private Activity game;
    /**
     * The LaunchActivity that startPay opens; top, payWith, returnToGame and stopPay all read it.
     */
    private LaunchActivity pay;

    @Before
    public void setUp() throws Exception {
        // Autoflush on the PrintStream makes each printed SMS code readable at once.
        server = SdkState.start(new PrintStream(sms, true));
        orders = new PayChannelOrderServer("example_app", "example_key", 600).start();
        // Set before init so the SDK sends its pay-channel orders to this server; tearDown clears
        // it so the next test does not inherit a closed host.
        System.setProperty(SDKInitConfig.HOST_PROPERTY, orders.host());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Only a failure is logged; signIn then asserts the log is exactly "[login 0]", so a
        // failed init fails setUp.
        MuMuApi.getInstance().init(game, new MuMuInitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
                events.add("init failed");
            }
        });
        // Lets init's posted work finish before login is called.
        idle();
        signIn();
    }

    @After
    public void tearDown() throws Exception {
        // Shuts down in the opposite order of setUp: the SDK first, then the host property, then
        // both servers.
        SDKApi.getInst().exit();
        System.clearProperty(SDKInitConfig.HOST_PROPERTY);
        orders.close();
        SdkState.stop(server);
    }

    /** Runs the UI (timers included) until done, for at most 10 s. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each round moves the main looper's clock on 100 ms, running due timers, then sleeps 50
        // ms of real time so work on other threads can progress. The loop stops as soon as the
        // condition holds; after 200 rounds the assert below fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private void signIn() throws InterruptedException {
        // login makes the game start LaunchActivity; follow then creates that screen as the system
        // would.
        MuMuApi.getInstance().login(game, info -> events.add("login " + info.getCode()));
        ActivityController<LaunchActivity> screen = follow(game, LaunchActivity.class);
        // Enters the mobile number and the SMS code printed to sms, then signs in.
        signInByMobile(screen.get(), sms);
        // Destroys the login screen so it does not stay alive into the pay flow.
        screen.pause().stop().destroy();
        // A single success callback with code 0 is the only entry expected; the log is then
        // cleared so each test starts empty.
        assertEquals("[login 0]", events.toString());
        events.clear();
    }

    /** Gives the player coins and the pay password 246810; signs in again, as the SDK reads them at sign-in. */
    private void setWallet(int coins) throws InterruptedException {
        // The pay password given here is the one the coin pay test enters to succeed.
        server.setWallet(MOBILE, coins, "246810");
        MuMuApi.getInstance().logout(game);
        signIn();
    }

    /** The game asks to pay 6.00 for a sword; the pay screen opens. */
    private void startPay() throws InterruptedException {
        // A price of 6.00 counts as 600 in the coin and coupon units the tests use: 1000 coins
        // less this buy leaves 400, and a 200 coupon brings it to 4.0 yuan. The callback logs each
        // result code as "pay N".
        MuMuApi.getInstance().pay(game, "order-1", "sword", "Sword", "6.00", "https://game.example/notify",
                "custom", "s1", "r1", code -> events.add("pay " + code));
        // The pay request makes the game start LaunchActivity; follow creates it and it is kept in
        // pay.
        pay = follow(game, LaunchActivity.class).get();
    }

    private Fragment top() {
        // The topmost fragment is the last one in the manager's list; with no fragment added,
        // get(-1) throws IndexOutOfBoundsException.
        List<Fragment> all = pay.getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }

    /** Taps the row of that pay method, then the pay button. */
    private void payWith(String methodName) throws InterruptedException {
        // Each child of this container is one method row holding its own name view.
        android.view.ViewGroup rows = pay.findViewById(R.id.mumu_sdk_pay_methods_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.mumu_sdk_pay_methods_name);
            // Clicks every row whose name text equals methodName exactly; if none matches, no row
            // is chosen but the pay button below is tapped anyway.
            if (methodName.equals(name.getText().toString())) rows.getChildAt(i).performClick();
        }
        pay.findViewById(R.id.mumu_sdk_input_button).performClick();
        // Runs what the taps posted, such as an alert dialog or the next screen.
        idle();
    }

    @Test
    public void alipayAppPayLeftUnpaidTellsTheGameItWasCancelled() throws Exception {
        startPay();
        // The pay screen opens on the goods-info fragment.
        assertTrue(top() instanceof GoodsInfoPayFragment);
        payWith("Alipay");
        // peek leaves the request in place so follow can open the same PayDummyActivity; the
        // intent is kept to hand the result back later.
        Intent request = shadowOf(pay).peekNextStartedActivityForResult().intent;
        PayDummyActivity dummy = follow(pay, PayDummyActivity.class).get();
        // PayDummyActivity finishes on its own once the app payment ends; waitFor advances its
        // timers until it does.
        waitFor(dummy::isFinishing);
        // The order went to the pay-channel order server; the app-pay stand-in leaves it unpaid.
        assertEquals(0, orders.findByAppOrderId("order-1").status);
        // The waiting screen returns code 3 in pay_result_code; the pay screen turns it into 1,
        // the cancel code, for the game.
        Intent result = shadowOf(dummy).getResultIntent();
        assertEquals(3, result.getIntExtra("pay_result_code", -1));
        // Robolectric does not route results between activities, so the result the dummy set is
        // delivered to the pay screen by hand.
        shadowOf(pay).receiveResult(request, shadowOf(dummy).getResultCode(), result);
        idle();
        // The pay screen closes and the game gets exactly one callback.
        assertTrue(pay.isFinishing());
        assertEquals("[pay 1]", events.toString());
    }

    @Test
    public void alipayAppPayOutlivesTheWaitingScreenBeingRecreated() throws Exception {
        startPay();
        payWith("Alipay");
        Intent request = shadowOf(pay).peekNextStartedActivityForResult().intent;
        ActivityController<PayDummyActivity> dummy = follow(pay, PayDummyActivity.class);
        // Advances 600 ms so the waiting screen has gone past opening the pay app before it is
        // rebuilt.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // the pay app opens
        // recreate destroys this instance and builds a new one; dummy.get() below returns the new
        // one, so the outcome must survive the rebuild.
        dummy.recreate(); // e.g. the device turned meanwhile
        waitFor(dummy.get()::isFinishing);
        // Hands back the result of the recreated instance; the game still gets one cancel code.
        shadowOf(pay).receiveResult(request, shadowOf(dummy.get()).getResultCode(), shadowOf(dummy.get()).getResultIntent());
        idle();
        assertEquals("[pay 1]", events.toString());
    }

    /** Taps "back to the game" on the result screen the pay flow ended on. */
    private void returnToGame() throws InterruptedException {
        // The result fragment appears only after the flow ends, so the test waits until it is on
        // top and has a view.
        waitFor(() -> top() instanceof PayResultFragment && top().getView() != null);
        // The tests that use this helper assert the game's callback only after this tap.
        top().getView().findViewById(R.id.mumu_sdk_pay_return_game).performClick();
        idle();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void weixinQrPayShowsTheCodePollsTheOrderAndTellsTheGameItWasPaid() throws Exception {
        startPay();
        payWith("WeChat QR");
        // The QR fragment shows its loaded layout only once the code is ready; the drawable assert
        // below checks an image was actually set.
        waitFor(() -> top() instanceof QrPayFragment && top().getView() != null
                && top().getView().findViewById(R.id.mumu_sdk_pay_qrcode_loaded_layout).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) top().getView().findViewById(R.id.mumu_sdk_pay_qrcode)).getDrawable());
        // The order reached the order server under the game's order id.
        PayChannelOrderServer.Order order = orders.findByAppOrderId("order-1");
        assertEquals("", order.request.getString("product_type"));
        // While the code is shown the game has been told nothing.
        assertTrue(events.isEmpty());

        // The player pays with the phone; the next poll sees it.
        orders.setStatus(order.matrixOrderId, 4);
        returnToGame();
        // A paid order reaches the game as 0.
        assertEquals("[pay 0]", events.toString());
    }

    @Test
    public void closingTheQrPayTellsTheGameThePayIsUnderway() throws Exception {
        startPay();
        payWith("WeChat QR");
        waitFor(() -> top() instanceof QrPayFragment && top().getView() != null);
        // Closing the QR screen before any poll sees a payment ends the pay screen.
        top().getView().findViewById(R.id.mumu_sdk_close_btn).performClick();
        idle();
        assertTrue(pay.isFinishing());
        // The game gets 2, as the payment may still complete after the screen is gone.
        assertEquals("[pay 2]", events.toString());
    }

    @Test
    public void coinPayAsksThePayPasswordAndPaysFromTheBalance() throws Exception {
        // 1000 coins cover the 600 this buy costs.
        setWallet(1000);
        startPay();
        payWith("Coins");
        // Choosing coins with a pay password set opens the password confirm fragment.
        waitFor(() -> top() instanceof CoinPayConfirmFragment && top().getView() != null);
        View confirm = top().getView();
        ((TextView) confirm.findViewById(R.id.mumu_sdk_input_edittext)).setText("111111");
        confirm.findViewById(R.id.mumu_sdk_input_button).performClick();
        // The warn view appears and the balance stays at 1000, so nothing was charged.
        waitFor(() -> confirm.findViewById(R.id.mumu_sdk_warn_view).getVisibility() == View.VISIBLE);
        assertEquals(1000, server.getCoins(MOBILE));

        ((TextView) confirm.findViewById(R.id.mumu_sdk_input_edittext)).setText("246810");
        confirm.findViewById(R.id.mumu_sdk_input_button).performClick();
        returnToGame();
        // 1000 − 600 = 400: the 6.00 price taken as 600 coins.
        assertEquals(400, server.getCoins(MOBILE));
        assertEquals("[pay 0]", events.toString());
    }

    @Test
    public void coinPayWithoutAPayPasswordOpensTheGuideToSetOne() throws Exception {
        startPay(); // the user info fetched at sign-in says no pay password is set
        payWith("Coins");
        // The guide opens instead of the password screen, and no result reaches the game while it
        // is shown.
        waitFor(() -> top() instanceof PayPswSetGuideFragment);
        assertTrue(events.isEmpty());
    }

    @Test
    public void payAboveTheAntiAddictionLimitShowsTheLimitAndStartsNoPayment() throws Exception {
        // The limit of 500 is below the 600 this buy costs, so the payment is refused and the
        // alert shows the server's message as given.
        server.setPayLimit(500, "monthly limit reached");
        startPay();
        payWith("Alipay");
        assertEquals("monthly limit reached", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.mumu_sdk_alert_text)).getText().toString());
        // No activity was started, and the pay screen stays on goods info.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertTrue(top() instanceof GoodsInfoPayFragment);
        assertTrue(events.isEmpty());
    }

    @Test
    public void chosenCouponLowersThePriceAndGoesWithTheOrder() throws Exception {
        // Each coupon takes an id, a label, its rebate and the least price it needs, all in the
        // units where 6.00 is 600. c1 takes 200 off and needs 500, which 600 meets; c2 needs 1000,
        // more than 600.
        server.addCoupon(MOBILE, "c1", "2 yuan off", 200, 500);
        server.addCoupon(MOBILE, "c2", "5 yuan off", 500, 1000);
        startPay();
        TextView notice = pay.findViewById(R.id.mumu_sdk_pay_coupon_notify);
        // With coupons on hand and none chosen, the notice asks the player to choose one and opens
        // the list when tapped.
        assertEquals(pay.getString(R.string.mumu_user_center_coupon_please_select), notice.getText().toString());
        notice.performClick();
        // The list is filled after a fetch, so the test waits for more than one row.
        waitFor(() -> top() instanceof CouponSelectFragment && top().getView() != null
                && ((ListView) top().getView().findViewById(R.id.mumu_uc_coupon_select_list)).getCount() > 1);
        ListView list = top().getView().findViewById(R.id.mumu_uc_coupon_select_list);
        assertEquals(2, list.getAdapter().getCount());  // "no coupon" and c1; c2 needs 10 yuan: on the other tab
        // Position 1 is c1, the row after "no coupon".
        list.performItemClick(list.getChildAt(1), 1, 0);
        top().getView().findViewById(R.id.mumu_sdk_coupon_set_btn).performClick();
        idle();

        assertTrue(top() instanceof GoodsInfoPayFragment);
        // 6.00 less c1's 200 is shown as "4.0 yuan".
        assertEquals("4.0 yuan", ((TextView) pay.findViewById(R.id.mumu_sdk_pay_real_pay)).getText().toString());

        // Opened again, the kept coupon stays through a tap on the unusable tab's coupon.
        notice.performClick();
        waitFor(() -> top() instanceof CouponSelectFragment && top().getView() != null
                && ((ListView) top().getView().findViewById(R.id.mumu_uc_coupon_select_list)).getCount() > 1);
        // Switches to the tab of coupons this price cannot use, then taps its row at position 1.
        top().getView().findViewById(R.id.mumu_sdk_coupon_can_dis_used).performClick();
        ((ListView) top().getView().findViewById(R.id.mumu_uc_coupon_select_list)).performItemClick(null, 1, 0);
        // Confirming with only an unusable coupon tapped keeps c1, so the price stays at 4.0.
        top().getView().findViewById(R.id.mumu_sdk_coupon_set_btn).performClick();
        idle();
        assertEquals("4.0 yuan", ((TextView) pay.findViewById(R.id.mumu_sdk_pay_real_pay)).getText().toString());
        payWith("Alipay");
        // Opens the waiting screen the pay tap started, then waits until the order shows up on the
        // order server.
        follow(pay, PayDummyActivity.class);
        waitFor(() -> orders.findByAppOrderId("order-1") != null);
        // The order request carries the chosen coupon's id and its 200 rebate.
        JSONObject coupon = orders.findByAppOrderId("order-1").request.getJSONArray("coupons").getJSONObject(0);
        assertEquals("c1", coupon.getString("user_coupon_id"));
        assertEquals(200, coupon.getInt("coupon_rebate"));
    }

    @Test
    public void payAfterLogoutEndsAtOnceAndTellsTheGameItWasCancelled() throws Exception {
        // After logout the player is no longer signed in when pay is called.
        MuMuApi.getInstance().logout(game);
        MuMuApi.getInstance().pay(game, "order-1", "sword", "Sword", "6.00", "https://game.example/notify",
                "custom", "s1", "r1", code -> events.add("pay " + code));
        // The screen ends in onCreate, so it is never shown.
        Robolectric.buildActivity(LaunchActivity.class, shadowOf(game).getNextStartedActivity()).create();
        // Ending the screen sends the game 1, the cancel code.
        idle();
        assertEquals("[pay 1]", events.toString());
    }

    /** Taps the stop-pay dialog's "stop" button (the back key's dialog). */
    private void stopPay() throws InterruptedException {
        // Back on the pay screen opens a confirm dialog rather than leaving.
        pay.onBackPressed();
        // The dialog's cancel button is the one that stops the payment; the screen must then
        // finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.mumu_sdk_alert_cancel).performClick();
        idle();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void backKeyOnThePayScreenStopsThePayAndTellsTheGameItWasCancelled() throws Exception {
        startPay();
        pay.onBackPressed();
        // The confirm button keeps the payment going: the screen stays open and the game hears
        // nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.mumu_sdk_alert_confirm).performClick();
        idle();
        assertTrue(!pay.isFinishing() && events.isEmpty());
        stopPay();
        assertEquals("[pay 1]", events.toString());
    }

    @Test
    public void coinPayWithTooFewCoinsOffersTheWalletAndCancels() throws Exception {
        // 100 coins are short of the 600 this buy needs.
        setWallet(100);
        startPay();
        payWith("Coins");
        // Choosing coins without enough does not move past goods info; the total price line shows
        // the not-enough text and works as a charge link.
        assertTrue(top() instanceof GoodsInfoPayFragment);
        TextView charge = pay.findViewById(R.id.mumu_sdk_total_price);
        assertEquals(pay.getString(R.string.mumu_sdk_sdk_coin_no_enough), charge.getText().toString());
        // Tapping it opens the wallet page in H5LaunchActivity at the stored wallet URL and ends
        // the payment.
        charge.performClick();
        idle();
        Intent wallet = shadowOf(pay).getNextStartedActivity();
        assertEquals(com.obbedex.services.activity.H5LaunchActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals(com.obbedex.services.data.prefs.SdkPreferences.getWalletUrl(), wallet.getStringExtra("url"));
        assertTrue(pay.isFinishing());
        // The game is told 1, cancelled.
        assertEquals("[pay 1]", events.toString());
    }

    @Test
    public void webPageCoinPayWithTooFewCoinsAnswersThePageWithChargeCoins() throws Exception {
        // An empty wallet, so coins cannot cover the price.
        setWallet(0);
        // custom_data "from_web" is also what H5UserCenterTest's page pay passes to this screen.
        MuMuApi.getInstance().pay(game, "order-1", "sword", "Sword", "6.00", "https://game.example/notify",
                "from_web", "s1", "r1", code -> events.add("pay " + code));
        pay = follow(game, LaunchActivity.class).get();
        payWith("Coins");
        // For a web page's pay, the charge text answers the caller through the activity result
        // instead of opening the wallet.
        pay.findViewById(R.id.mumu_sdk_total_price).performClick();
        idle();
        assertTrue(pay.isFinishing());
        // PayResult 4 and the order id go back in the result intent, and the game's callback is
        // not called.
        assertEquals(4, shadowOf(pay).getResultIntent().getIntExtra("PayResult", -1));
        assertEquals("order-1", shadowOf(pay).getResultIntent().getStringExtra("app_order_id"));
        assertTrue(events.isEmpty());
    }
    @Test
    public void alipayQrPayShowsTheServedCodeAndTellsTheGameItWasPaid() throws Exception {
        startPay();
        // The QR flow for the other method: the served code must be drawn, and a paid status set
        // on the order server ends in 0 for the game.
        payWith("Alipay QR");
        waitFor(() -> top() instanceof QrPayFragment && top().getView() != null
                && top().getView().findViewById(R.id.mumu_sdk_pay_qrcode_loaded_layout).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) top().getView().findViewById(R.id.mumu_sdk_pay_qrcode)).getDrawable());
        // Marks the order paid, as in the other QR test.
        orders.setStatus(orders.findByAppOrderId("order-1").matrixOrderId, 4);
        returnToGame();
        assertEquals("[pay 0]", events.toString());
    }
}
