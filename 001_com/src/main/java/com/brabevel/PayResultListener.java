package com.brabevel;

import com.brabevel.yysdk.bean.UserDataBean;

/**
 * Results of the order calls of ApiClient: a channel order created (onResult), a channel order
 * verified (onPayStatus), an order queried (onOrderResult).
 */
public interface PayResultListener extends BaseListener {
    default void onResult(UserDataBean bean) {
    }

    default void onPayStatus(UserDataBean bean) {
    }

    default void onOrderResult(UserDataBean bean) {
    }
}
