/*
 * Stand-in for the mpay quick-pay plugin's outside contract (com.netease.mpay.plugin), which is not
 * in the tree: only the members the project calls (core/PayPluginHelper, external/MPayBridge).
 */
package com.netease.mpay.plugin;

public enum Action {
    PAY
}
