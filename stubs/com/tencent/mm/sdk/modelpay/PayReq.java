/*
 * Stand-in for the Weixin app-pay request (billing client, not in the tree): the fields the
 * project fills.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
