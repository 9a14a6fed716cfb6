/*
 * Stand-in for the pay-channel SDK's outside API (com.netease.ntunisdk.matrixsdk.api), which is not
 * in the tree: only the members the project calls. SDKPayConfig is the project's own (002).
 */
package com.netease.ntunisdk.matrixsdk.api;

/**
 * The pay channels a pay call names.
 */
public enum SDKChannelEnum {
    ALIAPPPAY, ALISUPERQRPAY, WEIXINAPPPAY, WEIXINQRPAY, WEIXINH5PAY, QQAPPPAY, QQQRPAY, EPAY, SDKCOINPAY
}
