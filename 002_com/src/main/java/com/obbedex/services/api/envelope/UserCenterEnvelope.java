package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

public class UserCenterEnvelope extends Envelope {
    @Expose
    @SerializedName("uid")
    public int uid;
    @Expose
    @SerializedName("nick_name")
    public String nickName;
    @Expose
    @SerializedName("items")
    public ArrayList<UserCenterItem> items;
    @Expose
    @SerializedName("bind_mobile")
    public boolean bindMobile;
    @Expose
    @SerializedName("check_screen_time")
    public boolean checkScreenTime;
    @Expose
    @SerializedName("mobile")
    public String mobile;
    @Expose
    @SerializedName("bind_wechat")
    public boolean bindWechat;
    @Expose
    @SerializedName("set_psw")
    public boolean setPsw;
    @Expose
    @SerializedName("set_pay_psw")
    public boolean setPayPsw;
    @Expose
    @SerializedName("bind_mobile_after_pay")
    public boolean bindMobileAfterPay;

    public int getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public ArrayList<UserCenterItem> getItems() {
        return items;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public boolean isCheckScreenTime() {
        return checkScreenTime;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public boolean isSetPayPsw() {
        return setPayPsw;
    }

    public boolean isBindMobileAfterPay() {
        return bindMobileAfterPay;
    }

    public static class UserCenterItem {
        @Expose
        @SerializedName("icon")
        public String icon;
        @Expose
        @SerializedName("action")
        public String action;
        @Expose
        @SerializedName("action_type")
        public int actionType;
        @Expose
        @SerializedName("url")
        public String url;
        @Expose
        @SerializedName("display_name")
        public String displayName;
        @Expose
        @SerializedName("count")
        public int count;

        public String getIcon() {
            return icon;
        }

        public String getAction() {
            return action;
        }

        public int getActionType() {
            return actionType;
        }

        public String getUrl() {
            return url;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getCount() {
            return count;
        }
    }
}
