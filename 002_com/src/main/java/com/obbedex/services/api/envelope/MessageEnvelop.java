package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

public class MessageEnvelop extends Envelope {
    @Expose
    @SerializedName("items")
    public ArrayList<Item> items;
    @Expose
    @SerializedName("flush")
    public int flush;

    public ArrayList<Item> getItems() {
        return items;
    }

    public int getFlush() {
        return flush;
    }

    public static class Item {
        @Expose
        @SerializedName("id")
        public int id;
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("msg_type")
        public int msgType;
        @Expose
        @SerializedName("created_time")
        public long createdTime;
        @Expose
        @SerializedName("redot")
        public int redot;
    }
}
