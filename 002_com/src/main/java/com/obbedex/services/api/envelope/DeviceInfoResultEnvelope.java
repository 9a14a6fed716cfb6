package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

/** The device facts a web page asks for, written to it as JSON. */
public class DeviceInfoResultEnvelope extends Envelope {
    @Expose
    @SerializedName("from")
    public int from;
    @Expose
    @SerializedName("version")
    public String version;
}
