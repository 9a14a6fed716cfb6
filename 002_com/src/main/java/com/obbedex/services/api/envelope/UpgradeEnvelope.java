package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class UpgradeEnvelope extends Envelope {
    @Expose
    @SerializedName("data")
    public UpgradeInfo data;
}
