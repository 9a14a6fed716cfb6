/*
 * Stand-in for the QuickSDK framework's pay adapter interface (outside code, not served by a
 * registry): the members the project's PayAdapter implements.
 */
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public interface IPayAdapter {
    void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo);

    String getPayParams();

    void pay(Activity activity, String orderId, String chOrderId, OrderInfo orderInfo, GameRoleInfo gameRoleInfo);
}
