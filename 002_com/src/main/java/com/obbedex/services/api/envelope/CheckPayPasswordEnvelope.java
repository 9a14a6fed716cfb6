/*
 * Adds a ticket string and the int under remain_chance to the common code and msg.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class CheckPayPasswordEnvelope extends Envelope {
    @Expose
    @SerializedName("ticket")
    public String ticket;
    @Expose
    @SerializedName("remain_chance")
    public int remainChance;
}
