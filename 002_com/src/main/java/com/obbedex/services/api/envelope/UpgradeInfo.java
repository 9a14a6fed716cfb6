package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.io.Serializable;

public class UpgradeInfo implements Serializable {
    @Expose
    @SerializedName("version")
    public String version;
    @Expose
    @SerializedName("tips")
    public String tips;

    public String getVersion() {
        return version;
    }

    public String getTips() {
        return tips;
    }
}
