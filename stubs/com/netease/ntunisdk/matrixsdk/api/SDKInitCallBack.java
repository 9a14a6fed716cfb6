/*
 * Stand-in for the pay-channel SDK's outside API (com.netease.ntunisdk.matrixsdk.api), which is not
 * in the tree: only the members the project calls. SDKPayConfig is the project's own (002).
 */
package com.netease.ntunisdk.matrixsdk.api;

public interface SDKInitCallBack {
    /**
     * @param code 1 ok, 0 some channel failed (listed in failChannel)
     */
    void initCallBack(int code, String msg, SDKChannelEnum[] failChannel);
}
