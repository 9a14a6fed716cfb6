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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The native user center's wallet, coupons and mobile screens (LA 3 by launch_action), and the account menu's sub-flows. */
@RunWith(RobolectricTestRunner.class)
public class WalletAndAccountJobsTest {
    private StubServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = H5UserCenterTest.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        signIn(game);
    }

    @After
    public void tearDown() throws Exception {
        H5UserCenterTest.stop(server);
    }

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
}
