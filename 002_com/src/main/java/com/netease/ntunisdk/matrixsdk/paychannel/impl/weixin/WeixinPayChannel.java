/*
 * Runs WeChat payments in three forms on top of the shared order flow in ChannelBase: app pay, QR
 * pay and H5 pay. channelInit builds the IWXAPI client once, and it must run before an app
 * payment, which calls api.sendReq. channelPay asks createMatrixOrder for an order; its callback
 * saves the caller's SDKPayCallBack in a field and picks a path by channel. weixinPayCallBack
 * relays externally delivered results to that saved callback. The H5 path keeps the context and
 * order in fields, shows a web dialog, and relies on onResume to dismiss it and query the order's
 * outcome.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.impl.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKQrStatusCallBack;
import com.netease.ntunisdk.matrixsdk.base.SdkLog;
import com.netease.ntunisdk.matrixsdk.base.utils.ImageUtils;
import com.netease.ntunisdk.matrixsdk.paychannel.ChannelBase;
import com.netease.ntunisdk.matrixsdk.paychannel.ICreateOrderCallBack;
import com.netease.ntunisdk.matrixsdk.paychannel.IQueryOrderCallBack;
import com.netease.ntunisdk.matrixsdk.paychannel.entity.CreateOrderResEntity;
import com.netease.ntunisdk.matrixsdk.paychannel.entity.QueryOrderResEntity;
import com.netease.ntunisdk.matrixsdk.paychannel.ui.WebViewDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayChannel extends ChannelBase {

    private IWXAPI api;
    private boolean hasInit = false;
    /**
     * Overwritten in each order-created callback, so it is the latest order's callback.
     * weixinPayCallBack and the status mapping in onResume both report to it.
     */
    private SDKPayCallBack payCallBack;

    //微信H5支付的Dialog
    private WebViewDialog mH5Dialog;
    //微信H5支付需要用到的上下文
    private Context mContext;
    //微信H5支付需要用到的订单信息
    private CreateOrderResEntity mOrderResEntity;

    private String appId = "YOUR_WEIXIN_APP_ID";

    @Override
    public void channelInit(Context context, SDKInitCallBack initCallBack) {
        // hasInit turns repeated calls into no-ops, so the client is built and init success (code
        // 1) is reported only once.
        if (!hasInit) {
            api = WXAPIFactory.createWXAPI(context, appId, false);
            SdkLog.d("weixin pay init callback, code:1");
            initCallBack(context, 1, "", null, initCallBack);
            hasInit = true;
        }
    }

    /**
     * Before any order has been created, the saved callback field is still null when this runs.
     */
    public void weixinPayCallBack(Context context, int code, String message) {
        payCallBack(context, code, message, payCallBack);
    }

    @Override
    public void channelPay(final Context context, final SDKChannelEnum channel, String appOrderId, double amount, String appOrderTime,
            String goodsName, String extra, SDKPayConfig payConfig, final SDKPayCallBack payCallBack, final SDKQrStatusCallBack qrStatusCallBack) {
        createMatrixOrder(context, channel, appOrderId, amount, appOrderTime, goodsName, extra, payConfig, payCallBack, new ICreateOrderCallBack() {
            @Override
            public void callBack(CreateOrderResEntity orderResEntity) {
                WeixinPayChannel.this.payCallBack = payCallBack;

                // Any other channel value falls to default, and nothing further happens once the
                // order exists.
                switch (channel) {
                    case WEIXINAPPPAY:
                        weixinAppPay(context, orderResEntity, payCallBack);
                        break;
                    case WEIXINQRPAY:
                        //微信扫码支付分两种情况：传入了状态回调时通过回调返回二维码信息，否则直接展示二维码
                        if (qrStatusCallBack == null) {
                            SdkLog.d("weixinQrPay...");
                            weixinQrPay(context, orderResEntity, payCallBack);
                        } else {
                            SdkLog.d("weixinQrPayByCall...");
                            weixinQrPayByCall(context, orderResEntity, payCallBack, qrStatusCallBack);
                        }
                        break;
                    case WEIXINH5PAY:
                        weixinH5Pay(context, orderResEntity, payCallBack);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds a PayReq from orderInfo and passes it to the WeChat client. An empty orderInfo
     * instead reports code 0, "payment parameter error".
     */
    private void weixinAppPay(Context context, CreateOrderResEntity orderResEntity, SDKPayCallBack payCallBack) {
        if (!TextUtils.isEmpty(orderResEntity.orderInfo)) {
            PayReq req = new PayReq();
            SdkLog.d("orderResEntity.orderInfo:" + orderResEntity.orderInfo);
            // Each &-separated piece is split at its first '=', so package=Sign=WXPay becomes key
            // package with value Sign=WXPay. Pieces without '=' and unknown keys are skipped, and
            // a repeated key keeps its last value.
            for (String str : orderResEntity.orderInfo.split("&")) {
                if (str.contains("=")) {
                    String key = str.substring(0, str.indexOf("="));
                    String value = str.substring(str.indexOf("=") + 1);

                    if ("appId".equals(key)) {
                        req.appId = value;
                    } else if ("nonceStr".equals(key)) {
                        req.nonceStr = value;
                    } else if ("package".equals(key)) {
                        // The order string's key is package, but PayReq stores it in packageValue.
                        req.packageValue = value;
                    } else if ("partnerId".equals(key)) {
                        req.partnerId = value;
                    } else if ("prepayId".equals(key)) {
                        req.prepayId = value;
                    } else if ("timeStamp".equals(key)) {
                        req.timeStamp = value;
                    } else if ("sign".equals(key)) {
                        req.sign = value;
                    }
                }
            }
            api.sendReq(req);
        } else {
            payCallBack(context, 0, "支付参数错误", "", payCallBack);
        }
    }

    /**
     * Renders orderInfo itself as a QR bitmap and shows it in a dialog. An empty orderInfo, or a
     * null bitmap, reports code 0 with a QR generation failure message.
     */
    private void weixinQrPay(Context context, CreateOrderResEntity orderResEntity, SDKPayCallBack payCallBack) {
        if (TextUtils.isEmpty(orderResEntity.orderInfo)) {
            SdkLog.e("生成二维码失败");
            payCallBack(context, 0, "生成二维码失败", "", payCallBack);
        } else {
            //获取config中的width、height参数，格式为 {“width”:200,"height":200}
            int width = 200;
            int height = 200;
            // Sizes come from the pay config's extra string. With no config, an empty extra, or
            // JSON that fails to parse, both stay 200 because the exception is swallowed.
            if (orderResEntity.payConfig != null) {
                String extraDateStr = orderResEntity.payConfig.getExtra();
                if (!TextUtils.isEmpty(extraDateStr)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(extraDateStr);
                        // A key missing from valid JSON keeps its 200 default, so {"width":300}
                        // yields 300 x 200.
                        width = jsonObject.optInt("width", width);
                        height = jsonObject.optInt("height", height);
                    } catch (JSONException e) {
                    }
                }
            }
            SdkLog.i("weixinQrPay : width = " + width + ",height = " + height);

            Bitmap bitmap = ImageUtils.createQRBitmapFromStr(orderResEntity.orderInfo, width, height);
            if (bitmap == null) {
                SdkLog.e("生成二维码图片失败");
                payCallBack(context, 0, "生成二维码图片失败", "", payCallBack);
            } else {
                showQrDialog(context, bitmap, orderResEntity, payCallBack);
            }

        }
    }

    /**
     * Instead of drawing the code, this hands the raw QR content to the caller with code 4, "QR
     * info obtained". It then starts queryMatrixOrderStatusByCall with both the pay and status
     * callbacks.
     */
    private void weixinQrPayByCall(Context context, CreateOrderResEntity orderResEntity, final SDKPayCallBack payCallBack,
            SDKQrStatusCallBack qrStatusCallBack) {
        if (TextUtils.isEmpty(orderResEntity.orderInfo)) {
            SdkLog.e("生成二维码失败");
            payCallBack(context, 0, "生成二维码失败", "", payCallBack);
        } else {
            payCallBack(context, 4, "获取二维码信息成功", orderResEntity.orderInfo, payCallBack);

            queryMatrixOrderStatusByCall(context, orderResEntity, payCallBack, qrStatusCallBack);
        }
    }

    /**
     * Checks run in order: empty orderInfo (the mweb URL), WeChat not installed, then a context
     * that is not an Activity. Each one fails with code 0 and its own message, so the dialog opens
     * only when all three pass.
     */
    private void weixinH5Pay(Context context, CreateOrderResEntity orderResEntity, SDKPayCallBack payCallBack) {
        if (TextUtils.isEmpty(orderResEntity.orderInfo)) {
            SdkLog.e("获取mweb_url失败");
            payCallBack(context, 0, "获取mweb_url失败", "", payCallBack);
        } else if (!isWeixinAvailable(context)) {
            SdkLog.e("未安装微信");
            payCallBack(context, 0, "未安装微信", "", payCallBack);
        } else {
            final String mwebUrl = orderResEntity.orderInfo;
            if (context instanceof Activity) {
                SdkLog.d("mwebUrl : " + mwebUrl);
                // Saved for onResume, which needs the context to report through and the order to
                // match query results against.
                mContext = context;
                mOrderResEntity = orderResEntity;
                final Activity activity = (Activity) context;
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkLog.d("show weixinH5 Dialog...");
                        // The dialog is created on the UI thread, so mH5Dialog becomes non-null
                        // only after this Runnable runs; onResume does nothing until then.
                        mH5Dialog = new WebViewDialog(activity, mwebUrl);
                        mH5Dialog.show();
                    }
                });
            } else {
                SdkLog.w("context must be Activity");
                payCallBack(context, 0, "context must be Activity", "", payCallBack);
                return;
            }
        }
    }

    /**
     * A non-null mH5Dialog marks an H5 payment in flight. Nulling it right after dismissing means
     * each H5 payment triggers one order query, however many resumes follow.
     */
    @Override
    public void onResume() {
        /**
         * 微信H5支付回调
         */
        if (mH5Dialog != null) {
            mH5Dialog.dismiss();
            mH5Dialog = null;

            //微信H5支付需要主动查订单
            queryMatrixOrder(mOrderResEntity, new IQueryOrderCallBack() {
                @Override
                public void callBack(List<QueryOrderResEntity> orderResEntityList) {
                    // Set when a matching order is found, whatever its status; it does not mean
                    // the order was paid.
                    boolean hasPay = false;
                    SdkLog.d("orderResEntityList size :" + (orderResEntityList == null ? 0 : orderResEntityList.size()));
                    if (orderResEntityList != null && !orderResEntityList.isEmpty()) {
                        for (QueryOrderResEntity orderResEntity : orderResEntityList) {
                            // An entry matches only when both matrixOrderId and appOrderId equal
                            // those of the stored order.
                            if (mOrderResEntity.matrixOrderId.equals(orderResEntity.matrixOrderId)
                                    && mOrderResEntity.appOrderId.equals(orderResEntity.appOrderId)) {
                                hasPay = true;
                                // Status mapping: 4 gives code 1 (success), 3 gives code 0
                                // (failed), 2 gives code 0 (timeout), -1 gives code 2 (unknown),
                                // and 0 gives code 3 (cancelled). A match with any other status
                                // reports nothing.
                                if (4 == orderResEntity.status) {
                                    payCallBack(mContext, 1, "支付成功", "", payCallBack);
                                } else if (3 == orderResEntity.status) {
                                    payCallBack(mContext, 0, "支付失败", "", payCallBack);
                                } else if (2 == orderResEntity.status) {
                                    payCallBack(mContext, 0, "支付超时", "", payCallBack);
                                } else if (-1 == orderResEntity.status) {
                                    payCallBack(mContext, 2, "支付结果未知", "", payCallBack);
                                } else if (orderResEntity.status == 0) {
                                    payCallBack(mContext, 3, "支付取消", "", payCallBack);
                                }
                                // Stopping at the first match means a query yields at most one
                                // callback.
                                break;
                            }
                        }

                        // A non-empty list with no matching order reports code 2, result unknown,
                        // just like a null or empty list below.
                        if (!hasPay) {
                            payCallBack(mContext, 2, "支付结果未知", "", payCallBack);
                        }
                    } else {
                        payCallBack(mContext, 2, "支付结果未知", "", payCallBack);
                    }

                }
            });
        }

    }

    /**
     * 检测微信是否安装
     */
    private boolean isWeixinAvailable(Context context) {
        // Scans every installed package for the name com.tencent.mm; a null package list counts as
        // not installed.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos != null) {
            final int size = packageInfos.size();
            for (int i = 0; i < size; i++) {
                final String packageName = packageInfos.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
}
