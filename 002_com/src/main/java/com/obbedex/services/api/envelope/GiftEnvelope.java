package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

public class GiftEnvelope extends Envelope {
    @Expose
    @SerializedName("gifts")
    public ArrayList<Item> gifts;

    public ArrayList<Item> getGiftList() {
        return gifts;
    }

    public static class Item {
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("content")
        public String content;
        @Expose
        @SerializedName("instructions")
        public String instructions;
        @Expose
        @SerializedName("sn")
        public String sn;
        /** Seconds since the epoch. */
        @Expose
        @SerializedName("begin_use_time")
        public long beginUseTime;
        @Expose
        @SerializedName("expired_time")
        public long expiredTime;
        @Expose
        @SerializedName("expired")
        public boolean expired;

        /** Layout state of the row: 0 not measured yet, then set by the list. */
        private byte more;

        public byte getMore() {
            return more;
        }

        public void setMore(byte more) {
            this.more = more;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public String getInstructions() {
            return instructions;
        }

        public String getSn() {
            return sn;
        }

        public long getBeginUseTime() {
            return beginUseTime;
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        public boolean isExpired() {
            return expired;
        }
    }
}
