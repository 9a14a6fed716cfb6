package com.netease.ntunisdk.matrixsdk.paychannel;

import com.netease.ntunisdk.matrixsdk.paychannel.entity.CreateOrderResEntity;

/**
 * Receives an order the server created (code 1000). Failures go to the pay callback instead.
 */
public interface ICreateOrderCallBack {
    void callBack(CreateOrderResEntity orderResEntity);
}
