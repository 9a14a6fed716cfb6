/*
 * Adds one ticket string, read from the key ticket, to the common reply.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class CaptchaEnvelope extends Envelope {
    @Expose
    @SerializedName("ticket")
    public String ticket;
}
