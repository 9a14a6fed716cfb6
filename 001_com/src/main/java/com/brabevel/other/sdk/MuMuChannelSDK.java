/*
 * Adapts the channel SDK's Api singleton to the MWChannels interface. Lifecycle, login, pay,
 * logout and exit calls are forwarded to Api, and the results come back through one HubAction
 * listener registered in onApplicationInit. The expected order is attachBaseContext,
 * onApplicationInit, init, then login and pay. The game's login and pay callbacks are kept in the
 * MuMuCode singleton, which the listener uses later to report results. The activity stored by init
 * and login is the one handed to logout, quit and pay.
 */
package com.brabevel.other.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.brabevel.sdk.base.MWChannels;
import com.brabevel.sdk.base.ReportData;
import com.brabevel.sdk.utils.LogUtil;
import com.brabevel.yysdk.bean.UserDataBean;
import com.brabevel.yysdk.callback.ExitCallBack;
import com.brabevel.yysdk.callback.LoginCallBack;
import com.brabevel.yysdk.callback.PayStatusCallBack;

import org.json.JSONObject;

public class MuMuChannelSDK implements MWChannels {

    /**
     * Set by init and by each login; pay, switchAccountLogin, exitGame and onQuit use whichever
     * activity was stored last.
     */
    private Activity activity;
    /**
     * Keeps the default "1" unless onApplicationInit copies info[3] into it; it forms the last
     * segment of the pay notify URL.
     */
    private String vestId = "1";
    /**
     * Created in globalCallback, so it is non-null once onApplicationInit has run; it is
     * unregistered on destroy or on a confirmed quit.
     */
    private HubAction mAction;
    /**
     * Saved by exitGame and read in onQuit, because the quit result reaches the listener rather
     * than being returned by quit.
     */
    private ExitCallBack exitCallBack;

    @Override
    public void attachBaseContext(Application baseContext) {
        MultiDex.install(baseContext);
        Api.getInstance().applicationAttach(baseContext);
    }

    @Override
    public void onApplicationInit(Application application, String... info) {
        // info needs at least four entries; with fewer, an ArrayIndexOutOfBoundsException is
        // thrown before the Api is created or the listener is registered.
        vestId = info[3];
        Api.getInstance().setDebugMode(true);
        Api.getInstance().applicationCreate(application);//application初始化
        // The listener has to be registered here, before any login, because login waits for its
        // onInit to report success.
        Api.getInstance().register(globalCallback());
    }

    @Override
    public void init(Activity activity, boolean debug, ReportData reportData, String... gameInfo) {
        this.activity = activity;
        Api.getInstance().splashCreate(activity);
    }

    /**
     * Set only by a successful onInit (code 0); until then login just records the request.
     */
    private boolean isBilBilInit = false;
    /**
     * Records that login was requested so onInit can replay it; nothing here resets it, so each
     * successful onInit after a login request logs in again.
     */
    private boolean isLogin = false;

    @Override
    public void login(Activity activity, LoginCallBack loginCallBack) {
        LogUtil.e("login=" + isBilBilInit);
        this.activity = activity;
        // The callback is stored before the init check so that the replay from onInit can fetch it
        // back from MuMuCode.
        MuMuCode.getInstance().setLoginCallBack(loginCallBack);
        isLogin = true;
        // 未初始化完成时，登录在onInit回调中继续
        if (!isBilBilInit) return;
        Api.getInstance().login(activity);
    }

    /**
     * 调用SDK支付接口
     */
    @Override
    public void pay(String gOrderNum, String price, String goodsInfo, String goodsName, String serviceId, String serviceName, String roleId, String roleName, int roleLevel, String gameName, UserDataBean ext, PayStatusCallBack callBack) {
        // Stored in MuMuCode so the listener's onPay can report success or failure back to this
        // caller.
        MuMuCode.getInstance().setPayStatusCallBack(callBack);
        // Price is a decimal string scaled by 100 to an int, e.g. "6" gives 600 and "0.5" gives
        // 50, rounded to the nearest unit.
        int p = (int) Math.round(Double.parseDouble(price) * 100);
        PayInfo payInfo = new PayInfo();
        payInfo.setGameOrderId(gOrderNum); // 订单ID
        payInfo.setGoodsId(ext.getGoods_id()); // 商品ID
        payInfo.setGoodsName(goodsName); // 商品名称
        // With a count of 1, the goods price, order total and amount paid all share the same value
        // p, e.g. 1200 for "12".
        payInfo.setGoodsCount(1); // 商品数量
        payInfo.setGoodsPrice(p); // 商品价格
        payInfo.setOrderPrice(p); // 订单总价
        payInfo.setActualPrice(p); // 支付价格
        payInfo.setCurrency("CNY"); // 货币单位（人民币：CNY，日元：JPY，美元：USD
        // The notify path is the fixed base followed by CHANNEL_ID and vestId, so with the
        // defaults it ends in /12/1.
        String url = "http://pay.example/api/mobile/v1/channel-pay/notify/" + MuMuCode.getInstance().CHANNEL_ID + "/" + vestId;
        payInfo.setNotifyUrl(url); // 商家服务器端回调接口地址
        // Any exception while building the reserved JSON is ignored, so the payment still goes
        // ahead without it.
        try{
            JSONObject payJson = new JSONObject();
            payJson.put("key1" , "value1");
            payInfo.setReserved(payJson.toString());
        }catch (Exception e)
        {
        }

        Api.getInstance().pay(activity, payInfo);

    }

    @Override
    public void creatingRole(String serverId, String serverName, String roleId, String roleName, int roleLevel, String balance) {

    }

    @Override
    public void joinGame() {

    }

    @Override
    public void switchAccountLogin() {
        // Only asks Api to log out; the game learns of it through onLogout, which calls
        // switchAccount on the stored login callback.
        Api.getInstance().logout(activity);
    }


    @Override
    public void exitGame(ExitCallBack exitCallBack) {
        this.exitCallBack = exitCallBack;
        // The result arrives in onQuit, and the stored exitCallBack fires only when the player
        // confirms.
        Api.getInstance().quit(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        // Skips unregistering when onApplicationInit never created the listener.
        if (mAction != null)
            Api.getInstance().unregister(mAction);
    }


    private HubAction globalCallback() {
        mAction = new HubAction() {
            @Override
            public void onInit(int code, String description) {
                // A non-zero code leaves isBilBilInit false, so a pending login keeps waiting.
                if (code == 0) {
                    isBilBilInit = true;
                    // Replays a login that was requested before init finished, using the callback
                    // saved in MuMuCode.
                    if (isLogin)
                        login(activity, MuMuCode.getInstance().getLoginCallBack());
                }
            }

            @Override
            public void onLogin(int code, String description, UserInfo userInfo) {
                // Only code 0 forwards user data; other codes send nothing to the login callback.
                if (code == 0) {
                    MuMuCode.getInstance().setUserLoginRet(userInfo);
                }
            }

            @Override
            public void onSplash() {

            }

            @Override
            public void onPay(int code, String description, PayInfo payInfo) {
                // Code 0 reports success through verificationData(0, ""); any other code goes to
                // payFailed.
                if (code == 0) {
                    MuMuCode.getInstance().setData();
                } else {
                    MuMuCode.getInstance().payFailed();
                }
            }

            @Override
            public void onLogout() {
                MuMuCode.getInstance().getLoginCallBack().switchAccount();
            }

            @Override
            public void onQuit(boolean exit) {
                // When exit is false the game keeps running and exitCallBack is not called.
                if (exit) {
                    // Unregister, hand on to the game's exit callback, close the stored activity,
                    // then terminate the whole process with status 0.
                    if (mAction != null)
                        Api.getInstance().unregister(mAction);
                    if (exitCallBack != null) exitCallBack.exit();
                    activity.finish();
                    System.exit(0);
                }
            }
        };
        return mAction;
    }
}
