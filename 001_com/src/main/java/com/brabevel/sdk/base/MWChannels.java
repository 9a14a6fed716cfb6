package com.brabevel.sdk.base;

import android.app.Activity;
import android.content.Intent;

import com.brabevel.yysdk.bean.UserDataBean;
import com.brabevel.yysdk.callback.LoginCallBack;
import com.brabevel.yysdk.callback.PayStatusCallBack;

/**
 * Contract each channel adapter implements. YYChannels both implements it and dispatches to the
 * loaded implementations.
 */
public interface MWChannels extends MWPlugin {
    /**
     * 登录
     *
     * @param activity
     * @param loginCallBack
     */
    void login(Activity activity, LoginCallBack loginCallBack);

    /**
     * 注销登录
     */
    void switchAccountLogin();

    /**
     * 支付
     *
     * @param gOrderNum     游戏订单号
     * @param price         价格
     * @param goodsInfo     物品信息
     * @param goodsName     物品名称
     * @param serviceId     服务器Id
     * @param serviceName   服务器名称
     * @param roleId        角色Id
     * @param roleName      角色名称
     * @param roleLevel     角色等级
     * @param gameName      游戏名称
     * @param payStatusCallBack 回调方法
     */
    void pay(String gOrderNum, String price, String goodsInfo, String goodsName, String serviceId, String serviceName, String roleId, String roleName, int roleLevel, String gameName, UserDataBean userDataBean, PayStatusCallBack payStatusCallBack);

    /**
     * Defaults are empty, so an adapter overrides only the hooks its channel needs.
     */
    default void creatingRole(String serverId, String serverName, String roleId, String roleName, int roleLevel,
                              String balance) {
    }

    void joinGame();

    default void loginRole(String serverId, String serverName, String roleId, String roleName, int roleLevel) {
    }

    default void levelLog(String serverId, String serverName, String roleId, String roleName, int roleLevel) {
    }

    /**
     * 获取渠道号
     *
     * @return
     */
    default String sdkChannelNumber() {
        // Empty means no channel number. YYChannels also returns this when no channel is loaded.
        return "";
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    default void onNewIntent(Intent intent) {
    }
}
