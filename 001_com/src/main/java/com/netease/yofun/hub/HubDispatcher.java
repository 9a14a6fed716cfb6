/*
 * Forwards the public API to a delegate implementation and gates login, payment and splash
 * start-up behind InitHelper.StartupGate checks. The delegate is loaded in applicationAttach,
 * either through this class's own class loader when the wrapper class is bundled or through a
 * plugin class loader. The dispatcher registers itself as the delegate's listener, so the
 * delegate's results come back through the HubAction methods here, which pass each one on to every
 * registered listener. applicationAttach must run first: getApplication throws until then, and
 * every forwarding call does nothing while no delegate exists. A successful channel login is
 * registered with the hub server before listeners hear of it.
 */
package com.netease.yofun.hub;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.widget.Toast;

import com.netease.yofun.core.DeviceInfo;
import com.netease.yofun.core.PluginLoader;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.HttpClient;

import java.util.HashSet;

/**
 * 对外api的实现，调用插件实现前先检查配置状态，比如是否禁止登录、支付，签名是否正确
 */
public final class HubDispatcher implements HubAction, HubApi {

    /**
     * Stays null if loading fails, and then every forwarding method silently does nothing.
     */
    private HubApi delegate = null;
    /**
     * Replaced by the delegate's own info in applyInfo; until then getInfo returns this empty
     * instance.
     */
    private ApiInfo apiInfo = new ApiInfo();
    /**
     * A set, so a listener registered twice still gets each callback once; the order of
     * notification is not defined.
     */
    private HashSet<HubAction> listeners = new HashSet<HubAction>();
    /**
     * Set by findClassLoader. When true, splashCreate forwards even if config loading failed, and
     * login asks StartupGate to verify the signature.
     */
    private boolean packIn = false;
    private Application application = null;
    /**
     * The activity of the login in progress, kept so a failed hub registration can log that
     * session out; cleared once the outcome is settled.
     */
    private Activity loginActivity = null;

    /**
     * Class.forName throws rather than returning null, so packIn becomes true exactly when the
     * wrapper class resolves; any exception leaves it false.
     */
    private ClassLoader findClassLoader(Application application) {
        try {
            packIn = Class.forName("com.netease.yofun.wrapper.PackInApiImpl") != null;
        } catch (Exception e) {
            // class absent: not packed in
        }
        Lgs.d("isPackIn", packIn);
        if (packIn) {
            return getClass().getClassLoader();
        } else {
            return PluginLoader.getPluginClassLoader(application);
        }
    }

    /**
     * Keeps the delegate's ApiInfo object, stamps the client and app ids into it, and adds the
     * channel values as request headers on HttpClient.
     */
    private void applyInfo(ApiInfo info) {
        apiInfo = info;
        apiInfo.setHubDeviceId(DeviceInfo.getClientId());
        apiInfo.setHubAppId(DeviceInfo.getAppId());
        HttpClient.getInstance().addHeader("X-Param-channel-cv", info.getChannelVersion());
        HttpClient.getInstance().addHeader("X-Param-channel", info.getChannel());
    }

    @Override
    public void applicationAttach(Application application) {
        this.application = application;
        // A repeat call only refreshes the stored application and does not load a second delegate.
        if (delegate != null) {
            return;
        }
        ClassLoader classLoader = findClassLoader(application);
        if (classLoader == null) {
            Lgs.e("cant find class loader");
            return;
        }
        try {
            // newInstance needs an accessible no-argument constructor; any failure is logged and
            // leaves delegate null.
            Object obj = classLoader.loadClass("com.netease.yofun.wrapper.PackInApiImpl").newInstance();
            if (obj instanceof HubApi) {
                delegate = (HubApi) obj;
            }
        } catch (Exception e) {
            Lgs.e("applicationAttach fail with reason:", e);
            return;
        }
        if (delegate == null) {
            Lgs.e("applicationAttach fail, can't find class", "com.netease.yofun.wrapper.PackInApiImpl");
            return;
        }
        // The delegate gets the application first, then this dispatcher registers so delegate
        // callbacks flow through here, and only then is its info read and applied.
        delegate.applicationAttach(application);
        delegate.register(this);
        applyInfo(delegate.getInfo());
        Lgs.v("done applicationAttach");
    }

    @Override
    public void applicationCreate(Application application) {
        if (delegate != null) {
            delegate.applicationCreate(application);
        }
    }

    @Override
    public Application getApplication() {
        // InitHelper reads its SharedPreferences through this method, so config checks also throw
        // before applicationAttach.
        if (application == null) {
            throw new IllegalArgumentException(
                "init error, " +
                "please call Api.getInstance().applicationAttach at application attachBaseContext");
        }
        return application;
    }

    @Override
    public ApiInfo getInfo() {
        return apiInfo;
    }

    @Override
    public void login(final Activity activity) {
        // Stored before the asynchronous check so that onLogin can later log out this activity.
        loginActivity = activity;
        // needVerify is packIn, so the signature is only checked when the wrapper is bundled. A
        // non-zero code (a config error, 9006 when login is forbidden, or 9007 when the signature
        // does not match) goes to listeners as a failed login with an empty UserInfo, and the
        // delegate is not called.
        InitHelper.StartupGate.checkSignature(packIn, new InitHelper.ResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (code == 0) {
                    if (delegate != null) {
                        delegate.login(activity);
                    }
                } else {
                    onLogin(code, msg, new UserInfo());
                }
            }
        });

    }

    @Override
    public void logout(Activity activity) {
        if (delegate != null) {
            delegate.logout(activity);
        }
    }

    @Override
    public void onInit(int code, String message) {
        for (HubAction item : listeners) {
            if (item != null) {
                item.onInit(code, message);
            }
        }
    }

    @Override
    public void onLogin(int code, String message, final UserInfo info) {
        // A failed channel login goes straight to listeners; a successful one is first registered
        // with the hub, and listeners get the result of that registration instead.
        if (code != 0) {
            loginActivity = null;
            for (HubAction item : listeners) {
                if (item != null) {
                    item.onLogin(code, message, info);
                }
            }
        } else {
            // On success registerUser has already replaced info's uid with the hub uid before
            // listeners see it.
            InitHelper.registerUser(info, new InitHelper.UserCallback() {
                @Override
                public void onUserResult(int code, String msg, UserInfo info) {
                    for (HubAction item : listeners) {
                        if (item != null) {
                            item.onLogin(code, msg, info);
                        }
                    }
                    if (code == 0) {
                        loginActivity = null;
                    } else if(loginActivity != null){
                        // Registration failed after the channel login succeeded, so the channel
                        // session is logged out 400 ms later on the activity's main looper.
                        // Nothing is scheduled if loginActivity is already null.
                        Handler h = new Handler(loginActivity.getMainLooper());
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                logout(loginActivity);
                                loginActivity = null;
                            }
                        }, 400);
                    }
                }
            });
        }
    }

    @Override
    public void onLogout() {
        for (HubAction item : listeners) {
            if (item != null) {
                item.onLogout();
            }
        }
    }

    @Override
    public void onPay(int code, String message, PayInfo info) {
        for (HubAction item : listeners) {
            if (item != null) {
                item.onPay(code, message, info);
            }
        }

    }

    @Override
    public void onQuit(boolean hasUI) {
        for (HubAction item : listeners) {
            if (item != null) {
                item.onQuit(hasUI);
            }
        }
    }

    @Override
    public void onSplash() {
        for (HubAction item : listeners) {
            if (item != null) {
                item.onSplash();
            }
        }
    }


    @Override
    public void pay(final Activity activity, final PayInfo payInfo) {
        // Listeners get onPay with an empty PayInfo for any config error and for 9006 when payment
        // is forbidden.
        InitHelper.StartupGate.checkPayment(new InitHelper.ResultCallback() {
            @Override
            public void onResult(int code, String message) {
                if (code == 0) {
                    if (delegate != null) {
                        delegate.pay(activity, payInfo);
                    }
                } else {
                    onPay(code, message, new PayInfo());
                }
            }
        });
    }

    @Override
    public void quit(Activity activity) {
        if (delegate != null) {
            delegate.quit(activity);
        }
    }

    @Override
    public void register(HubAction listener) {
        // Adding a listener that is already present has no effect.
        listeners.add(listener);
    }

    @Override
    public void setDebugMode(boolean debug) {
        // The log flag is set even when no delegate was loaded.
        Lgs.setDebug(debug);
        if (delegate != null) {
            delegate.setDebugMode(debug);
        }
    }

    @Override
    public void splashCreate(final Activity activity) {
        // checkConfig always forces both device init and config to be fetched from the server
        // again.
        InitHelper.StartupGate.checkConfig(new InitHelper.ResultCallback() {
            @Override
            public void onResult(int code, String message) {
                // With packIn true, the delegate starts even when config loading failed.
                if (packIn || code == 0) {
                    if (delegate != null) {
                        delegate.splashCreate(activity);
                    }
                } else {
                    // Once the activity is finishing, the retry loop stops. Otherwise it toasts
                    // and retries every second with no upper bound.
                    if (activity.isFinishing()) {
                        Lgs.e("fail to init, user cancel");
                        return;
                    }
                    //失败可以弹窗重试
                    Toast.makeText(activity, "初始化失败！请检查网络或参数配置", Toast.LENGTH_SHORT).show();
                    // The retry calls splashCreate again, which starts a fresh forced config
                    // fetch.
                    HttpClient.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.isFinishing()) {
                                Lgs.e("fail to init, user cancel");
                                return;
                            }
                            splashCreate(activity);
                        }
                    }, 1000);
                }
            }
        });

    }

    @Override
    public void unregister(HubAction listener) {
        // Removing a listener that was never registered does nothing.
        listeners.remove(listener);
    }
}
