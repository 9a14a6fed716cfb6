/*
 * Wraps an optional pay plugin executor. The static methods delegate to MPayBridge's
 * implementation. An instance keeps the executor passed to setExecutor and calls it, turning any
 * Throwable from the plugin into a false result.
 */
package com.obbedex.services.core;

import com.obbedex.services.external.MPayBridge;
import com.netease.mpay.plugin.Action;
import com.netease.mpay.plugin.MPayPluginExecutor;

/**
 * 用于处理是否有快速支付的插件
 */
public final class PayPluginHelper {

    public interface PayCallback {
        void onResult(int code, String msg);
    }

    public static boolean isPaySupported() {
        return MPayBridge.getInstance().getImpl().isExecutorSupported();
    }

    public static boolean executeAction(String PayParam, PayCallback callback) {
        return MPayBridge.getInstance().getImpl().execute(PayParam, callback);
    }

    private MPayPluginExecutor executor = null;

    /**
     * Null or non-PAY executors are ignored and leave the previous one in place.
     */
    public final void setExecutor(MPayPluginExecutor executor) {
        if (executor == null) {
            return;
        }
        if (executor.getAction() != Action.PAY) {
            return;
        }
        this.executor = executor;
    }

    public final boolean isExecutorSupported() {
        boolean result = false;
        if (this.executor != null) {
            try {
                result = this.executor.isSupport();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final boolean execute(String PayParam, PayCallback callback) {
        boolean result = false;
        if (isPaySupported()) {
            try {
                // A failed class probe is only logged; the plugin is still called.
                Class.forName("com.netease.mpay.plugin.Callback");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                // The PayCallback is wrapped in an MPayBridge.NCallback. A true result means the
                // call was handed off, not that the pay succeeded.
                this.executor.execute(PayParam, new MPayBridge.NCallback(callback));
                result = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
