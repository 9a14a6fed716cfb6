/*
 * A singleton that exposes shared SDK values: the token from OrderStatusCode, the uid from
 * SdkState, a ParamSigner signature over a sorted map and the XDataBean map. Its login goes
 * straight to SdkCore.
 */
package com.brabevel.yysdk;

import android.app.Activity;

import com.brabevel.OrderStatusCode;
import com.brabevel.ParamSigner;
import com.brabevel.SdkCore;
import com.brabevel.SdkState;
import com.brabevel.yysdk.bean.XDataBean;
import com.brabevel.yysdk.callback.LoginCallBack;

import java.util.HashMap;
import java.util.SortedMap;

public class BrabeVelChannel {

    private static final BrabeVelChannel brabeVelChannel = new BrabeVelChannel();

    private BrabeVelChannel() {}

    public static BrabeVelChannel getInstance(){
        return brabeVelChannel;
    }


    public String getToken(){
        return OrderStatusCode.getToken();
    }


    public String getUid(){
        return SdkState.uid;
    }

    /**
     * A SortedMap is taken, so the signer iterates the entries in key order.
     */
    public String getMsg(SortedMap<String, Object> data){
        return ParamSigner.sign(data);
    }

    /**
     * Unlike BrabeVel.login, this has no isInit check and does not go through YYChannels.
     */
    public void login(Activity activity, LoginCallBack loginCallBack){
        SdkCore.getInstance().login(activity,loginCallBack);
    }

    public HashMap<String, Object> getMsgData(){
        return XDataBean.getInstance().getHashMap();
    }


}
