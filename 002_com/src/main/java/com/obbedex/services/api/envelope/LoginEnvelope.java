package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.io.Serializable;

public class LoginEnvelope extends Envelope {
    @Expose
    @SerializedName("uid")
    public int uid;
    @Expose
    @SerializedName("nick_name")
    public String nickName;
    @Expose
    @SerializedName("user_token")
    public String userToken;
    @Expose
    @SerializedName("game_uid")
    public String gameUid;
    @Expose
    @SerializedName("game_token")
    public String gameToken;
    @Expose
    @SerializedName("matrix_token")
    public String matrixToken;
    @Expose
    @SerializedName("platform_token")
    public String platformToken;
    @Expose
    @SerializedName("ticket")
    public String ticket;
    @Expose
    @SerializedName("register")
    public boolean register;
    @Expose
    @SerializedName("set_psw")
    public boolean setPsw;
    @Expose
    @SerializedName("bind_mobile")
    public boolean bindMobile;
    @Expose
    @SerializedName("is_bind_wechat")
    public boolean isBindWechat;
    @Expose
    @SerializedName("cancelable")
    public boolean cancelable;
    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("web_url_map")
    public WebUrlMapEnvelope webUrlMapEnvelope;

    public String getUrl() {
        return url;
    }

    public static class GameTokenEnvelope extends LoginEnvelope {
    }

    public static class WebUrlMapEnvelope implements Serializable {
        @Expose
        @SerializedName("entry_url")
        public String entryUrl;
        @Expose
        @SerializedName("wallet_url")
        public String walletUrl;
        @Expose
        @SerializedName("vip_url")
        public String vipUrl;
        @Expose
        @SerializedName("coupon_url")
        public String couponUrl;
        @Expose
        @SerializedName("gift_url")
        public String giftUrl;
    }
}
