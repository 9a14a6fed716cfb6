package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class WechatVerifyEnvelope extends Envelope {
    @Expose
    @SerializedName("wechat_ticket")
    public String wechatTicket;
    @Expose
    @SerializedName("uid")
    public int uid;
}
