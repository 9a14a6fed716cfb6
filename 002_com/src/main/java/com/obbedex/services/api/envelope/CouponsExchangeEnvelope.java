/*
 * Reply carrying one CouponsEnvelope.Item under the key info, the same item type the coupon lists
 * use.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class CouponsExchangeEnvelope extends Envelope {
    @Expose
    @SerializedName("info")
    public CouponsEnvelope.Item info;

    public CouponsEnvelope.Item getInfo() {
        return info;
    }
}
