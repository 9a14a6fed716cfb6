package com.netease.ntunisdk.matrixsdk.paychannel;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKInitConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKQrStatusCallBack;

/**
 * A pay channel as SDKApi drives it: configured once, initialised, asked to pay, and told of the
 * host activity's lifecycle. ChannelBase holds the shared order logic.
 */
public interface IChannel {

    void setSDKInitConfig(SDKInitConfig config);

    void channelInit(Context context, SDKInitCallBack initCallBack);

    /**
     * Arguments as SDKApi.pay takes them: order id, price, currency, product id, product name.
     */
    void channelPay(Context context, SDKChannelEnum channel, String orderId, double orderPrice, String orderCurrency,
            String productId, String productName, SDKPayConfig payConfig, SDKPayCallBack payCallBack,
            SDKQrStatusCallBack qrStatusCallBack);

    void initCallBack(Context context, int code, String msg, SDKChannelEnum[] failChannel, SDKInitCallBack callBack);

    void payCallBack(Context context, int code, String msg, SDKPayCallBack callBack);

    void payCallBack(Context context, int code, String msg, String orderInfo, SDKPayCallBack callBack);

    void onStart();

    void onPause();

    void onStop();

    void onResume();

    void onNewIntent(Intent intent);
}
