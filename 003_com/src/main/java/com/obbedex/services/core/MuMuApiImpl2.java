/*
 * Acts as the single entry point of an SDK for a host game, exposing init, login, payment, quit,
 * logout, event upload, splash and teardown on one lazily created singleton. Init first fetches
 * privacy dialog info. If a newer policy must be accepted, it shows a dialog and runs the full
 * setup in initSdk only after the user agrees; otherwise it runs the setup directly. Results
 * return to the game through callbacks stored on the shared dispatcher from getHandler. Login
 * state sits in currentActivity and loginCallback and is cleared by a lifecycle listener, while
 * kill releases the managers and nulls the application and singleton.
 */
package com.obbedex.services.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.obbedex.services.antiaddiction.AntiAddictionManager;
import com.obbedex.services.activity.ActivityCollector;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.PrivacyDialogInfo;
import com.obbedex.services.api.envelope.UpgradeEnvelope;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.external.MuMuApiInterface;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.login.LoginHelper;
import com.obbedex.services.login.WebVerifyFragment;
import com.obbedex.services.login.share.ShareLoginManager;
import com.obbedex.services.upgrade.UpgradeManager;
import com.obbedex.services.util.AnalyticsUtils;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.SdkSession;
import com.obbedex.services.util.PostInitTask;
import com.obbedex.services.util.Logger;
import com.obbedex.services.util.MuMuChannelUtil;
import com.obbedex.services.util.ResourceIds;
import com.obbedex.services.view.MuMuFloatingManager;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKInitConfig;

import java.util.ArrayList;

/**
 * SDK 入口类
 */

public class MuMuApiImpl2 implements MuMuApiInterface {

    /**
     * 全局唯一实例
     */
    private static MuMuApiImpl2 instance;
    /**
     * setApplication sets this only while it is null, but both init paths overwrite it; kill
     * resets it to null, after which getApplication throws and isReleased returns true.
     */
    private Application application;
    /**
     * Created together with the instance, so callbacks stored by pay, login, quit and the privacy
     * step live until kill clears them or the singleton is dropped.
     */
    private final CallbackDispatcher handler = new CallbackDispatcher();
    /**
     * Created at most once per instance in initSdk and reused by later inits; kill releases it and
     * sets it to null.
     */
    private SdkSession sessionHelper;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private MuMuApiImpl2() {}

    /**
     * Synchronized so that concurrent first calls create one object; after kill nulls instance,
     * the next call builds a fresh one with no application, session or callbacks.
     */
    public static synchronized MuMuApiImpl2 getInstance() {
        if (instance == null) {
            instance = new MuMuApiImpl2();
        }
        return instance;
    }

    /**
     * Throws IllegalAccessError until an init or setApplication has stored the application, and
     * throws again after kill.
     */
    public static Application getApplication() {
        Application application = getInstance().application;
        if (application == null) {
            throw new IllegalAccessError("please call this function after init");
        }
        return application;
    }

    /**
     * The first caller wins, so a later call with a different application is ignored; init can
     * still replace it.
     */
    public static void setApplication(@NonNull Application application) {
        Log.d("MuMuApiImpl", "setApplication: application = " + application);
        if(getInstance().application == null){
            getInstance().application = application;
        }
    }

    @Nullable
    public static String getMetaDataString(Context context,String key){
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            return null;
        }
        if (applicationInfo.metaData == null) {
            return null;
        }
        return applicationInfo.metaData.getString(key);
    }

    @Override
    public void init(Activity activity, @NonNull MuMuInitCallback callback) {
        String appId = getMetaDataString(activity, "mumu.sdk.app_id");
        String appKey = getMetaDataString(activity, "mumu.sdk.app_key");

        if(TextUtils.isEmpty(appId)){
            throw new RuntimeException("Please Config the meta-data: mumu.sdk.app_id in AndroidManifest.xml");
        }
        if(TextUtils.isEmpty(appKey)){
            throw new RuntimeException("Please Config the meta-data: mumu.sdk.app_key in AndroidManifest.xml");
        }

        init(activity, appId, appKey, false, callback);
    }

    @Override
    public void init(Activity activity, String appId, String appKey, boolean isDebug, @NonNull MuMuInitCallback callback) {
        checkPrivacyAndInit(activity, appId, appKey, isDebug, callback);
    }

    /**
     * Throws before touching any state if appId, appKey or the channel meta-data is empty. The
     * order of setup matters: UserDataManager must be initialized before the API client, which
     * reads its client id. Analytics follows and tracks init at once, then come the session,
     * anti-addiction, heartbeat, share login, SDKApi and the upgrade check.
     */
    private void initSdk(Activity activity,
                         String appId,
                         String appKey,
                         boolean debug,
                         @NonNull MuMuInitCallback callback) {
        if(TextUtils.isEmpty(appId)||TextUtils.isEmpty(appKey)){
            throw new RuntimeException("AppId or AppKey is Empty!Please check your params!");
        }
        String appChannel = MuMuChannelUtil.getChannel(activity);
        if(TextUtils.isEmpty(appChannel)){
            throw new RuntimeException("Please Config the meta-data: mumu.sdk.app_channel in AndroidManifest.xml!");
        }

        Logger.log("tag: 096f6e04a30024280091bcb1118f409f0617713e");

        application = activity.getApplication();

        // Runs again with the arguments already used in checkPrivacyAndInit and must precede the
        // next line, which reads the client id from this manager.
        UserDataManager.init(debug, appId, appKey);

        MumuApiClient.getInstance().init(appId, UserDataManager.getInstance().getClientId(), appChannel);

        // Here the last flag is false and the real channel is passed, whereas the early call in
        // checkPrivacyAndInit used true and a literal channel string.
        AnalyticsUtils.initAnalytics(appId, appChannel, debug, false);

        AnalyticsUtils.trackInitSdk();

        if(sessionHelper == null) {
            sessionHelper = new SdkSession(activity, appId);
        }

        //初始化防沉迷
        AntiAddictionManager.instance.init(appId, activity);

        HeartBeatManager.instance.attach(activity);
        ShareLoginManager.instance.init(activity);
        SDKInitConfig initConfig = new SDKInitConfig();
        // The debug flag selects only the host; every other config value is the same in both
        // modes.
        initConfig.setHost(debug ? "sdktest.gateway.example" : "sdk.gateway.example");
        initConfig.setAppId(appId);
        initConfig.setAppKey(appKey);
        initConfig.setAppChannel(appChannel);
        initConfig.setSdkVersion("1.0");
        // The result callback body is empty, so initSdk goes on without waiting for this result.
        SDKApi.getInst().init(activity, initConfig, new SDKInitCallBack() {
            @Override
            public void initCallBack(int i, String s, SDKChannelEnum[] sdkChannelEnums) {

            }
        });
        // Starts before the success callback; if an update exists, the upgrade screen opens on the
        // same activity.
        checkUpgrade(activity);

        // The caller is told about success before PostInitTask runs.
        callback.onSuccess();
        PostInitTask.run();
    }

    /**
     * Runs a light pre-init of the application, user data and analytics so the privacy request can
     * be made. A server or network error ends in callback.onFailed, and initSdk is never reached.
     */
    private void checkPrivacyAndInit(Activity activity, String appId, String appKey, boolean debug, @NonNull MuMuInitCallback callback) {
        application= activity.getApplication();

        UserDataManager.init(debug, appId, appKey);

        AnalyticsUtils.initAnalytics(appId,"appChannel", debug, true);

        MumuApiClient.getInstance().getPrivacyDialogInfo(new EnvelopeCallback<PrivacyDialogInfo>(activity) {
            @Override
            public void showError(int code, String message) {
                callback.onFailed();
            }

            @Override
            public void onSuccess(final PrivacyDialogInfo info) {
                // Shows the dialog only for a non-null info with a positive lastShowTime newer
                // than the stored one and a non-empty privacyUrl. For example, stored 100 and
                // server 150 shows the dialog, while stored 150 and server 150 goes straight to
                // initSdk.
                if(info!=null
                        && info.lastShowTime>0
                        && SdkPreferences.getLastShowPrivacyDialogTime()<info.lastShowTime
                        && !TextUtils.isEmpty(info.privacyUrl)){
                    // The verify callback is placed on the shared dispatcher before the dialog
                    // starts, so the dialog's result has a receiver.
                    getInstance().getHandler().setPrivacyCallback(
                            new WebVerifyFragment.VerifyCallback(){
                                @Override
                                public void onSuccess(String agreeUrl) {
                                    // Storing the server time before init means this policy
                                    // version is not shown again on later launches.
                                    SdkPreferences.setLastShowPrivacyDialogTime(info.lastShowTime);
                                    initSdk(activity, appId, appKey, debug, callback);
                                }

                                @Override
                                public void onFailure(String disagreeUrl) {
                                    // Refusing finishes the host activity, and the init callback
                                    // gets neither success nor failure.
                                    if(activity!=null) {
                                        activity.finish();
                                    }
                                }
                            }
                    );

                    // The dialog shows info.content; privacyUrl only decides whether the dialog
                    // appears.
                    LaunchActivity.startPrivacyDialog(activity, info.content);
                }else{
                    initSdk(activity, appId, appKey, debug, callback);
                }
            }
        });
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        // Switches log verbosity and the SDKApi debug mode together.
        Logger.setDebugMode(isDebug);
        SDKApi.getInst().setDebugMode(isDebug);
        // Analytics stays on in release builds too; the debug flag does not switch it.
        AnalyticsUtils.setAnalyticsEnabled(true);
    }
    
    @Override
    public void pay(Activity activity, String appOrderId, String productId, String productName, String price, String callbackUrl, String customData, String serverId, String roleId, @NonNull MuMuPayCallback callback) {
        Logger.log(String.format("[app --> sdk] pay : appOrderId: [%s] productId: [%s] productName: [%s] price: [%s] callbackUrl: [%s] customData: [%s] serverId: [%s] roleId: [%s]", appOrderId, productId, productName, price, callbackUrl, customData, serverId, roleId));
        // The callback is stored on the dispatcher before the payment screen launches; the
        // analytics event always reports the price in CNY.
        getHandler().setPayCallback(callback);
        LaunchActivity.startPayment(activity, appOrderId, productId, productName, price, callbackUrl, customData, serverId, roleId,1);
        AnalyticsUtils.trackPaymentRequest(price, "CNY", appOrderId, productId, productName, serverId,roleId);

    }

    /**
     * Callback from the latest login call, read by the wrapper in registerLoginCallback and
     * cleared when currentActivity is destroyed.
     */
    MuMuLoginCallback loginCallback;
    /**
     * Activity of the latest login; the floating view attaches to it on success, and while it is
     * null registerLoginCallback registers nothing.
     */
    Activity currentActivity;
    /**
     * Kept so that the next login can unregister it, leaving at most one such listener registered
     * by this class at a time.
     */
    private Application.ActivityLifecycleCallbacks loginLifecycleCallbacks;
    @Override
    public void login(Activity activity, @NonNull MuMuLoginCallback callback) {
        Logger.log("[app --> sdk] login");
        //设置当前activity
        this.currentActivity = activity;
        this.loginCallback = callback;
        // Each login call replaces the previous lifecycle listener. The listener clears the fields
        // only if the destroyed activity is the current one.
        if (loginLifecycleCallbacks != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(loginLifecycleCallbacks);
        }
        loginLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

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
                // The comparison is by identity, so destroying any other activity leaves the login
                // state untouched.
                if(activity == currentActivity) {
                    currentActivity = null;
                    loginCallback = null;
                }
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(loginLifecycleCallbacks);
        //注册回调
        registerLoginCallback();
        // Auto login starts only after the wrapper callback has been stored on the dispatcher.
        LoginHelper.autoLogin(activity);
        AnalyticsUtils.trackEvent("login_request");
    }

    @Override
    public void registerLoginCallback() {
        // Wraps loginCallback in a dispatcher callback that forwards each result to the game
        // first. On code 0 it then starts anti-addiction, the heartbeat with uid and token, and
        // the floating view; any other code or a null info hides the floating view.
        if (currentActivity != null) {
            getHandler().setLoginCallback(new MuMuLoginCallback() {
                @Override
                public void onEvent(MuMuLoginInfo loginInfo) {
                    //外部回调
                    if(loginCallback!=null) {
                        // loginCallback is read when the event arrives rather than captured, so
                        // results reach the callback from the most recent login call.
                        loginCallback.onEvent(loginInfo);
                    }
                    if(loginInfo!=null&&loginInfo.getCode()==0) {
                        AntiAddictionManager.instance.onLogin(loginInfo);
                        HeartBeatManager.instance.start(loginInfo.getUid(),loginInfo.getGameUserToken());
                        MuMuFloatingManager.getInstance().attach(currentActivity);
                        MuMuFloatingManager.getInstance().show(currentActivity);
                        AnalyticsUtils.trackAccountLogin(loginInfo.getUid(), "login_success");
                    }else{
                        Logger.error("handleLogin onEvent:fail");
                        MuMuFloatingManager.getInstance().hide();
                    }
                }
            });
        }
    }

    @Override
    public void quit(Activity activity, @NonNull final MuMuQuitCallback callback) {
        Logger.log("[app --> sdk] quit");
        getHandler().setQuitCallback(new MuMuQuitCallback() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onConfirm() {
                MuMuFloatingManager.getInstance().hide();
                AntiAddictionManager.instance.stop();
                HeartBeatManager.instance.destroy(true);
                callback.onConfirm();
            }

        });
        LaunchActivity.startExitDialog(activity);
    }

    @Override
    public void logout(Activity activity) {
        // Marks the stored login info as logged out rather than deleting it. The dispatcher's
        // logout notice goes out before analytics, anti-addiction and heartbeat shut down, and the
        // heartbeat gets false here, unlike quit.
        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
        if (loginInfo != null) {
            loginInfo.setLogin(false);
            UserDataManager.getInstance().saveLoginInfo(loginInfo);
        }

        MuMuFloatingManager.getInstance().hide();
        // Finishes every tracked activity whose class name matches the H5 launch activity.
        ActivityCollector.finishActivitiesByName(H5LaunchActivity.class.getName());
        getInstance().getHandler().dispatchLogout();
        AnalyticsUtils.logout();
        AntiAddictionManager.instance.onLogout();
        HeartBeatManager.instance.destroy(false);
    }

    public void syncCookies(Context context, String url, ArrayList<String> cookieList) {
        // Writes each cookie for url into the WebView store, then persists with flush on API 21
        // and above or CookieSyncManager.sync below; a null or empty list still enables cookies
        // and persists.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().setAcceptCookie(true);
        if (cookieList != null && cookieList.size() > 0) {
            for (String cookie : cookieList) {
                CookieManager.getInstance().setCookie(url, cookie);
            }
        }
        CookieManager.getInstance().getCookie(url);
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void setMuMuGlobalEventCallback(@Nullable MuMuGlobalEventCallback eventCallback) {
        getHandler().setEventCallback(eventCallback);
    }

    @Override
    public void exit() {
        /* do nothing */
    }

    public boolean isReleased() {
        // True after kill, or before any init or setApplication has stored the application.
        return application == null || instance == null;
    }

    @Override
    public void kill() {
        Log.d("MuMuApiImpl", "kill: ");
        // Teardown runs in this order: SDKApi exit, resources, callbacks, an analytics flush,
        // anti-addiction, heartbeat and session. State is nulled afterwards, so a later
        // getInstance builds a fresh object while old references keep the released one.
        SDKApi.getInst().exit();
        try {
            // NoClassDefFoundError is swallowed so the rest of the teardown continues when the
            // resource class cannot load.
            ResourceIds.release();
        } catch (NoClassDefFoundError ignored) {

        }
        getHandler().clearCallbacks();
        AnalyticsUtils.flushEvents();
        AntiAddictionManager.instance.stop();
        HeartBeatManager.instance.destroy(false);

        if (sessionHelper != null) {
            sessionHelper.release();
        }
        sessionHelper = null;
        application = null;
        instance = null;
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String roleLevel, String serverId, String roleId, String roleName, String roleGender) {
        // Nothing is sent when no login info is stored; otherwise the game uid goes out as a
        // string.
        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
        if (loginInfo != null) {
            AnalyticsUtils.trackGameEvent(eventType, String.valueOf(loginInfo.getGameUid()), roleLevel, serverId, roleId, roleName, roleGender);
        }

    }

    @Override
    public void splash(@NonNull Activity activity) {
        // Shows a full-screen, non-cancelable dialog on an opaque white background for 3000 ms;
        // onTick fires every 1000 ms but does nothing.
        final Dialog dialog = new Dialog(activity, ResourceIds.StyleRes.dialogTheme);
        dialog.setContentView(ResourceIds.LayoutRes.splash);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        CountDownTimer timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Dismissal is skipped when the activity is already finishing once the timer ends.
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        };
        timer.start();
    }

    @Override
    public CallbackDispatcher getHandler() {
        // Returns the one dispatcher of this instance, through which every callback setter in this
        // class goes.
        return handler;
    }

    @Nullable
    public SdkSession getSessionHelper() {
        // Null before initSdk has run and again after kill.
        return sessionHelper;
    }

    private void checkUpgrade(@NonNull final Activity activity) {
        // Only onUpgrade is handled: it opens the upgrade screen on the init activity with the
        // returned envelope.
        UpgradeManager.instance.check(activity, new UpgradeManager.UpgradeCallback() {
            @Override
            public void onUpgrade(@NonNull UpgradeEnvelope upgradeEnvelope) {
                MultiLaunchActivity.startUpgrade(activity, upgradeEnvelope);
            }
        });
    }
}
