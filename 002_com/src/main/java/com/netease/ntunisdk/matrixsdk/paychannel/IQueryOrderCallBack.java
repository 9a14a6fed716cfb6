package com.netease.ntunisdk.matrixsdk.paychannel;

import com.netease.ntunisdk.matrixsdk.paychannel.entity.QueryOrderResEntity;

import java.util.List;

/**
 * Receives the orders a status query returned; an empty list when the query failed.
 */
public interface IQueryOrderCallBack {
    void callBack(List<QueryOrderResEntity> orderList);
}
