/*
 * Callbacks for random and normal registration responses from ApiServiceImpl.
 */
package com.brabevel;

import com.brabevel.yysdk.bean.UserDataBean;

public interface RegisterListener extends BaseListener {
    void onRandomRegistered(UserDataBean response);

    void onRegistered(UserDataBean response);
}
