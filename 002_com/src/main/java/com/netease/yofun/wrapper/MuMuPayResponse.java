package com.netease.yofun.wrapper;

/**
 * Answer of the hub's create_order: the order to pay through the SDK. actualPrice is in fen.
 */
public class MuMuPayResponse {

    private String appOrderId = "";
    private String productId = "";
    private String productName = "";
    private int actualPrice;
    private String callbackUrl = "";

    public String getAppOrderId() {
        return appOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getActualPrice() {
        return actualPrice;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }
}
