package com.netease.ntunisdk.matrixsdk.paychannel.entity;

/**
 * The two ids an order is matched by: the server's matrix order id and the game's order id.
 */
public class OrderResEntity {
    public String matrixOrderId;
    public String appOrderId;
}
