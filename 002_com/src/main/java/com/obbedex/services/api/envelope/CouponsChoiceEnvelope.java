/*
 * Reply with the coupon chosen for an order and the count of usable coupons. Order holds the
 * server's coupon id, par, deduction and amount to pay, with setters so the client can overwrite
 * them after the reply. It also holds a hasUsableCoupon flag that has no JSON annotations and is
 * set only through its setter.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.io.Serializable;

public class CouponsChoiceEnvelope extends Envelope {
    @Expose
    @SerializedName("order_info")
    public Order orderInfo;
    @Expose
    @SerializedName("usable_count")
    public int usableCount;

    public Order getOrderInfo() {
        return orderInfo;
    }

    public int getUsableCount() {
        return usableCount;
    }

    /**
     * Implements Serializable on its own, as Envelope does, so an Order can be written without its
     * envelope; the flag is written too because it is not transient.
     */
    public static class Order implements Serializable {
        @Expose
        @SerializedName("coupon_id")
        public String couponId;
        @Expose
        @SerializedName("coupon_par")
        public int couponPar;
        @Expose
        @SerializedName("deduct_price")
        public int deductPrice;
        /**
         * All three amounts are ints, and nothing here checks how they relate to one another.
         */
        @Expose
        @SerializedName("should_pay")
        public int shouldPay;

        /** Set by the pay screen: whether any coupon could be used for the order. */
        private boolean hasUsableCoupon;

        public String getCouponId() {
            return couponId;
        }

        /**
         * The setters overwrite the values read from the reply without any checks.
         */
        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public int getCouponPar() {
            return couponPar;
        }

        public void setCouponPar(int couponPar) {
            this.couponPar = couponPar;
        }

        public int getDeductPrice() {
            return deductPrice;
        }

        public void setDeductPrice(int deductPrice) {
            this.deductPrice = deductPrice;
        }

        public int getShouldPay() {
            return shouldPay;
        }

        public void setShouldPay(int shouldPay) {
            this.shouldPay = shouldPay;
        }

        /**
         * False until setHasUsableCoupon(true) is called, the default for a boolean field.
         */
        public boolean hasUsableCoupon() {
            return hasUsableCoupon;
        }

        public void setHasUsableCoupon(boolean hasUsableCoupon) {
            this.hasUsableCoupon = hasUsableCoupon;
        }
    }
}
