package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayMethodEnvelope extends Envelope {
    @Expose
    @SerializedName("items")
    public ArrayList<PayMethod> items;
    @Expose
    @SerializedName("coin_balance")
    public int coinBalance;
    @Expose
    @SerializedName("default_choice")
    public String defaultChoice;
    @Expose
    @SerializedName("has_recharge_activity")
    public boolean hasRechargeActivity;

    public static class PayMethod {
        @Expose
        @SerializedName("key")
        public String key;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("label")
        public String label;
        @Expose
        @SerializedName("enabled")
        public boolean enabled;

        /** The method keys the pay screens can handle. */
        public static final List<String> SUPPORTED_PAY_METHOD = Arrays.asList("payment_alipay_app",
                "payment_alipay_qrcode", "payment_weixin_qrcode", "payment_weixin_h5", "payment_sdk_coin");
    }
}
