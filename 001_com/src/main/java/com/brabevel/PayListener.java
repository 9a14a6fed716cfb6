/*
 * Payment callbacks that ApiServiceImpl's pay calls invoke with the parsed UserDataBean, one
 * method per request type.
 */
package com.brabevel;

import com.brabevel.yysdk.bean.UserDataBean;

public interface PayListener extends BaseListener {
    void onOrderPaid(UserDataBean response);

    void onOrderCreated(UserDataBean response);

    void onPayCodeQueried(UserDataBean response);

    void onOrderQueried(UserDataBean response);

    void onOrderDetailSubmitted(UserDataBean response);

    void onOrderSubmitted(UserDataBean response);
}
