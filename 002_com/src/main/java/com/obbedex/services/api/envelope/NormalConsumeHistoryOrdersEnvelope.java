package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

public class NormalConsumeHistoryOrdersEnvelope extends Envelope {
    @Expose
    @SerializedName("items")
    public ArrayList<Item> items;

    public static class Item {
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("price")
        public String price;
        /** Seconds since the epoch. */
        @Expose
        @SerializedName("create_time")
        public long createTime;
    }
}
