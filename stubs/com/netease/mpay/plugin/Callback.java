/*
 * Stand-in for the mpay quick-pay plugin's outside contract (com.netease.mpay.plugin): the result
 * callback a plugin executor calls back, implemented by external/MPayBridge.NCallback.
 */
package com.netease.mpay.plugin;

public interface Callback {
    void invoke(int status, String data);
}
