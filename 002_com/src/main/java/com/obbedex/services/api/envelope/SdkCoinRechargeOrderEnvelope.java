package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class SdkCoinRechargeOrderEnvelope extends Envelope {
    @Expose
    @SerializedName("data")
    public Data data;

    public static class Data {
        @Expose
        @SerializedName("order_id")
        public String orderId;
        @Expose
        @SerializedName("product_id")
        public String productId;
        @Expose
        @SerializedName("product_name")
        public String productName;
        @Expose
        @SerializedName("product_price")
        public double productPrice;
        @Expose
        @SerializedName("notify_url")
        public String notify_url;
    }
}
