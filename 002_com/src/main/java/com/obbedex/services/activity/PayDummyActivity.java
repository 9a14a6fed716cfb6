/*
 * Runs one payment through the matrix SDKApi in an otherwise empty full-screen activity and
 * returns its outcome to the starting fragment. start sends an Option as a Serializable extra.
 * onCreate reads it on a fresh launch and posts run 500 ms later, and run logs the stored user
 * into the SDK, builds an SDKPayConfig and calls pay. The pay callback waits another 500 ms, then
 * sets RESULT_OK with the SDK's code, message and channel under extra names the Option gives, and
 * finishes. The static current field lets that result reach an instance recreated in place of the
 * one that started the payment.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.obbedex.services.R;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayDummyActivity extends Activity implements Runnable {
    private Handler handler;
    private Option option;
    /**
     * The most recently created instance. onDestroy clears it only when it still points to that
     * instance, so an older instance's teardown cannot clear a newer one.
     */
    private static PayDummyActivity current;

    public static void start(Fragment from, int requestCode, @NonNull Option option) {
        Intent intent = new Intent(from.getActivity(), PayDummyActivity.class);
        intent.putExtra("pay_param", option);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mumu_sdk_activity_pay_dummy);
        current = this;

        // A recreation whose saved state has state_store true skips this block. It keeps a null
        // option and never posts run, so it never starts a second payment and only waits for the
        // result.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("state_store", false)) {
            Intent intent = getIntent();
            if (intent == null) {
                finish();
                return;
            }
            Serializable serializable = intent.getSerializableExtra("pay_param");
            if (serializable instanceof Option) {
                option = (Option) serializable;
                handler = new Handler();
                // Posted rather than called inline, so the payment starts 500 ms after onCreate. A
                // missing or non-Option extra finishes without a result, so the caller gets
                // RESULT_CANCELED.
                handler.postDelayed(this, 500);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks the bundle so onCreate can tell a recreation from a first launch.
        outState.putBoolean("state_store", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume of this activity is forwarded to the SDK.
        SDKApi.getInst().onResume();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removes only the pending start of run. A result Runnable already posted by the pay
            // callback stays queued.
            handler.removeCallbacks(this);
        }
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    @Override
    public void run() {
        // option is null in a recreated instance, so run does nothing there.
        if (option != null) {
            LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
            // With no stored login, run stops with a RuntimeException and no payment starts.
            if (loginInfo == null)
                throw new RuntimeException("loginInfo should not be null in this step");
            // The SDK login uses the stored game uid and matrix token before pay is called.
            SDKApi.getInst().login(this, loginInfo.getGameUid(), loginInfo.matrixToken);

            // The price is parsed with Double.valueOf in the pay call, so "6.00" becomes 6.0 and a
            // non-numeric price throws NumberFormatException. The currency is always CNY.
            SDKPayConfig config = new SDKPayConfig();
            // Each order is for one product. customData goes in as the reserved field and
            // callbackUrl as the notify URL.
            config.setProductCount(1);
            config.setServerId(option.serverId);
            config.setRoleId(option.roleId);
            config.setReserved(option.customData);
            config.setNotifyUrl(option.callbackUrl);
            config.setProductType(productTypeOf(option.payType));
            // Coupons are attached only when payType is not 2 and couponId is non-empty, as a
            // one-entry array holding the id and rebate.
            if (option.payType != 2 && !TextUtils.isEmpty(option.couponId)) {
                JSONArray couponArray = new JSONArray();
                try {
                    JSONObject object = new JSONObject();
                    object.put("user_coupon_id", option.couponId);
                    object.put("coupon_rebate", option.couponRebate);
                    couponArray.put(object);
                } catch (Exception ignored) {
                }
                config.setCoupons(couponArray);
            }

            // launch pay process
            SDKApi.getInst().pay(this, option.SDKChannel,
                    option.orderId,
                    Double.valueOf(option.price),
                    "CNY",
                    option.productId,
                    option.productName,
                    config,
                    new SDKPayCallBack() {
                        @Override
                        public void payCallBack(final int resultCode, final String resultMsg, final String otherMsg) {
                            final Intent result = new Intent();
                            // The result code is always RESULT_OK. The SDK's own code and message,
                            // plus the channel, go in extras named by the caller's Option.
                            result.putExtra(option.resultCodeKey, resultCode);
                            result.putExtra(option.resultMsgKey, resultMsg);
                            result.putExtra(option.resultChannelKey, option.SDKChannel);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A different current with a null option is a recreated
                                    // instance, so it gets the result; otherwise this instance
                                    // does. Example: A starts the payment and is recreated as B
                                    // from saved state. B sets current to itself with no option,
                                    // so the callback sets the result on B and finishes B.
                                    PayDummyActivity target = current != null && current.option == null ? current : PayDummyActivity.this;
                                    target.setResult(RESULT_OK, result);
                                    target.finish();
                                }
                            }, 500);
                        }
                    });
        }
    }

    private String productTypeOf(int payType) {
        // payType 2 maps to point. Every other value gives an empty string.
        String type = "";
        if (payType == 2) {
            type = "point";
        }
        return type;
    }

    /**
     * Serializable payment parameters carried from start to run, including the extra names under
     * which the result is returned.
     */
    public final static class Option implements Serializable {
        public SDKChannelEnum SDKChannel;
        public String orderId;
        public String price;
        public String productId;
        public String productName;
        public String callbackUrl;
        public String customData;
        public String serverId;
        public String roleId;
        public int payType;
        public String couponId;
        public int couponRebate;
        /**
         * Names of the result extras that the pay callback sets, chosen by the caller.
         */
        public String resultCodeKey;
        public String resultMsgKey;
        public String resultChannelKey;
    }
}
