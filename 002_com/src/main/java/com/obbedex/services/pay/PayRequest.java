/*
 * Builds a payment request from the launching Intent's extras, then adds this device's id and key
 * and the current login from UserDataManager. Later pay steps attach a chosen coupon order and
 * extra data to it, and use a flag that gates polling for the payment result. PayIntentData holds
 * the raw parameters, and isValid is the check QrPayFragment.startPay makes before paying.
 */
package com.obbedex.services.pay;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obbedex.services.api.envelope.CouponsChoiceEnvelope;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.DeviceInfo;
import com.obbedex.services.data.bean.LoginInfo;

public class PayRequest {

    private PayIntentData payInfo;
    private LoginInfo loginInfo;

    /**
     * Null until a coupon order is attached through setOrder. Readers must handle null;
     * QrPayFragment adds coupon data only when an order is set and has a coupon id.
     */
    private CouponsChoiceEnvelope.Order order = null;
    private String extraData = "";  //额外的数据

    //控制是否继续轮询支付结果
    boolean canQuery;


    public PayRequest(Intent intent) {
        this(new PayIntentData().parse(intent));
    }

    private PayRequest(PayIntentData payIntentData) {
        this.payInfo = payIntentData;
        // If device data is absent, both device fields are left null and construction still
        // succeeds.
        DeviceInfo deviceInfo = UserDataManager.getInstance().getDeviceInfo();
        this.payInfo.deviceId = deviceInfo != null ? deviceInfo.deviceId : null;
        this.payInfo.deviceKey = deviceInfo != null ? deviceInfo.deviceKey : null;
        this.loginInfo = UserDataManager.getInstance().getLoginInfo();
        // Polling stays off until a pay call turns it on. QrPayFragment sets it true just before
        // calling the SDK and clears it through disableQuery.
        this.canQuery = false;
    }

    public PayIntentData getPayInfo() {
        return payInfo;
    }

    /**
     * True only when all five required fields are non-empty: order id, product id, name, price and
     * callback URL. Server, role, custom data and coin counts are not checked.
     */
    public boolean isValid() {
        return payInfo != null && payInfo.isComplete();
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    @Nullable
    CouponsChoiceEnvelope.Order getOrder (){
        return order;
    }

    void setOrder(CouponsChoiceEnvelope.Order order) {
        this.order = order;
    }

    void disableQuery() {
        this.canQuery = false;
    }

    public static class PayIntentData {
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

        public int payCoin;
        public int freeCoin;

        /** The game server's signature over the request, checked against the app key; optional. */
        public String verifyData;
        public String verifySign;

        /**
         * Overwrites each field from the Intent extras and returns this so the constructor can
         * chain it. Missing string extras become null and missing coin extras become 0; device
         * fields are filled by the constructor, not here.
         */
        PayIntentData parse(Intent data) {
            orderId = data.getStringExtra("app_order_id");
            productId = data.getStringExtra("product_id");
            productName = data.getStringExtra("product_name");
            price = data.getStringExtra("price");
            callbackUrl = data.getStringExtra("callback_url");
            customData = data.getStringExtra("custom_data");
            serverId = data.getStringExtra("server_id");
            roleId = data.getStringExtra("role_id");

            //可不传，默认为0
            payCoin = data.getIntExtra("pay_coin", 0);
            freeCoin = data.getIntExtra("free_coin", 0);
            verifyData = data.getStringExtra("verify_data");
            verifySign = data.getStringExtra("verify_sign");
            return this;
        }

        boolean isComplete() {
            return !hasEmpty(orderId, productId, productName, price, callbackUrl);
        }

        /**
         * Returns true on the first null or empty value. A null array also counts as empty, so
         * isComplete then reports false.
         */
        private boolean hasEmpty(String... values) {
            if (values != null) {
                for (String v : values) {
                    if (TextUtils.isEmpty(v)) return true;
                }
                return false;
            }
            return true;
        }

    }

}
