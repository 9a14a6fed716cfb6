package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class PrivacyDialogInfo extends Envelope {
    @Expose
    @SerializedName("last_show_time")
    public long lastShowTime;
    @Expose
    @SerializedName("privacy_url")
    public String privacyUrl;
    @Expose
    @SerializedName("content")
    public String content;
}
