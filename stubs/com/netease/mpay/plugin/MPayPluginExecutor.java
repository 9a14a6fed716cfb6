/*
 * Stand-in for the mpay quick-pay plugin's outside contract (com.netease.mpay.plugin): an executor
 * that a plugin hands to external/MPayBridge.registerExecutor. No plugin is present here, so none
 * registers and quick pay stays unsupported.
 */
package com.netease.mpay.plugin;

public interface MPayPluginExecutor {
    Action getAction();

    boolean isSupport();

    void execute(String param, Callback callback);
}
