/*
 * Pays through a web cashier page. createMatrixOrder makes the server order, and its callback
 * opens the returned orderInfo in a WebViewDialog on the UI thread. When the user cancels that
 * dialog, queryMatrixOrder runs for the order, and the matching entry becomes a single pay
 * callback. Init needs no work here and reports success on the first call only.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.impl.epay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKQrStatusCallBack;
import com.netease.ntunisdk.matrixsdk.base.SdkLog;
import com.netease.ntunisdk.matrixsdk.paychannel.ChannelBase;
import com.netease.ntunisdk.matrixsdk.paychannel.ICreateOrderCallBack;
import com.netease.ntunisdk.matrixsdk.paychannel.IQueryOrderCallBack;
import com.netease.ntunisdk.matrixsdk.paychannel.entity.CreateOrderResEntity;
import com.netease.ntunisdk.matrixsdk.paychannel.entity.QueryOrderResEntity;
import com.netease.ntunisdk.matrixsdk.paychannel.ui.WebViewDialog;

import java.util.List;

/**
 * Epay channel (pay_method "epay", pay_mode "app"). The created order's orderInfo is the cashier
 * page, opened in a WebViewDialog; when the user closes it the order is queried once and its
 * status reported: 4 paid (1), 3 failed and 2 timed out (0), -1 unknown (2), still unpaid
 * cancelled (3); no matching order is unknown (2).
 */
public class EpayPayChannel extends ChannelBase {

    /**
     * Once true, later channelInit calls return without calling initCallBack again, so the caller
     * hears of init only on the first call.
     */
    private boolean hasInit = false;

    @Override
    public void channelInit(Context context, SDKInitCallBack initCallBack) {
        if (!hasInit) {
            SdkLog.d("epay init callback, code:1");
            // Reports success (code 1) with a null failChannel array at once, because nothing here
            // waits on any setup.
            initCallBack(context, 1, "", null, initCallBack);
            hasInit = true;
        }
    }

    @Override
    public void channelPay(final Context context, SDKChannelEnum channel, String orderId, double orderPrice, String orderCurrency,
            String productId, String productName, SDKPayConfig payConfig, final SDKPayCallBack payCallBack,
            SDKQrStatusCallBack qrStatusCallBack) {
        // channelPay returns at once. The outcome reaches payCallBack later, from showCashier or
        // from queryResult.
        createMatrixOrder(context, channel, orderId, orderPrice, orderCurrency, productId, productName, payConfig, payCallBack,
                new ICreateOrderCallBack() {
                    @Override
                    public void callBack(CreateOrderResEntity orderResEntity) {
                        showCashier(context, orderResEntity, payCallBack);
                    }
                });
    }

    private void showCashier(final Context context, final CreateOrderResEntity orderResEntity, final SDKPayCallBack payCallBack) {
        // An empty orderInfo leaves no page to open, so code 0 ends the flow without showing a
        // dialog.
        if (TextUtils.isEmpty(orderResEntity.orderInfo)) {
            payCallBack(context, 0, "支付参数错误", "", payCallBack);
            return;
        }
        // A Dialog needs an Activity window, and runOnUiThread is an Activity method, so any other
        // Context fails with code 0.
        if (!(context instanceof Activity)) {
            payCallBack(context, 0, "context must be Activity", "", payCallBack);
            return;
        }
        final Activity activity = (Activity) context;
        // The dialog is created and shown on the UI thread, whatever thread delivered the created
        // order.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewDialog dialog = new WebViewDialog(activity, orderResEntity.orderInfo);
                // Only a cancel, such as the back key, starts the result query. Closing by
                // dismiss() alone does not call this listener.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        queryResult(context, orderResEntity, payCallBack);
                    }
                });
                dialog.show();
            }
        });
    }

    private void queryResult(final Context context, final CreateOrderResEntity created, final SDKPayCallBack payCallBack) {
        // The query runs once per cancel. Its list is empty when the query failed, so a failed
        // query falls through to the unknown result.
        queryMatrixOrder(created, new IQueryOrderCallBack() {
            @Override
            public void callBack(List<QueryOrderResEntity> orderList) {
                for (QueryOrderResEntity order : orderList) {
                    // An entry matches only when both ids equal the created order's ids. The
                    // created ids are the receivers of equals, so they must not be null. Any
                    // status other than 4, 3, 2 or -1, for example 0, falls to code 3 (cancelled).
                    if (created.matrixOrderId.equals(order.matrixOrderId) && created.appOrderId.equals(order.appOrderId)) {
                        if (4 == order.status) {
                            payCallBack(context, 1, "支付成功", "", payCallBack);
                        } else if (3 == order.status) {
                            payCallBack(context, 0, "支付失败", "", payCallBack);
                        } else if (2 == order.status) {
                            payCallBack(context, 0, "支付超时", "", payCallBack);
                        } else if (-1 == order.status) {
                            payCallBack(context, 2, "支付结果未知", "", payCallBack);
                        } else {
                            payCallBack(context, 3, "取消支付", "", payCallBack);
                        }
                        // The first match decides the result and later entries are not examined,
                        // so exactly one callback fires.
                        return;
                    }
                }
                // Reached when no entry matched, which includes the empty list from a failed
                // query.
                payCallBack(context, 2, "支付结果未知", "", payCallBack);
            }
        });
    }
}
