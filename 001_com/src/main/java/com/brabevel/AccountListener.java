/*
 * Callbacks that ApiServiceImpl's account calls invoke with the parsed UserDataBean;
 * onUserTypeQueried also receives back the type string that was sent.
 */
package com.brabevel;

import com.brabevel.yysdk.bean.UserDataBean;

public interface AccountListener extends BaseListener {
    void onUserTypeQueried(UserDataBean response, String query);

    void onRealNameVerified(UserDataBean response);

    void onAccountChanged(UserDataBean response);

    void onMobileUpdated(UserDataBean response);

    void onMobileChanged(UserDataBean response);

    void onMobileBound(UserDataBean response);
}
