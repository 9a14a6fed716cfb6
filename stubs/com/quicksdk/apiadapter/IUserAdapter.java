/*
 * Stand-in for the QuickSDK framework's user adapter interface (outside code, not served by a
 * registry): what the framework stand-in and the project's ExtendAdapter call on UserAdapter.
 */
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.UserInfo;

public interface IUserAdapter {
    void login(Activity activity);

    void logout(Activity activity);

    UserInfo getUserInfo(Activity activity);
}
