/*
 * Turns a pay request into a hub PayInfo and reports the hub's result to the pay notifier. pay
 * stores the order id and OrderInfo on the singleton and then sends the PayInfo. SdkAdapter's hub
 * callback later calls paySuccessed, payCanceled or payFailed, and these read that stored state.
 * Only one order is tracked at a time, and each pay call replaces it.
 */
package com.quicksdk.apiadapter.yofun;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.data.PayInfo;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;


public class PayAdapter implements IPayAdapter {
    /**
     * The order id passed to pay. paySuccessed reports it, and getOrderId falls back from it when
     * it is empty.
     */
    private String orderId;
    private OrderInfo orderInfo;

    private String logTag = ActivityAdapter.channelTag;

    public static PayAdapter getInstance() {

        return AdapterHolder.instance;
    }

    @Override
    public void charge(Activity activity, OrderInfo orderInfo,
            GameRoleInfo gameRoleInfo) {

    }

    /**
     * Joins a fixed base address with the channel type and product code, separated by "/".
     */
    public String getCallbackURL() {
        final StringBuilder builder = new StringBuilder();
        builder.append("http://callback.sdk.quicksdk.net/callback/");
        builder.append(AppConfig.getInstance().getChannelType())
                .append("/");
        builder.append(AppConfig.getInstance().getProductCode());
        return builder.toString();
    }

    /**
     * Needs an order stored by pay. The count is prefixed only when it isn't 1: count 10 and name
     * "Gold" give "10Gold", while count 1 gives just "Gold".
     */
    public String getGoodsDes() {
        final StringBuilder sb = new StringBuilder();
        if (orderInfo.getCount() != 1) {
            sb.append(orderInfo.getCount());
        }
        sb.append(orderInfo.getGoodsName());
        return sb.toString();
    }

    public String getOrderId() {

        // A null or empty stored id falls back to the order's cp order id. For example, pay called
        // with orderId "" makes this return getCpOrderID().
        return TextUtils.isEmpty(orderId) ? orderInfo.getCpOrderID() : orderId;
    }

    @Override
    public String getPayParams() {

        return null;
    }

    @Override
    public void pay(Activity activity, String orderId, String chOrderId,
            OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        Log.d(logTag, "pay");

        // Returns before anything is stored, so the fields still hold the previous order.
        if (orderInfo == null) {
            Log.e(logTag, "pay orderInfo is null error, return");
            payFailed("没有订单信息");
            return;
        }

        // Stored before the PayInfo is built, because getOrderId and the later result callbacks
        // read these fields.
        this.orderId = orderId;
        this.orderInfo = orderInfo;

        try {
            CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);

            final PayInfo payInfo = new PayInfo();
            // The game order id and the reserved field below both carry the same getOrderId value.
            payInfo.setGameOrderId(getOrderId());
            payInfo.setGoodsId(orderInfo.getGoodsID());// 商品ID
            payInfo.setGoodsName(orderInfo.getGoodsName());// 商品名字
            // With the count fixed at 1, the three prices below all equal the full amount in fen.
            // For example, 6.0 yuan gives 600, rounded to the nearest fen.
            payInfo.setGoodsCount(1);// 商品数量

            // 以下单位为RMB分
            payInfo.setGoodsPrice((int) Math.round(orderInfo.getAmount() * 100));// 商品单价
            // Rounds each amount to the nearest fen before the int cast; for example, 0.015 yuan
            // gives 2.
            payInfo.setOrderPrice((int) Math.round(orderInfo.getAmount() * 100));// 订单总价
            payInfo.setActualPrice((int) Math.round(orderInfo.getAmount() * 100));// 实际总价
            payInfo.setCurrency("CNY");// 人民币

            Log.d(logTag, "channelOrderID " + chOrderId);

            // The notify URL field is filled with chOrderId exactly as received.
            payInfo.setNotifyUrl(chOrderId);

            // 保留字段传订单号
            try {
                // Wrapped in its own try so that a failure here is ignored and the payment still
                // goes to the hub.
                payInfo.setReserved(getOrderId());
            } catch (final Exception e) {
            }

            // This only starts the payment. The result arrives later through SdkAdapter's onPay.
            Api.getInstance().pay(activity, payInfo);
        } catch (final Exception e) {
            // An exception from any step above is reported under the PAY node and then sent to the
            // failure notifier with the stored order.
            ExCollector.reportError(e, ExNode.PAY);
            payFailed(e);
        }

    }

    /**
     * Reads the stored orderInfo, so it expects pay to have stored an order. With no notifier set
     * it only logs.
     */
    public void payCanceled() {
        Log.d(logTag, "pay canceled");
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK
                    .getInstance()
                    .getPayNotifier()
                    .onCancel(orderInfo.getCpOrderID());
        }
    }

    /**
     * A null stored order or a null msg is sent as "". SdkAdapter passes the hub's message here.
     */
    public void payFailed(String msg) {
        Log.e(logTag, "pay failed: " + msg);
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK
                    .getInstance()
                    .getPayNotifier()
                    .onFailed(orderInfo == null ? "" : orderInfo.getCpOrderID(),
                            msg == null ? "" : msg,
                            "");
        }
    }

    /**
     * Logs the full stack trace first. The message goes out as e.getMessage() unchanged, and
     * orderInfo is read without a null check.
     */
    public void payFailed(Throwable e) {
        Log.e(logTag, "pay failed");
        SdkAdapter.printThrowableInfo(e);
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK
                    .getInstance()
                    .getPayNotifier()
                    .onFailed(orderInfo.getCpOrderID(), e.getMessage(), "");
        }
    }

    /**
     * Reports the stored order id, the cp order id and the order's extras together.
     */
    public void paySuccessed() {
        Log.d(logTag, "pay success");
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK.getInstance().getPayNotifier()
                    .onSuccess(orderId, orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
        }
    }

    private static class AdapterHolder {
        static PayAdapter instance = new PayAdapter();
    }
}
