/*
 * A process-wide holder shared by MuMuChannelSDK and its listener. It keeps the game's login and
 * pay callbacks and turns channel SDK results into calls on them: login results are packed as JSON
 * together with the channel ids, and pay results become success, failure or close calls.
 */
package com.brabevel.other.sdk;

import com.netease.yofun.external.data.UserInfo;
import com.brabevel.yysdk.callback.LoginCallBack;
import com.brabevel.yysdk.callback.PayStatusCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MuMuCode {
    /**
     * Created eagerly, so getInstance always returns the same object, and callbacks set during one
     * call are still there when the listener fires.
     */
    private static final MuMuCode MU_MU_CODE = new MuMuCode();
    public final String CHANNEL_ID  = "12";
    public final String CHANNEL_SON_ID = "9";
    private LoginCallBack loginCallBack;
    private PayStatusCallBack payStatusCallBack;

    private MuMuCode() {
    }

    public static MuMuCode getInstance() {
        return MU_MU_CODE;
    }

    /**
     * Builds JSON with uid, token, nickName, avatarUrl and extra, then passes its string with
     * CHANNEL_ID "12" and CHANNEL_SON_ID "9"; on a JSONException the trace is printed and the
     * callback is skipped.
     */
    public void setUserLoginRet(UserInfo user) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", user.getUid());
            jsonObject.put("token", user.getToken());
            jsonObject.put("nickName", user.getNickName());
            jsonObject.put("avatarUrl", user.getAvatarUrl());
            jsonObject.put("extra", user.getExtra());
            loginCallBack.loginData(CHANNEL_ID, CHANNEL_SON_ID, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a successful payment as verificationData with code 0 and an empty message.
     */
    public void setData() {
        payStatusCallBack.verificationData(0, "");
    }

    public LoginCallBack getLoginCallBack() {
        return loginCallBack;
    }

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    public void setPayStatusCallBack(PayStatusCallBack payStatusCallBack) {
        this.payStatusCallBack = payStatusCallBack;
    }

    /**
     * Does nothing if no pay callback was set.
     */
    public void payFailed() {
        if (payStatusCallBack != null) payStatusCallBack.payFailed();
    }

    public void closePay() {
        if (payStatusCallBack != null) payStatusCallBack.closePay();
    }
}
