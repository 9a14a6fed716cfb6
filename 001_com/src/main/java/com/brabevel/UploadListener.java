/*
 * Upload callbacks, all default no-ops, so implementers override only the ones they need; every
 * UploadListener call in ApiServiceImpl uses request code 5001.
 */
package com.brabevel;

import com.brabevel.yysdk.bean.UserDataBean;

public interface UploadListener extends BaseListener {
    default void onLogUploaded(UserDataBean response) {

    }

    default void onRoleUploaded(UserDataBean response) {

    }

    default void onLevelUploaded(UserDataBean response) {

    }

    default void onUserInfo(UserDataBean response) {

    }

    default void onDeviceLog(UserDataBean response) {

    }

    default void onErrorUploaded(UserDataBean response) {

    }
}
