package com.brabevel;

/**
 * Order and payment calls. Each one reports its outcome through the given callback.
 */
public interface OrderApi {
    void submitOrder(String productId, String productName, String outOrder, String price, String remark, PayResultCallback payResultCallback);

    void queryPayment(String paymentCode, String productId, String productName, PayResultCallback payResultCallback);

    void queryAccount(String channelCode, String payload, PayResultCallback payResultCallback);

    void submitChannelOrder(String channelCode, String payload, PayResultCallback payResultCallback);

    void refreshSession(String sessionCode, String payload, String extra, PayResultCallback payResultCallback);

    void checkOrder(String orderId, String info, String code, PayResultCallback payResultCallback);
}
