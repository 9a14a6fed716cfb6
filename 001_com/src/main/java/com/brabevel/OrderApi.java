/*
 * Declares order, payment-query and session operations taking only String arguments and returning
 * nothing; each delivers its outcome to the PayResultListener passed last.
 */
package com.brabevel;

public interface OrderApi {
    void submitOrder(String productId, String productName, String outOrder, String price, String remark, PayResultListener payResultCallback);

    void queryPayment(String paymentCode, String productId, String productName, PayResultListener payResultCallback);

    void queryAccount(String channelCode, String payload, PayResultListener payResultCallback);

    void submitChannelOrder(String channelCode, String payload, PayResultListener payResultCallback);

    void refreshSession(String sessionCode, String payload, String extra, PayResultListener payResultCallback);

    void checkOrder(String orderId, String info, String code, PayResultListener payResultCallback);
}
