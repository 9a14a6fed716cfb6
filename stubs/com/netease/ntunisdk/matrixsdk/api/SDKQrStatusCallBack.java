/*
 * Stand-in for the pay-channel SDK's outside API (com.netease.ntunisdk.matrixsdk.api), which is not
 * in the tree: only the members the project calls. SDKPayConfig is the project's own (002).
 */
package com.netease.ntunisdk.matrixsdk.api;

public interface SDKQrStatusCallBack {
    /**
     * Asked before each status poll of a QR order; false stops polling.
     */
    boolean canQueryStatus();
}
