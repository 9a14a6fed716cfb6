/*
 * Lazily creates one bridge that owns a PayPluginHelper. registerExecutor hands the payment
 * plugin's executor to that helper, and NCallback adapts the plugin's Callback interface to the
 * helper's PayCallback.
 */
package com.obbedex.services.external;

import com.obbedex.services.core.PayPluginHelper;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.plugin.MPayPluginExecutor;

/**
 * 支付插件桥
 */
public final class MPayBridge {
    private static MPayBridge sInstance = null;

    private final PayPluginHelper impl;

    {
        // The helper is created with each bridge and never replaced, so getImpl returns the same
        // object for the life of the bridge.
        impl = new PayPluginHelper();
    }

    /**
     * 获取支付插件桥实例
     *
     * @return 实例
     */
    public static MPayBridge getInstance() {
        if (sInstance == null) {
            synchronized (PayPluginHelper.class) {
                if (sInstance == null) {
                    sInstance = new MPayBridge();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取支付插件执行器
     *
     * @return 实例
     */
    public final PayPluginHelper getImpl() {
        return impl;
    }

    /**
     * 注册插件执行器。
     *
     * @param executor 执行器
     */
    public void registerExecutor(MPayPluginExecutor executor) {
        getImpl().setExecutor(executor);
    }

    /** 支付插件结果回调包装类
     */
    public static final class NCallback implements Callback {
        private PayPluginHelper.PayCallback mCallback;

        public NCallback(PayPluginHelper.PayCallback callback) {
            mCallback = callback;
        }

        /**
         * Forwards the first result only: the reference is cleared after the call, so later
         * invocations do nothing and the wrapped callback is no longer held.
         */
        @Override
        public void invoke(int status, String data) {
            if (mCallback != null)
                mCallback.onResult(status, data);
            mCallback = null;
        }
    }
}
