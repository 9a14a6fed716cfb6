/*
 * Reply with coupons for choosing, using the same CouponsEnvelope.Item as the full coupon list,
 * plus reasons, each pairing a coupon id with a reason string.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

public class CouponsChoiceListEnvelope extends Envelope {
    @Expose
    @SerializedName("coupons")
    public ArrayList<CouponsEnvelope.Item> coupons;
    @Expose
    @SerializedName("reasons")
    public ArrayList<Reason> reasons;

    public ArrayList<CouponsEnvelope.Item> getCoupons() {
        return coupons;
    }

    public ArrayList<Reason> getReasons() {
        return reasons;
    }

    /**
     * A Reason links to an item only through the coupon id string; matching the two is left to the
     * caller.
     */
    public static class Reason {
        @Expose
        @SerializedName("coupon_id")
        public String couponId;
        @Expose
        @SerializedName("reason")
        public String reason;

        public String getCouponId() {
            return couponId;
        }

        public String getReason() {
            return reason;
        }
    }
}
