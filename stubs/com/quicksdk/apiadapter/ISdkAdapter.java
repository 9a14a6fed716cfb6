/*
 * Stand-in for the QuickSDK framework's channel adapter interface (outside code, not served by a
 * registry): the members the project's SdkAdapter implements.
 */
package com.quicksdk.apiadapter;

import android.app.Activity;

public interface ISdkAdapter {
    void checkUpdate(Activity activity);

    void exit(Activity activity);

    String getChannelSdkVersion();

    String getSdkSubVersion();

    void init(Activity activity);

    boolean isShowExitDialog();
}
