package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

/** A pay result, written to a web page as JSON. */
public class PayResultEnvelope extends Envelope {
    @Expose
    @SerializedName("order_id")
    public String orderId;
    @Expose
    @SerializedName("pay_result")
    public int payResult;
}
