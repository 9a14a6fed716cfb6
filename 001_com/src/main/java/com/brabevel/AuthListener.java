/*
 * Callbacks for login, mobile registration, token check and channel report responses;
 * ApiServiceImpl passes each the parsed UserDataBean.
 */
package com.brabevel;

import com.brabevel.yysdk.bean.UserDataBean;

public interface AuthListener extends BaseListener {
    void onMobileRegistered(UserDataBean response);

    void onSmsLogin(UserDataBean response);

    void onTokenVerified(UserDataBean response);

    void onPasswordLogin(UserDataBean response);

    void onChannelDataReported(UserDataBean response);

    void onOauthLogin(UserDataBean response);
}
