/*
 * Config callbacks; onStateQueried is a default no-op, so implementers need to supply only
 * onConfigLoaded.
 */
package com.brabevel;

import com.brabevel.yysdk.bean.UserDataBean;

public interface ConfigListener extends BaseListener {
    void onConfigLoaded(UserDataBean response);

    default void onStateQueried(UserDataBean response) {

    }
}
