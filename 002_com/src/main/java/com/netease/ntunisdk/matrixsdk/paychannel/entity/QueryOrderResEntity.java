package com.netease.ntunisdk.matrixsdk.paychannel.entity;

/**
 * One order of a status query. status: 4 paid, 3 failed, 2 timed out, -1 unknown.
 */
public class QueryOrderResEntity extends OrderResEntity {
    public int status;
    public int createTime;
    public double orderPrice;
    public String orderCurrency;
}
