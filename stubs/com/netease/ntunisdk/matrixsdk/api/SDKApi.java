/*
 * Stand-in for the pay-channel SDK's outside API (com.netease.ntunisdk.matrixsdk.api), which is not
 * in the tree: only the members the project calls. SDKPayConfig is the project's own (002).
 */
package com.netease.ntunisdk.matrixsdk.api;

import android.app.Activity;

import com.netease.ntunisdk.matrixsdk.base.SdkLog;
import com.netease.ntunisdk.matrixsdk.loginchannel.LoginInfoEntity;
import com.netease.ntunisdk.matrixsdk.paychannel.ChannelBase;
import com.netease.ntunisdk.matrixsdk.paychannel.impl.ChannelFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the pay-channel SDK: init configures and initialises each channel of ChannelFactory,
 * login sets whose orders are made, pay hands the order to the channel ChannelFactory gives.
 */
public class SDKApi {
    /** One value per channel instance of ChannelFactory. */
    private static final SDKChannelEnum[] CHANNELS = {
            SDKChannelEnum.ALIAPPPAY, SDKChannelEnum.WEIXINAPPPAY, SDKChannelEnum.QQAPPPAY, SDKChannelEnum.EPAY};

    private static final SDKApi INSTANCE = new SDKApi();

    private SDKInitConfig initConfig;

    public static SDKApi getInst() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debug) {
        SdkLog.setDebug(debug);
    }

    /**
     * Each channel reports its own init; callBack then gets 1, or 0 with the channels that
     * failed.
     */
    public void init(final Activity activity, SDKInitConfig config, final SDKInitCallBack callBack) {
        initConfig = config;
        final List<SDKChannelEnum> failed = new ArrayList<SDKChannelEnum>();
        for (final SDKChannelEnum channel : CHANNELS) {
            ChannelBase channelBase = ChannelFactory.createChannel(channel);
            channelBase.setSDKInitConfig(config);
            channelBase.channelInit(activity, new SDKInitCallBack() {
                @Override
                public void initCallBack(int code, String msg, SDKChannelEnum[] failChannel) {
                    if (code != 1) {
                        failed.add(channel);
                    }
                }
            });
        }
        if (callBack != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDKChannelEnum[] failChannel = failed.toArray(new SDKChannelEnum[0]);
                    callBack.initCallBack(failed.isEmpty() ? 1 : 0, failed.isEmpty() ? "" : "channel init failed", failChannel);
                }
            });
        }
    }

    public void login(Activity activity, String userId, String loginToken) {
        LoginInfoEntity.userId = userId;
        LoginInfoEntity.loginToken = loginToken;
    }

    public void pay(Activity activity, SDKChannelEnum channel, String orderId, double orderPrice, String orderCurrency,
            String productId, String productName, SDKPayConfig payConfig, SDKPayCallBack payCallBack) {
        pay(activity, channel, orderId, orderPrice, orderCurrency, productId, productName, payConfig, payCallBack, null);
    }

    /**
     * With qrStatusCallBack a QR channel hands the QR data back (code 4) and polls the order while
     * it answers true; without, it shows the QR code itself.
     */
    public void pay(Activity activity, SDKChannelEnum channel, String orderId, double orderPrice, String orderCurrency,
            String productId, String productName, SDKPayConfig payConfig, SDKPayCallBack payCallBack,
            SDKQrStatusCallBack qrStatusCallBack) {
        ChannelBase channelBase = channel == null ? null : ChannelFactory.createChannel(channel);
        if (channelBase == null || initConfig == null) {
            SdkLog.e(initConfig == null ? "please init first" : "unsupported channel: " + channel);
            if (payCallBack != null) {
                payCallBack.payCallBack(0, initConfig == null ? "not initialized" : "unsupported channel", "");
            }
            return;
        }
        channelBase.channelPay(activity, channel, orderId, orderPrice, orderCurrency, productId, productName, payConfig,
                payCallBack, qrStatusCallBack);
    }

    public void onResume() {
        for (SDKChannelEnum channel : CHANNELS) {
            ChannelFactory.createChannel(channel).onResume();
        }
    }

    /**
     * Drops the channels and the config; pay needs a new init.
     */
    public void exit() {
        ChannelFactory.clear();
        initConfig = null;
    }
}
