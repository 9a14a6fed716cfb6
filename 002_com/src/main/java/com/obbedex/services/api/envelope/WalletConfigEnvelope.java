package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class WalletConfigEnvelope extends Envelope {
    @Expose
    @SerializedName("data")
    public Data data;

    public static class Data {
        @Expose
        @SerializedName("coin")
        public Tab coin;
        @Expose
        @SerializedName("coupon")
        public Tab coupon;
    }

    public static class Tab {
        @Expose
        @SerializedName("enabled")
        public boolean enabled;
        @Expose
        @SerializedName("un_read_count")
        public int unReadCount;
        @Expose
        @SerializedName("is_selected")
        public boolean isSelected;
    }
}
