/*
 * Stand-in for the pay-channel SDK's outside API (com.netease.ntunisdk.matrixsdk.api), which is not
 * in the tree: only the members the project calls. SDKPayConfig is the project's own (002).
 */
package com.netease.ntunisdk.matrixsdk.api;

public interface SDKPayCallBack {
    /**
     * @param code 0 failed, 1 paid, 2 paying / result unknown, 3 cancelled, 4 QR data in orderInfo
     */
    void payCallBack(int code, String msg, String orderInfo);
}
