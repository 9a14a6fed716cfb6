package com.brabevel;

import com.brabevel.yysdk.bean.UserDataBean;

/**
 * Common parent of the request listeners. A failed request reports its request code and the
 * server's answer (or a bean holding the transport error).
 */
public interface BaseListener {
    default void onRequestFailed(int requestCode, UserDataBean response) {
    }
}
