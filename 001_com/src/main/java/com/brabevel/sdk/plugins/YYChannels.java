/*
 * A singleton dispatcher that implements MWChannels by forwarding calls to a list of loaded
 * channel implementations. attachBaseContext fills the list; it, onApplicationInit and init pass
 * the call to every entry, while all other calls go only to the first entry. Each method returns
 * early, with "" or false where a value is due, when the list is null or empty, so calls made
 * before loading or with nothing loaded do nothing. Because every call depends on that shared
 * list, attachBaseContext must run first.
 */
package com.brabevel.sdk.plugins;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.brabevel.sdk.base.MWChannels;
import com.brabevel.sdk.base.ReportData;
import com.brabevel.ufea9;
import com.brabevel.yysdk.bean.UserDataBean;
import com.brabevel.yysdk.callback.ExitCallBack;
import com.brabevel.yysdk.callback.LoginCallBack;
import com.brabevel.yysdk.callback.PayStatusCallBack;

import java.util.ArrayList;
import java.util.List;

public class YYChannels implements MWChannels {


    private static final YYChannels YY_CHANNELS = new YYChannels();
    /**
     * Order matters: index 0 receives login, pay and every other single-target call.
     */
    private List<MWChannels> sdkChannels = new ArrayList<>();

    private YYChannels() {
    }

    public static YYChannels getInstance() {
        return YY_CHANNELS;
    }

    /**
     * Appends to the current list; entries added before attachBaseContext are lost, because that
     * method clears and replaces the list.
     */
    public void addYyChannels(MWChannels channels) {
        if (sdkChannels == null) sdkChannels = new ArrayList<>();
        sdkChannels.add(channels);
    }

    @Override
    public void attachBaseContext(Application baseContext) {
        // Clearing and then replacing the list drops any channels added through addYyChannels.
        if (sdkChannels != null) sdkChannels.clear();
        // 加载所有渠道实现
        sdkChannels = ufea9.ﺩ(MWChannels.class);
        // A null or empty result ends setup here and leaves every later method a no-op.
        if (sdkChannels == null || sdkChannels.isEmpty()) return;

        // Every loaded channel is attached, not only the first, so each can do its own early
        // setup.
        for (MWChannels mwChannels : sdkChannels) {
            mwChannels.attachBaseContext(baseContext);
        }
    }

    @Override
    public void onApplicationInit(Application baseContext, String... info) {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;

        // Each channel receives the same info varargs; for example, MuMuChannelSDK reads info[3]
        // from it.
        for (MWChannels mwChannels : sdkChannels) {
            mwChannels.onApplicationInit(baseContext, info);
        }
    }

    @Override
    public void init(Activity context, boolean debug, ReportData reportData, String... gameInfo) {

        if (sdkChannels == null || sdkChannels.isEmpty()) return;

        // Init also reaches every channel, unlike login and pay below.
        for (MWChannels sdkChannel : sdkChannels) {
            sdkChannel.init(context, debug, reportData, gameInfo);
        }

    }

    @Override
    public void login(Activity activity, LoginCallBack loginCallBack) {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        // Only the first channel handles login; the others in the list are never asked.
        sdkChannels.get(0).login(activity, loginCallBack);
    }

    @Override
    public void switchAccountLogin() {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        sdkChannels.get(0).switchAccountLogin();
    }

    @Override
    public void pay(String gOrderNum, String price, String goodsInfo, String goodsName, String serviceId, String serviceName, String roleId, String roleName, int roleLevel, String gameName, UserDataBean userDataBean, PayStatusCallBack payStatusCallBack) {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        // Payment likewise goes to the first channel alone, with all arguments passed unchanged.
        sdkChannels.get(0).pay(gOrderNum, price, goodsInfo, goodsName, serviceId, serviceName, roleId, roleName, roleLevel, gameName, userDataBean, payStatusCallBack);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        // From here on, lifecycle calls also reach only the first channel, so later entries never
        // receive onDestroy.
        sdkChannels.get(0).onDestroy(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        sdkChannels.get(0).onResume(activity);
    }

    @Override
    public void creatingRole(String serverId, String serverName, String roleId, String roleName, int roleLevel, String balance) {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        sdkChannels.get(0).creatingRole(serverId, serverName, roleId, roleName, roleLevel, balance);
    }

    @Override
    public void joinGame() {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        sdkChannels.get(0).joinGame();
    }

    @Override
    public void loginRole(String serverId, String serverName, String roleId, String roleName, int roleLevel) {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        sdkChannels.get(0).loginRole(serverId, serverName, roleId, roleName, roleLevel);
    }

    @Override
    public void levelLog(String serverId, String serverName, String roleId, String roleName, int roleLevel) {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        sdkChannels.get(0).levelLog(serverId, serverName, roleId, roleName, roleLevel);
    }

    @Override
    public void exitGame(ExitCallBack exitCallBack) {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        sdkChannels.get(0).exitGame(exitCallBack);
    }

    @Override
    public String sdkChannelNumber() {
        // Returns "" when no channel is loaded, matching the interface default.
        if (sdkChannels == null || sdkChannels.isEmpty()) return "";
        return sdkChannels.get(0).sdkChannelNumber();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        sdkChannels.get(0).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        sdkChannels.get(0).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause(Activity activity) {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        sdkChannels.get(0).onPause(activity);
    }

    /**
     * True for zero or one loaded channel and false for two or more; it also replaces a null list
     * with an empty one.
     */
    public boolean isBrabeVelSDK() {
        if (sdkChannels == null) sdkChannels = new ArrayList<>();
        return sdkChannels.size() <= 1;
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        sdkChannels.get(0).onNewIntent(intent);
    }

    @Override
    public void onReStart(Activity activity) {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        sdkChannels.get(0).onReStart(activity);
    }

    @Override
    public void onStart(Activity activity) {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        sdkChannels.get(0).onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if (sdkChannels == null || sdkChannels.isEmpty()) return;
        sdkChannels.get(0).onStop(activity);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // False when no channel is loaded; otherwise the first channel decides.
        if (sdkChannels == null || sdkChannels.isEmpty()) return false;
        return sdkChannels.get(0).isSupportMethod(methodName);
    }

}
