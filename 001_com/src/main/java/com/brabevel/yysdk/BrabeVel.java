/*
 * A single, eagerly created facade that games call. It checks an init flag before each call and
 * then forwards the work to the channel plugin (YYChannels), the statistics plugin (YYStatistics)
 * or the core (SdkCore). init must run first. Until it has, login logs an error and the other
 * checked methods return without doing anything. Login and exit wrap the game's callback so the
 * core can act first. Role reports go to both the channel and the core.
 */
package com.brabevel.yysdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.brabevel.SdkCore;
import com.brabevel.SdkState;
import com.brabevel.sdk.plugins.YYChannels;
import com.brabevel.sdk.plugins.YYStatistics;
import com.brabevel.yysdk.bean.UserDataBean;
import com.brabevel.yysdk.callback.ExitCallBack;
import com.brabevel.yysdk.callback.LoginCallBack;
import com.brabevel.yysdk.callback.PayStatusCallBack;

import java.util.HashMap;

public class BrabeVel {

    private static final BrabeVel brabeVel = new BrabeVel();

    /**
     * Set once by init and never cleared. Most public methods return early while it is false; the
     * switch-account setting, getWXId and thirdPartyLogin do not check it.
     */
    private boolean isInit = false;

    private BrabeVel() {}

    public static BrabeVel getInstance(){
        return brabeVel;
    }

    /**
     * 调用登录方法
     *
     * @param activity Activity
     * @param callBack 回调对象
     */
    public void login(Activity activity, LoginCallBack callBack) {
        if(!isInit){
            Log.e("BRABEVEL_SDK","未初始化");
            return;
        }
        // The channel reports back through this wrapper. Only the plain message and the
        // switch-account event go straight to the game. Login data and verification results are
        // routed to SdkCore.
        YYChannels.getInstance().login(activity, new LoginCallBack() {
            @Override
            public void login(String msg) {
                callBack.login(msg);
            }

            @Override
            public void loginData(String accessToken, String cpUid, String domain) {
                // The channel's credentials go to the core together with the game's callback. The
                // game's final login result therefore depends on SdkCore.loginWithSdk, not on the
                // channel alone.
                SdkCore.getInstance().loginWithSdk(accessToken, cpUid, domain, callBack);
            }

            @Override
            public void switchAccount() {
                callBack.switchAccount();
            }

            @Override
            public void verificationData(int code, String msg) {
                // Verification results are passed with a new, empty UserDataBean; nothing from the
                // channel is put into it here.
                SdkCore.getInstance().onVerifyResult(code, msg, new UserDataBean());
            }
        });
    }

    /**
     * 探针统计
     */
    public void actionReport(String eventId, HashMap<String, Object> map) {
        if(!isInit){
            return;
        }
        YYStatistics.getInstance().action(eventId, map);
    }

    /**
     * 调用上报创建角色方案
     *
     * @param serverId   服务器ID
     * @param serverName 服务器名称
     * @param roleId     角色ID
     * @param roleName   角色名称
     * @param roleLevel  角色等级
     */
    public void creatingRole(String serverId, String serverName, String roleId, String roleName, int roleLevel, String vip) {
        if(!isInit){
            return;
        }
        // Only role creation sends vip to the channel. loginRole and levelLog below leave vip out
        // of the channel call and pass it to SdkCore only.
        YYChannels.getInstance().creatingRole(serverId, serverName, roleId, roleName, roleLevel, vip);
        SdkCore.getInstance().logCreateRole(serverId, serverName, roleId, roleName, roleLevel, vip);
    }

    /**
     * 调用登录游戏时的上报
     *
     * @param serverId   服务器id
     * @param serverName 服务器名称
     * @param roleId     角色id
     * @param roleName   角色名称
     * @param roleLevel  角色等级
     */
    public void loginRole(String serverId, String serverName, String roleId, String roleName, int roleLevel, String vip) {
        if(!isInit){
            return;
        }
        YYChannels.getInstance().loginRole(serverId, serverName, roleId, roleName, roleLevel);
        SdkCore.getInstance().sendLevelLog(serverId, serverName, roleId, roleName, roleLevel, vip);
    }

    /**
     * 调用角色升级时的上报
     *
     * @param serverId   服务器id
     * @param serverName 服务器名称
     * @param roleId     角色id
     * @param roleName   角色名称
     * @param roleLevel  角色等级
     */
    public void levelLog(String serverId, String serverName, String roleId, String roleName, int roleLevel, String vip) {
        if(!isInit){
            return;
        }
        YYChannels.getInstance().levelLog(serverId, serverName, roleId, roleName, roleLevel);
        SdkCore.getInstance().levelLog2(serverId, serverName, roleId, roleName, roleLevel, vip);
    }

    /**
     * 调用退出接口
     *
     * @param iCallBack 回调
     */
    public void exit(ExitCallBack iCallBack) {
        if(!isInit){
            return;
        }
        YYChannels.getInstance().exitGame(new ExitCallBack() {
            @Override
            public void exit() {
                // Core logout is called before the game's exit callback, so the core has been told
                // to log out by the time the game handles the exit.
                SdkCore.getInstance().logout();
                iCallBack.exit();
            }
        });
    }


    /**
     * 支付接口
     *
     * @param cp_uid             CP游戏用户唯一id
     * @param game_id            游戏唯一id
     * @param export_product_id  商品id
     * @param export_product_des 商品名称
     * @param p_long_name        商品描述
     * @param order_price        商品价格
     * @param iCallBack          回调
     */
    public void pay(String privatesData, String cp_uid, String game_id,
                      String export_product_id, String export_product_des, String p_long_name,
                      String order_price, String other_attach, int payType, String secretKey,PayStatusCallBack iCallBack) {
        if(!isInit){
            return;
        }
        // Payment goes entirely through the core flow, and no channel call is made here; iCallBack
        // is passed on to startPayFlow.
        SdkCore.getInstance().startPayFlow(privatesData, cp_uid, game_id, export_product_id, export_product_des,
                p_long_name, order_price, other_attach, payType, secretKey,iCallBack);
    }

    public void isShowSwitchAccountLoginInterface(boolean isShowSwitchAccountLoginInterface) {
        // Not checked against isInit, so it can be set before init. The value is written directly
        // to the core's public field.
        SdkCore.getInstance().switchAccountLoginEnabled = isShowSwitchAccountLoginInterface;
    }

    /**
     * 实例化SDK
     *
     * @param activity Activity
     * @param gameId   游戏id
     * @param subId    子id
     * @param gameKey  游戏渠道唯一标识id
     */
    public void init(Activity activity, String gameId, String subId, String gameKey) {
        // Only the first call starts the core; later calls are ignored, even with different ids.
        // The flag is set before SdkCore.init runs, so an exception from that call still leaves
        // the facade marked as initialised.
        if(!isInit){
            isInit = true;
            SdkCore.getInstance().init(activity, gameId, subId, gameKey);
        }
    }

    public void onCreate() {
        if(!isInit){
            return;
        }
        // Forwards to SdkCore.onRelease.
        SdkCore.getInstance().onRelease();
    }

    /**
     * 切换账号登录
     */
    public void switchAccountLogin() {
        if(!isInit){
            return;
        }
        YYChannels.getInstance().switchAccountLogin();
    }

    /**
     * 获取微信id
     * @return id
     */
    public String getWXId(){
        // Reads the shared SdkState field directly, with no isInit check.
        return SdkState.wxId;
    }


    public void thirdPartyLogin(String moduleId, String userId) {
        // Also not checked against isInit; passes both ids to SdkCore.updateFloatInfo.
        SdkCore.getInstance().updateFloatInfo(moduleId, userId);
    }

    // 生命周期管理
    public void onStart() {
        if(!isInit){
            return;
        }
        // These lifecycle methods forward to the core's "2" variants. Activity results and
        // permission results go to the channel plugin instead.
        SdkCore.getInstance().onStart2();
    }

    public void onResume() {
        if(!isInit){
            return;
        }
        SdkCore.getInstance().onResume2();
    }

    public void onPause() {
        if(!isInit){
            return;
        }
        SdkCore.getInstance().onPause2();
    }

    public void onStop() {
        if(!isInit){
            return;
        }
        SdkCore.getInstance().onStop2();
    }

    public void onDestroy() {
        if(!isInit){
            return;
        }
        SdkCore.getInstance().onDestroy2();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(!isInit){
            return;
        }
        // Activity results go to the channel, not to the core.
        YYChannels.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRestart() {
        if(!isInit){
            return;
        }
        SdkCore.getInstance().onRestart();
    }

    public void onNewIntent(Intent intent) {
        if(!isInit){
            return;
        }
        SdkCore.getInstance().onNewIntent(intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(!isInit){
            return;
        }
        YYChannels.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
