/*
 * Declares the order calls of the pay flow. The first two report to a PayListener, and
 * queryAccount reports to a PayResultListener.
 */
package com.brabevel;

/**
 * Order calls of the BrabeVel pay flow.
 */
public interface PayService {
    void initPay(String token, String orderNo, String amount, String goodsId, String goodsName, String roleId,
                 String roleName, String serverId, String serverName, int level, String extra, PayListener payListener);

    void checkPayStatus(String token, String orderId, PayListener payListener);

    void queryAccount(String code, String orderId, PayResultListener payResultListener);
}
