/*
 * Adapts the MuMuApi SDK to the HubApi contract and passes each SDK result on to the registered
 * HubAction listeners. splashCreate must run first. It reads the app id and key from the
 * netease_yofun_s_config preferences and starts SDK init, and only the init success callback sets
 * mReady, which pay, login and quit check. Pay first creates an order on the server with a Post
 * request, then hands the returned order to the SDK. Each SDK result is turned into a hub status
 * code (0, 9000, 9002 and others) and sent out through this class's own HubAction methods.
 */
package com.netease.yofun.wrapper;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.ServerUrl;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Post;
import com.netease.yofun.network.request.Success;
import com.netease.yofun.plugin.BuildConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Plays two roles: callers drive it as a HubApi, and it also acts as the HubAction that relays SDK
 * callbacks to every listener in mListeners.
 */
public class PackInApiImpl implements HubApi, HubAction {
    /**
     * A HashSet, so registering the same listener twice still gives one notification per event,
     * and the delivery order is not fixed.
     */
    private HashSet<HubAction> mListeners = new HashSet<>();
    /**
     * Volatile because SDK callbacks write it and the caller's thread reads it in pay, login and
     * quit.
     */
    private volatile boolean mReady = false;
    /**
     * One instance per object, so the unregister-then-register step in splashCreate always acts on
     * the same callback object.
     */
    private Application.ActivityLifecycleCallbacks mLife = new ActivityLifecycleCallbacksAdapter();

    public PackInApiImpl() {
    }

    @Override
    public void applicationAttach(@NonNull Application application) {
        Lgs.v("applicationAttach", application);
    }

    @Override
    public void applicationCreate(@NonNull Application application) {
        Lgs.d("applicationCreate", application);
    }

    @Override
    public Application getApplication() {
        // No Application is kept here, so this always returns null.
        return null;
    }

    @Override
    public ApiInfo getInfo() {
        ApiInfo apiInfo = new ApiInfo();
        // Builds a new ApiInfo on each call, holding only the channel key and channel version from
        // BuildConfig.
        apiInfo.setChannel(BuildConfig.channelKey);
        apiInfo.setChannelVersion(BuildConfig.channelVerson);
        return apiInfo;
    }

    @Override
    public void splashCreate(@NonNull final Activity activity) {
        Lgs.d("splashCreate", activity);
        // Missing keys (a failed game/config clears them) are reported as 9100, not passed to init.
        SharedPreferences preferences = activity.getSharedPreferences("netease_yofun_s_config", Activity.MODE_PRIVATE);
        String appId = preferences.getString("netease_yofun_s_app_id","");
        String appKey = preferences.getString("netease_yofun_s_app_key","");
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            onInit(9100, "");
            return;
        }
        MuMuApi.setYofunChannel(activity, BuildConfig.channelKey);
        MuMuApi.getInstance().init(activity, appId, appKey,
                false, new MuMuInitCallback() {
                    @Override
                    public void onSuccess() {
                        // mReady is set before onInit(0) so a listener can call login or pay from
                        // inside its init callback without hitting the guard.
                        mReady = true;
                        onInit(0, "");
                        // The splash event waits 1000 ms on the activity's main looper. It is
                        // dropped if the activity is already finishing by then.
                        Handler handle = new Handler(activity.getMainLooper());
                        handle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!activity.isFinishing()) {
                                    onSplash();
                                }
                            }
                        }, 1 * 1000);
                    }

                    @Override
                    public void onFailed() {
                        // On failure, pay, login and quit keep throwing until a later splashCreate
                        // succeeds.
                        mReady = false;
                        onInit(9101, "");
                    }
                });

        // Routes SDK-initiated logouts to onLogout so listeners hear about them. This handler is
        // installed again on each splashCreate call.
        MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void onLogout() {
                PackInApiImpl.this.onLogout();
            }
        });

        // init for future activities
        activity.getApplication().unregisterActivityLifecycleCallbacks(mLife);
        // Unregistering mLife first means repeated splashCreate calls leave only one registration,
        // so each later activity triggers a single init.
        activity.getApplication().registerActivityLifecycleCallbacks(mLife);
    }

    @Override
    public void setDebugMode(boolean debug){

    }

    @Override
    public void pay(@NonNull final Activity activity, @NonNull final PayInfo payInfo) {
        Lgs.d("pay", activity, payInfo);
        // Throws on the caller's thread before any network request is made.
        if (!mReady) {
            throw new IllegalArgumentException("please call init first");
        }
        // The user id and channel token come from the hub-wide ApiInfo held by Api.getInstance(),
        // not from this class's getInfo.
        ApiInfo info = Api.getInstance().getInfo();
        final Map<String, Object> request = new HashMap<>();
        Map<String, Object> goodsInfo = new HashMap<>();
        request.put("user_id", info.getHubUid());
        request.put("channel_token", info.getChannelToken());
        request.put("game_order_id", payInfo.getGameOrderId());
        request.put("order_price", payInfo.getOrderPrice());
        request.put("actual_price", payInfo.getActualPrice());
        request.put("currency", payInfo.getCurrency());
        request.put("reserved", payInfo.getReserved());
        request.put("notify_url", payInfo.getNotifyUrl());
        goodsInfo.put("goods_id", payInfo.getGoodsId());
        goodsInfo.put("goods_name", payInfo.getGoodsName());
        goodsInfo.put("goods_count", payInfo.getGoodsCount());
        goodsInfo.put("goods_price", payInfo.getGoodsPrice());

        request.put("goods_info",goodsInfo);
        // The double-brace block sets the request's sign flag, body and both callbacks on the
        // anonymous Post before send is called.
        new Post<MuMuPayResponse>(ServerUrl.getCreateOrderUrl()) {{
            mSign = true;
            mContent = request;
            mSuccess = new Success<MuMuPayResponse>() {
                @Override
                public void onSuccess(@NonNull MuMuPayResponse response) {
                    // The SDK takes the price as a string divided by 100. For example, an actual
                    // price of 600 becomes 6.0 and is passed as "6.0".
                    MuMuApi.getInstance().pay(activity,
                            response.getAppOrderId(),
                            response.getProductId(),
                            response.getProductName(),
                            String.valueOf(response.getActualPrice()/100.0),
                            response.getCallbackUrl(),
                            "",
                            "",
                            "",
                            new MuMuPayCallback() {
                                @Override
                                public void onFinished(int payCode) {
                                    // SDK pay codes map as follows: 0 to 0, 1 and 2 to 9002, and 3
                                    // to 9000. Any other code produces no onPay call.
                                    switch (payCode) {
                                        case 0:
                                            onPay(0, "", payInfo);
                                            return;
                                        case 1:
                                            onPay(9002, "", payInfo);
                                            return;
                                        case 2:
                                            onPay(9002, "", payInfo);
                                            return;
                                        case 3:
                                            onPay(9000, "", payInfo);
                                            return;
                                    }
                                }
                            });
                }
            };
            mFail = new Fail() {
                @Override
                public void onFail(int code, String msg) {
                    // Server failures 9002, 9003, 9004 and 9006 are passed through unchanged. Any
                    // other code, such as 500, is reported as 9000 together with the server
                    // message.
                    int status = 9000;
                    switch (code) {
                        case 9002:
                        case 9003:
                        case 9004:
                        case 9006:
                            status = code;
                            break;
                    }
                    onPay(status, msg, payInfo);
                }
            };
        }}.send();
    }

    @Override
    public void login(@NonNull final Activity activity) {
        Lgs.d("login", activity);
        // Same init guard as pay. It throws before the SDK login screen can open.
        if (!mReady) {
            throw new IllegalArgumentException("please call init first");
        }
        MuMuApi.getInstance().login(activity, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo muMuLoginInfo) {
                // The UserInfo is filled before the result code is checked, so listeners receive
                // the SDK's fields even on failure.
                UserInfo userInfo = new UserInfo();
                userInfo.setUid(muMuLoginInfo.getUid());
                userInfo.setToken(muMuLoginInfo.getGameUserToken());
                userInfo.setNickName(muMuLoginInfo.getNickName());
                // Login codes map 0 to 0, 1 to 9002 and 2 to 9000. Other codes produce no onLogin
                // call.
                switch (muMuLoginInfo.getCode()) {
                    case 0:
                        onLogin(0, "", userInfo);
                        break;
                    case 1:
                        onLogin(9002, "", userInfo);
                        break;
                    case 2:
                        onLogin(9000, "", userInfo);
                        break;
                }
            }
        });
    }

    @Override
    public void quit(@NonNull final Activity activity) {
        Lgs.d("quit", activity);
        if (!mReady) {
            throw new IllegalArgumentException("please call init first");
        }
        MuMuApi.getInstance().quit(activity, new MuMuQuitCallback() {
            @Override
            public void onCancel() {//取消退出
                PackInApiImpl.this.onQuit(false);
            }

            @Override
            public void onConfirm() {//确定退出
                PackInApiImpl.this.onQuit(true);
                // The global callback is cleared after onQuit(true) and before exit, so a logout
                // event raised during exit does not reach listeners.
                MuMuApi.getInstance().setMuMuGlobalEventCallback(null);
                MuMuApi.getInstance().exit();
            }
        });
    }

    @Override
    public void logout(@NonNull Activity activity) {
        Lgs.d("logout", activity);
        // Has no init guard. Listeners hear of a logout only through the global event callback set
        // in splashCreate, not from this method.
        MuMuApi.getInstance().logout(activity);
    }

    @Override
    public void register(@NonNull HubAction hubAction) {
        // Listeners must be registered before splashCreate, or they miss the init and splash
        // events.
        mListeners.add(hubAction);
    }

    @Override
    public void unregister(@NonNull HubAction hubAction) {
        mListeners.remove(hubAction);
    }

    @Override
    public void onInit(int status, String message) {
        // Each on* method here follows the same pattern: it forwards the event to every listener
        // in the set and skips null entries.
        for (HubAction listener : mListeners) {
            if (listener != null) {
                listener.onInit(status, message);
            }
        }
    }

    @Override
    public void onSplash() {
        for (HubAction listener : mListeners) {
            if (listener != null) {
                listener.onSplash();
            }
        }
    }

    @Override
    public void onLogin(int status, String message, @NonNull UserInfo userInfo) {
        for (HubAction listener : mListeners) {
            if (listener != null) {
                listener.onLogin(status, message, userInfo);
            }
        }
    }

    @Override
    public void onPay(int status, String message, @NonNull PayInfo payInfo) {
        for (HubAction listener : mListeners) {
            if (listener != null) {
                listener.onPay(status, message, payInfo);
            }
        }
    }

    @Override
    public void onLogout() {
        for (HubAction listener : mListeners) {
            if (listener != null) {
                listener.onLogout();
            }
        }
    }

    @Override
    public void onQuit(boolean realQuit) {
        for (HubAction listener : mListeners) {
            if (listener != null) {
                listener.onQuit(realQuit);
            }
        }
    }

    /**
     * Runs for every activity created after splashCreate and starts SDK init again for activities
     * outside the excluded packages.
     */
    private static class ActivityLifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Activities that are already finishing are skipped, as are those whose class name is
            // empty or starts with the plugin, com.alipay.sdk.app or com.obbedex.services
            // prefixes.
            if (!activity.isFinishing()) {
                String cls = activity.getClass().getName();
                if (!TextUtils.isEmpty(cls) && !cls.startsWith("com.netease.yofun.plugin")
                        && !cls.startsWith("com.alipay.sdk.app")
                        && !cls.startsWith("com.obbedex.services")) {
                    SharedPreferences preferences = activity.getSharedPreferences("netease_yofun_s_config", Activity.MODE_PRIVATE);
                    String appId = preferences.getString("netease_yofun_s_app_id","");
                    String appKey = preferences.getString("netease_yofun_s_app_key","");
                    MuMuApi.setYofunChannel(activity, BuildConfig.channelKey);
                    // The init result goes to a no-op callback, so these inits never change mReady
                    // or notify listeners. The keys are read fresh from preferences each time.
                    MuMuApi.getInstance().init(activity, appId, appKey,
                            false, new MuMuInitCallbackAdapter());
                }
            }
        }

        /**
         * Only onActivityCreated has any effect. The other lifecycle hooks are empty.
         */
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Empty init callback used when the init outcome is not needed, as in the lifecycle re-init
     * above.
     */
    public static class MuMuInitCallbackAdapter implements MuMuInitCallback {

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailed() {
        }
    }
}
