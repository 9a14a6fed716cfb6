/*
 * Routes game calls to a channel implementation of HubApi loaded by reflection, and passes its
 * events on to registered HubAction listeners. applicationAttach must run first: it picks a class
 * loader, instantiates the implementation, registers this object as its listener and copies its
 * ApiInfo. Login and pay first pass ConfigLoader checks. After a successful channel login, a
 * forced config refresh and a user registration run before listeners hear the result, and a failed
 * registration triggers a delayed logout.
 */
package com.netease.yofun.hub;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.core.DeviceInfo;
import com.netease.yofun.core.PluginLoader;

import java.util.HashSet;

/**
 * Hub接口,用于处理用户事件，以及路由指令
 */
public final class HubManager implements HubAction, HubApi {
    /**
     * Null until applicationAttach succeeds; calls forwarded to the channel are skipped while it
     * is null.
     */
    private HubApi packInApi = null;
    private ApiInfo apiInfo = new ApiInfo();
    /**
     * A HashSet, so registering the same listener object twice still delivers each event once, and
     * the order of delivery is not defined.
     */
    private HashSet<HubAction> listeners = new HashSet<>();
    // 是否内置hub打包模式
    private boolean packIn = false;
    /**
     * Set before the implementation is loaded, so getApplication works even when loading fails.
     */
    private Application application = null;
    /**
     * The activity of the login in progress, kept so that a failed registration can log out on it;
     * it is cleared once login ends either way.
     */
    private Activity currentActivity = null;

    /**
     * 内置模式下使用当前ClassLoader，否则加载外部的ClassLoader
     * @return 用于加载PackInApiImpl的ClassLoader
     */
    @Nullable
    private ClassLoader resolveClassLoader(Application app) {
        // 先尝试内包模式的接口加载
        try {
            // Class.forName either returns a class or throws, so packIn becomes true exactly when
            // the class is visible; on an exception it keeps its previous value.
            packIn = Class.forName("com.netease.yofun.wrapper.PackInApiImpl") != null;
        } catch (Exception ignored) {
        }
        Lgs.d("isPackIn", packIn);
        // Pack-in mode reuses this class's loader; otherwise PluginLoader supplies one, which the
        // caller checks for null.
        return packIn ? this.getClass().getClassLoader() : PluginLoader.getPluginClassLoader(app);
    }

    /**
     * 重试初始化流程
     * @param activity 触发初始化的Activity，重试时继续使用这个Activity
     */
    private void retrySplash(final Activity activity) {
        // The finishing check happens both before scheduling and inside the delayed task, so
        // closing the activity during the wait stops the retries.
        if (activity.isFinishing()) {
            Lgs.e("fail to init, user cancel");
        } else {
            // Each retry calls splashCreate again, which may schedule another retry, so failures
            // repeat every 1000 ms.
            com.netease.yofun.network.HttpClient.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        Lgs.e("fail to init, user cancel");
                    } else {
                        splashCreate(activity);
                    }
                }
            }, 1000);
        }
    }

    /**
     * 保存ApiInfo字段，同步请求头中的渠道信息
     * @param info 业务接口信息
     */
    private void updateApiInfo(ApiInfo info) {
        // Replaces the whole ApiInfo object, then overwrites its hub device and app ids with
        // values from DeviceInfo.
        apiInfo = info;
        apiInfo.setHubDeviceId(DeviceInfo.getClientId());
        apiInfo.setHubAppId(DeviceInfo.getAppId());
        // The channel headers go onto the HttpClient singleton, so requests sent after attach
        // carry them.
        com.netease.yofun.network.HttpClient.getInstance().addHeader("X-Param-channel-cv", info.getChannelVersion());
        com.netease.yofun.network.HttpClient.getInstance().addHeader("X-Param-channel", info.getChannel());
    }

    @Override
    public void applicationAttach(@NonNull Application app) {
        application = app;
        // Once an implementation is loaded, later attach calls do nothing; after a failed attach a
        // retry runs the full load again.
        if (packInApi == null) {
            ClassLoader loader = resolveClassLoader(app);
            if (loader == null) {
                Lgs.e("cant find class loader");
                return;
            }

            try {
                // newInstance needs an accessible no-arg constructor; any reflection error is
                // logged, and attach stops with packInApi still null.
                Object item = loader.loadClass("com.netease.yofun.wrapper.PackInApiImpl").newInstance();
                // An object that does not implement HubApi leaves packInApi null and is caught by
                // the check below.
                if (item instanceof HubApi) {
                    packInApi = (HubApi) item;
                }
            } catch (Exception e) {
                Lgs.e("applicationAttach fail with reason:", e);
                return;
            }

            if (packInApi == null) {
                Lgs.e("applicationAttach fail, can't find class", "com.netease.yofun.wrapper.PackInApiImpl");
                return;
            }

            // The implementation is attached before this manager registers as its listener and
            // before its info is read.
            packInApi.applicationAttach(app);
            packInApi.register(this);
            updateApiInfo(packInApi.getInfo());
            Lgs.v("done applicationAttach");
        }
    }

    @Override
    public void applicationCreate(@NonNull Application app) {
        if (packInApi != null) {
            packInApi.applicationCreate(app);
        }
    }

    @Override
    public Application getApplication() {
        if (application == null) {
            // Thrown when applicationAttach was never called; the message names where that call
            // belongs.
            throw new IllegalArgumentException("init error, please call " +
                    "Api.getInstance().applicationAttach at application attachBaseContext");
        }
        return application;
    }

    @Override
    public ApiInfo getInfo() {
        return apiInfo;
    }

    @Override
    public void login(final @NonNull Activity activity) {
        currentActivity = activity;
        // The signature is checked only in pack-in mode.
        ConfigLoader.checkSignature(packIn, new UserRegistrar.StatusCallback() {
            @Override
            public void onResult(int code, String msg) {
                // A failed check is reported through onLogin with an empty UserInfo. That takes
                // the failure branch, which clears currentActivity without contacting the channel.
                if (code == 0) {
                    // 通过校验,通过渠道SDK登录
                    if (packInApi != null) {
                        packInApi.login(activity);
                    }
                } else {
                    //未通过校验,回调告知错误
                    onLogin(code, msg, new UserInfo());
                }
            }
        });
    }

    @Override
    public void logout(@NonNull Activity activity) {
        if (packInApi != null) {
            packInApi.logout(activity);
        }
    }

    @Override
    public void onInit(int code, String msg) {
        // Null entries are skipped, and listeners are called in the set's iteration order; the
        // other event methods below follow the same pattern.
        for (HubAction l: listeners) {
            if (l != null) {
                l.onInit(code, msg);
            }
        }
    }

    @Override
    public void onLogin(int code, String msg, @NonNull final UserInfo info) {
        // 登录失败的情况，直接回调结果
        if (code != 0) {
            // On failure, state is cleared and the result goes straight to listeners, with no
            // config refresh and no registration.
            currentActivity = null;
            for (HubAction l: listeners) {
                if (l != null) {
                    l.onLogin(code, msg, info);
                }
            }
            return;
        }
        //登录成功，刷新配置后注册用户
        ConfigLoader.forceRefreshConfig(new ConfigLoader.ConfigCallback() {
            @Override
            public void onResult(int resultCode, String resultMsg, ConfigLoader.ConfigCache resultData) {
                // Registration runs whatever the refresh result; resultCode and resultData are not
                // read.
                UserRegistrar.registerUser(info, new UserRegistrar.UserCallback() {
                    @Override
                    public void onResult(int userCode, String userMsg, UserInfo userInfo) {
                        // Listeners get the registration outcome, with the hub uid in userInfo on
                        // success, before currentActivity is cleared or a logout is scheduled.
                        for (HubAction l: listeners) {
                            if (l != null) {
                                l.onLogin(userCode, userMsg, userInfo);
                            }
                        }
                        // 注册成功，清除currentActivity
                        if (userCode == 0) {
                            currentActivity = null;
                        } else {
                            // 注册失败，延迟400ms后注销
                            if (currentActivity != null) {
                                // The logout is posted 400 ms later to the activity's main looper,
                                // and the field is cleared after it.
                                new Handler(currentActivity.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        logout(currentActivity);
                                        currentActivity = null;
                                    }
                                }, 400);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onLogout() {
        for (HubAction l: listeners) {
            if (l != null) {
                l.onLogout();
            }
        }
    }

    @Override
    public void onPay(int code, String msg, @NonNull PayInfo info) {
        for (HubAction l: listeners) {
            if (l != null) {
                l.onPay(code, msg, info);
            }
        }
    }

    @Override
    public void onQuit(boolean success) {
        for (HubAction l: listeners) {
            if (l != null) {
                l.onQuit(success);
            }
        }
    }

    @Override
    public void onSplash() {
        for (HubAction l: listeners) {
            if (l != null) {
                l.onSplash();
            }
        }
    }

    @Override
    public void pay(final @NonNull Activity activity, final @NonNull PayInfo info) {
        // Payment reaches the channel only when ConfigLoader reports 0; a ban arrives as onPay
        // with 9006 and an empty PayInfo.
        ConfigLoader.checkPayment(new UserRegistrar.StatusCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (code == 0) {
                    // 通过校验,通过渠道SDK支付
                    if (packInApi != null) {
                        packInApi.pay(activity, info);
                    }
                } else {
                    //未通过校验,回调告知错误
                    onPay(code, msg, new PayInfo());
                }
            }
        });
    }

    @Override
    public void quit(@NonNull Activity activity) {
        if (packInApi != null) {
            packInApi.quit(activity);
        }
    }

    @Override
    public void register(@NonNull HubAction action) {
        listeners.add(action);
    }

    @Override
    public void setDebugMode(boolean val) {
        // Logging is switched here even before attach, but the channel receives the setting only
        // once it is loaded.
        Lgs.setDebug(val);
        if (packInApi != null) {
            packInApi.setDebugMode(val);
        }
    }

    @Override
    public void splashCreate(final @NonNull Activity activity) {
        // refreshConfig forces device init and the config fetch on every splash, including every
        // retry.
        ConfigLoader.refreshConfig(new ConfigLoader.ConfigCallback() {
            @Override
            public void onResult(int code, String msg, ConfigLoader.ConfigCache data) {
                // 配置初始化流程
                if (packIn) {
                    // Pack-in mode continues to the channel splash whatever the code or
                    // credentials.
                    if (packInApi != null) {
                        packInApi.splashCreate(activity);
                    }
                } else {
                    // code非0时为网络问题
                    if (code == 0) {
                        // Without both appId and appKey, the splash shows a toast and retries
                        // instead of starting the channel.
                        if (data.hasAppCredentials()) {
                            if (packInApi != null) {
                                packInApi.splashCreate(activity);
                            }
                        } else {
                            Toast.makeText(activity, "初始化失败！请检查参数配置!", Toast.LENGTH_SHORT).show();
                            retrySplash(activity);
                        }
                    } else {
                        // Any nonzero code, including 9100 for an empty appId or a failed device
                        // init, shows the network toast and retries.
                        Toast.makeText(activity, "初始化失败！请检查网络!", Toast.LENGTH_SHORT).show();
                        retrySplash(activity);
                    }
                }
            }
        });
    }

    @Override
    public void unregister(@NonNull HubAction action) {
        listeners.remove(action);
    }
}
