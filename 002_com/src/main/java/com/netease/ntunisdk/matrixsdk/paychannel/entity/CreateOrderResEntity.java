package com.netease.ntunisdk.matrixsdk.paychannel.entity;

import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;

/**
 * A created order. orderInfo is what the channel pays with: a QR URL, an mweb_url or app-pay
 * parameters.
 */
public class CreateOrderResEntity extends OrderResEntity {
    public int code;
    public String msg;
    public String orderInfo;
    public int createTime;
    public int expiredTime;
    public double orderPrice;
    public String orderCurrency;
    public SDKPayConfig payConfig;
}
