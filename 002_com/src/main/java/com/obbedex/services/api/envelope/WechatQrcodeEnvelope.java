package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class WechatQrcodeEnvelope extends Envelope {
    @Expose
    @SerializedName("qrcode_url")
    public String qrcodeUrl;
    @Expose
    @SerializedName("ticket")
    public String ticket;

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public String getWechatTicket() {
        return ticket;
    }
}
