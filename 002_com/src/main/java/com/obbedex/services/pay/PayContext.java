/*
 * Collects one purchase request's parameters from an Intent's string extras and adds the stored
 * device id and device key. It keeps them together with the active login and a user-chosen coupon
 * for the length of a payment flow. The public constructor parses the Intent first and then hands
 * the result to the private one, which fills the device fields and reads the login from
 * DataManager. isValid then checks that the five required fields are non-empty, and pending is a
 * public flag that reset clears.
 */
package com.obbedex.services.pay;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obbedex.services.api.envelope.CouponsChoiceEnvelope;
import com.obbedex.services.core.SdkApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.DeviceInfo;
import com.obbedex.services.data.bean.LoginInfo;

public class PayContext {
    private PayInfo2 payInfo;
    public boolean pending;
    private LoginInfo loginInfo;
    private CouponsChoiceEnvelope.Order selectedCoupon = null;

    private PayContext(PayInfo2 payInfo) {
        this.payInfo = payInfo;
        // When no device info is stored, deviceId and deviceKey are both left null instead of
        // failing construction.
        DeviceInfo deviceInfo = DataManager.getInstance(SdkApiImpl.getApplication()).getDeviceInfo();
        payInfo.deviceId = deviceInfo != null ? deviceInfo.deviceId : null;
        payInfo.deviceKey = deviceInfo != null ? deviceInfo.deviceKey : null;
        // The login is read once here, so a login that changes later is not reflected in this
        // context.
        loginInfo = DataManager.getInstance(SdkApiImpl.getApplication()).getActiveLogin();
        pending = false;
    }

    public PayContext(Intent intent) {
        // parseIntent returns the same PayInfo2 it filled, which lets the parse be chained
        // straight into the private constructor.
        this(new PayInfo2().parseIntent(intent));
    }

    public PayInfo2 getPayInfo() {
        return payInfo;
    }

    public boolean isValid() {
        return payInfo != null && payInfo.isComplete();
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    @Nullable
    public CouponsChoiceEnvelope.Order getSelectedCoupon() {
        return selectedCoupon;
    }

    public void setSelectedCoupon(CouponsChoiceEnvelope.Order selectedCoupon) {
        this.selectedCoupon = selectedCoupon;
    }

    public void reset() {
        pending = false;
    }

    /**
     * Plain holder of string fields: parseIntent fills all but the device fields, which the
     * enclosing constructor sets.
     */
    public static class PayInfo2 {
        public String orderId;
        public String productId;
        public String productName;
        public String price;
        public String callbackUrl;
        public String customData;
        public String serverId;
        public String roleId;
        public String deviceId;
        public String deviceKey;

        PayInfo2 parseIntent(Intent intent) {
            // getStringExtra yields null for any missing extra, and isComplete treats that the
            // same as an empty string.
            orderId = intent.getStringExtra("app_order_id");
            productId = intent.getStringExtra("product_id");
            productName = intent.getStringExtra("product_name");
            price = intent.getStringExtra("price");
            callbackUrl = intent.getStringExtra("callback_url");
            customData = intent.getStringExtra("custom_data");
            /*额外参数*/
            serverId = intent.getStringExtra("server_id");
            roleId = intent.getStringExtra("role_id");
            return this;
        }

        boolean isComplete() {
            // Only these five fields are required, so serverId, roleId, customData and the device
            // fields may be absent; for example, price "" alone makes the request incomplete.
            return !anyEmpty(orderId, productId, productName, price, callbackUrl);
        }

        /**
         * TextUtils.isEmpty is true for null or zero length, and a null varargs array also counts
         * as empty.
         */
        private boolean anyEmpty(String... strings) {
            if (strings != null) {
                for (String str : strings) {
                    if (TextUtils.isEmpty(str)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
    }
}
