/*
 * Base HubAction whose callbacks all do nothing, so a subclass overrides only the events it cares
 * about. SdkAdapter's anonymous subclass overrides every callback except onSplash, which stays
 * empty there.
 */
package com.quicksdk.apiadapter.yofun;

import android.support.annotation.NonNull;

import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

/**
 * @description hub adapter.
 */

public abstract class HubActionAdapter implements HubAction
{
    @Override
    public void onInit(int resultCode, String msg)
    {
        // 无需处理
    }

    @Override
    public void onLogin(int resultCode, String msg, @NonNull UserInfo info)
    {
        // 无需处理
    }

    @Override
    public void onPay(int resultCode, String msg, @NonNull PayInfo info)
    {
        // 无需处理
    }

    @Override
    public void onLogout()
    {
        // 无需处理
    }

    @Override
    public void onSplash()
    {
        // 无需处理
    }

    @Override
    public void onQuit(boolean ok)
    {
        // 无需处理
    }
}
