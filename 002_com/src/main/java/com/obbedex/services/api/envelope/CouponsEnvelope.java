/*
 * The user's coupon list. Item is also used by CouponsChoiceListEnvelope and
 * CouponsExchangeEnvelope, so changing its fields changes what all three replies read.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponsEnvelope extends Envelope {
    @Expose
    @SerializedName("coupons")
    public ArrayList<Item> coupons;

    public ArrayList<Item> getCoupons() {
        return coupons;
    }

    /**
     * Serializable in its own right, so a single item can be written apart from its envelope.
     */
    public static class Item implements Serializable {
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("type_desc")
        public String typeDesc;
        /**
         * value is an int read as given.
         */
        @Expose
        @SerializedName("value")
        public int value;
        @Expose
        @SerializedName("usable_game")
        public String usableGame;
        @Expose
        @SerializedName("usable_channel")
        public String usableChannel;
        /**
         * Both times are longs kept as read; nothing here converts them or checks that the begin
         * time is before the expiry.
         */
        @Expose
        @SerializedName("begin_use_time")
        public long beginUseTime;
        @Expose
        @SerializedName("expired_time")
        public long expiredTime;
        @Expose
        @SerializedName("mobile_only")
        public boolean mobileOnly;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTypeDesc() {
            return typeDesc;
        }

        public int getValue() {
            return value;
        }

        public String getUsableGame() {
            return usableGame;
        }

        public String getUsableChannel() {
            return usableChannel;
        }

        public long getBeginUseTime() {
            return beginUseTime;
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        /**
         * The boolean getter uses the is prefix, unlike the other getters here.
         */
        public boolean isMobileOnly() {
            return mobileOnly;
        }
    }
}
