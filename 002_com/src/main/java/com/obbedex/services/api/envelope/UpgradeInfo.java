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
    /** The package to download, its MD5 (hex) and size in bytes; force: no playing on without it. */
    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("md5")
    public String md5;
    @Expose
    @SerializedName("size")
    public long size;
    @Expose
    @SerializedName("force")
    public boolean force;

    public String getVersion() {
        return version;
    }

    public String getTips() {
        return tips;
    }
}
