package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

public class SdkCoinHistoryOrdersEnvelope extends Envelope {
    @Expose
    @SerializedName("items")
    public ArrayList<Item> items;

    public static class Item {
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("coins")
        public int coins;
        /** Seconds since the epoch. */
        @Expose
        @SerializedName("create_time")
        public long createTime;
    }
}
