package com.netease.yofun.external;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

/**
 * Result callbacks of the SDK. AbstractHubAction gives empty defaults, and BaseSplashActivity
 * overrides only onSplash.
 */
public interface HubAction {

    /**
     * 初始化回调<br/>
     *
     * @param retCode 结果码<br/>
     * @param msg     附加信息<br/>
     */
    void onInit(int retCode, String msg);

    /**
     * 登录回调<br/>
     *
     * @param retCode 错误码
     * @param msg     附加信息
     * @param user    用户信息
     */
    void onLogin(int retCode, String msg, UserInfo user);

    /**
     * 登出回调
     */
    void onLogout();

    /**
     * 支付回调<br/>
     *
     * @param retCode 错误码
     * @param msg     附加信息
     * @param payInfo  支付信息
     */
    void onPay(int retCode, String msg, PayInfo payInfo);

    /**
     * 退出回调<br/>
     *
     * @param close 是否退出游戏，true:退出，false:不退出
     */
    void onQuit(boolean close);

    /**
     * 闪屏结束回调
     */
    void onSplash();
}
