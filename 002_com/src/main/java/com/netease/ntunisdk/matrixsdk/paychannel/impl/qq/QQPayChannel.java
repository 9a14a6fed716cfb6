/*
 * Runs payments through the mobile QQ wallet on top of the shared order flow in ChannelBase.
 * channelInit builds the openApi client once, and it must run before channelPay, which uses
 * openApi to check that the installed QQ supports "pay". When it does, createMatrixOrder produces
 * an order. The order callback saves the caller's SDKPayCallBack in a field and then dispatches on
 * channel. The app-pay path turns the order string into a PayApi request for openApi, and
 * qqPayCallBack later relays results to the saved callback.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.impl.qq;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKQrStatusCallBack;
import com.netease.ntunisdk.matrixsdk.base.SdkLog;
import com.netease.ntunisdk.matrixsdk.paychannel.ChannelBase;
import com.netease.ntunisdk.matrixsdk.paychannel.ICreateOrderCallBack;
import com.netease.ntunisdk.matrixsdk.paychannel.entity.CreateOrderResEntity;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class QQPayChannel extends ChannelBase {

    /**
     * Null until channelInit has run; channelPay and qqAppPay use it without a null check.
     */
    private IOpenApi openApi;
    private boolean hasInit = false;
    /**
     * Set only inside the order-created callback, so it holds the latest order's callback, which
     * qqPayCallBack reports to; it is null before any order exists.
     */
    private SDKPayCallBack payCallBack;

    private String appId = "";

    @Override
    public void channelInit(Context context, SDKInitCallBack initCallBack) {
        if (!hasInit) {
            openApi = OpenApiFactory.getInstance(context, appId);
            SdkLog.d("weixin pay init callback, code:1");
            initCallBack(context, 1, "", null, initCallBack);
            hasInit = true;
        }
    }

    public void qqPayCallBack(Context context, int code, String message) {
        payCallBack(context, code, message, payCallBack);
    }

    @Override
    public void channelPay(final Context context, final SDKChannelEnum channel, String appOrderId, double amount, String appOrderTime,
            String goodsName, String extra, SDKPayConfig payConfig, final SDKPayCallBack payCallBack, final SDKQrStatusCallBack qrStatusCallBack) {
        // If QQ lacks pay support, the method reports code 0 at once with the message "QQ wallet
        // not supported, please update QQ", and no order is created.
        if (openApi.isMobileQQSupportApi("pay")) {
            SdkLog.d("support pay");
            createMatrixOrder(context, channel,  appOrderId, amount, appOrderTime, goodsName, extra, payConfig, payCallBack, new ICreateOrderCallBack() {
                @Override
                public void callBack(CreateOrderResEntity orderResEntity) {
                    QQPayChannel.this.payCallBack = payCallBack;

                    // Only QQAPPPAY launches a payment; other channel values do nothing once the
                    // order exists.
                    switch (channel) {
                        case QQAPPPAY:
                            qqAppPay(context, orderResEntity, payCallBack);
                            break;
                        case QQQRPAY:
                            qqQrPay(context, orderResEntity, payCallBack);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            SdkLog.d("不支持QQ钱包，请更新QQ");
            payCallBack(context, 0, "不支持QQ钱包，请更新QQ", payCallBack);
        }
    }

    private void qqAppPay(Context context, CreateOrderResEntity orderResEntity, SDKPayCallBack payCallBack) {
        if (!TextUtils.isEmpty(orderResEntity.orderInfo)) {
            PayApi api = new PayApi();
            SdkLog.d("orderResEntity.orderInfo:" + orderResEntity.orderInfo);
            // orderInfo is a query-style string such as appId=a&nonce=n&timeStamp=1700. Pieces
            // without '=' and unknown keys are skipped, and a repeated key keeps its last value.
            for (String str : orderResEntity.orderInfo.split("&")) {
                if (str.contains("=")) {
                    // Splitting at the first '=' keeps later ones in the value, so sig=ab== yields
                    // key sig and value ab==.
                    String key = str.substring(0, str.indexOf("="));
                    String value = str.substring(str.indexOf("=") + 1);

                    if ("appId".equals(key)) {
                        api.appId = value;
                    } else if ("serialNumber".equals(key)) {
                        api.serialNumber = value;
                    } else if ("callbackScheme".equals(key)) {
                        api.callbackScheme = value;
                    } else if ("tokenId".equals(key)) {
                        api.tokenId = value;
                    } else if ("pubAcc".equals(key)) {
                        api.pubAcc = value;
                    } else if ("pubAccHint".equals(key)) {
                        api.pubAccHint = value;
                    } else if ("nonce".equals(key)) {
                        api.nonce = value;
                    } else if ("timeStamp".equals(key)) {
                        // A non-numeric timeStamp makes Long.parseLong throw
                        // NumberFormatException, which is not caught here.
                        api.timeStamp = Long.parseLong(value);
                    } else if ("bargainorId".equals(key)) {
                        api.bargainorId = value;
                    } else if ("sig".equals(key)) {
                        api.sig = value;
                    } else if ("sigType".equals(key)) {
                        api.sigType = value;
                    }
                }
            }
            // If checkParams rejects the parsed fields, code 0 "payment parameter check failed" is
            // reported instead of calling execApi.
            if (api.checkParams()) {
                openApi.execApi(api);
            } else {
                SdkLog.d("api.checkParams() false");
                payCallBack(context, 0, "支付参数检查没通过", "", payCallBack);
            }
        } else {
            payCallBack(context, 0, "支付参数错误", "", payCallBack);
        }
    }

    private void qqQrPay(Context context, CreateOrderResEntity orderResEntity, SDKPayCallBack payCallBack) {

    }
}
