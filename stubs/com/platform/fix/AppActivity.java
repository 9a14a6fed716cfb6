/*
 * Stand-in for the game's host activity (a Cocos game's own Activity, not rebuilt): a plain
 * Activity with the members that BridgeManage calls. It starts the bridge
 * (BridgeManage.setCurrentActivity), TapDB (SDKTaptapLand.init) and the QuickSDK framework, turns
 * the script's commands into framework calls, and hands each framework result back to the script
 * through BridgeManage.JavaBridgeCallLua. With no GL surface, its "GL thread" is the main thread.
 * Script data it reads: role JSON {serverId, serverName, roleId, roleName, level}; pay JSON
 * {orderId, goodsId, goodsName, amount (yuan), count, extras}.
 */
package com.platform.fix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.utility.AppConfig;
import com.selbebex.bridge.BridgeManage;
import com.selbebex.bridge.BridgeManageConfig;
import com.selbebex.sdk.taptap.SDKTaptapLand;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";

    /** Set once the script has asked for the channel id, i.e. its scene is loading. */
    public boolean pendingSceneLoad = false;
    public boolean sdkInitialized = false;
    private GameRoleInfo roleInfo;
    private final Handler glThread = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BridgeManage.setCurrentActivity(this);
        QuickSDK sdk = QuickSDK.getInstance();
        sdk.onApplicationInit(getApplication());
        SDKTaptapLand.getInstance().init(this, AppConfig.getInstance().getProductCode());
        sdk.setInitNotifier(new QuickSDK.InitNotifier() {
            @Override
            public void onSuccess() {
                sdkInitialized = true;
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.e(TAG, "init failed: " + message);
            }
        });
        sdk.setLoginNotifier(new QuickSDK.LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                BridgeManage.JavaBridgeCallLua(BridgeManageConfig.SDKLogin, userInfo.getUID() + "|" + userInfo.getToken());
            }

            @Override
            public void onCancel() {
                BridgeManage.JavaBridgeCallLua(BridgeManageConfig.QUCIK_LOGIN_CANCEL, "");
            }

            @Override
            public void onFailed(String message, String trace) {
                BridgeManage.JavaBridgeCallLua(BridgeManageConfig.QUCIK_LOGIN_CANCEL, message);
            }
        });
        sdk.setLogoutNotifier(new QuickSDK.LogoutNotifier() {
            @Override
            public void onSuccess() {
                BridgeManage.JavaBridgeCallLua(BridgeManageConfig.SDKLoginOutSuccess, BridgeManageConfig.STATUS_LOGOUT_SUCCESS);
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.e(TAG, "logout failed: " + message);
            }
        });
        sdk.setPayNotifier(new QuickSDK.PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams) {
                BridgeManage.JavaBridgeCallLua(BridgeManageConfig.quickPayMark, BridgeManageConfig.STATUS_PAY_SUCCESS + "|" + cpOrderId);
            }

            @Override
            public void onCancel(String cpOrderId) {
                BridgeManage.JavaBridgeCallLua(BridgeManageConfig.quickPayMark, "cancel|" + cpOrderId);
            }

            @Override
            public void onFailed(String cpOrderId, String message, String trace) {
                BridgeManage.JavaBridgeCallLua(BridgeManageConfig.quickPayMark, "failed|" + cpOrderId);
            }
        });
        sdk.setExitNotifier(new QuickSDK.ExitNotifier() {
            @Override
            public void onSuccess() {
                BridgeManage.JavaBridgeCallLua(BridgeManageConfig.SDKQuitSuccess, "");
                finish();
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.e(TAG, "exit failed: " + message);
            }
        });
        sdk.init(this);
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }

    public void login2() {
        QuickSDK.getInstance().login(this);
    }

    public void logout3() {
        QuickSDK.getInstance().logout(this);
    }

    public void exitGame() {
        QuickSDK.getInstance().exit(this);
    }

    /** Keeps the role for the next pay; isCreate only matters to the log. */
    public void setRoleInfo(String json, boolean isCreate) {
        try {
            JSONObject role = new JSONObject(json);
            GameRoleInfo info = new GameRoleInfo();
            info.setServerID(role.optString("serverId"));
            info.setServerName(role.optString("serverName"));
            info.setGameRoleID(role.optString("roleId"));
            info.setGameRoleName(role.optString("roleName"));
            info.setGameUserLevel(role.optString("level"));
            roleInfo = info;
            Log.d(TAG, (isCreate ? "role created " : "role ") + info.getGameRoleID());
        } catch (JSONException e) {
            Log.e(TAG, "bad role " + json);
        }
    }

    /** Customer service: this host has none to open. */
    public void reportRoleInfo(String json) {
        Log.d(TAG, "customer service " + json);
    }

    public void startPayment(String json) {
        try {
            JSONObject pay = new JSONObject(json);
            OrderInfo order = new OrderInfo();
            order.setCpOrderID(pay.getString("orderId"));
            order.setGoodsID(pay.optString("goodsId"));
            order.setGoodsName(pay.optString("goodsName"));
            order.setAmount(pay.getDouble("amount"));
            order.setCount(pay.optInt("count", 1));
            order.setExtrasParams(pay.optString("extras"));
            QuickSDK.getInstance().pay(this, order, roleInfo);
        } catch (JSONException e) {
            Log.e(TAG, "bad order " + json);
        }
    }
}
