/*
 * Implements the game-facing API as a process-wide singleton that ties together login, payment,
 * quit, logout, analytics and lifecycle helpers. Initialization runs in two stages: checkPrivacy
 * fetches privacy-dialog info, and once the dialog is accepted or not needed, initSdk sets up user
 * data, the API client, the session, anti-addiction, heartbeat and the SDKApi before reporting
 * success. The pay and quit calls, and the privacy check, first register a callback on the shared
 * CallbackDispatcher and then launch an activity, so that callback must be in place before the
 * activity starts. The login callback only reaches the dispatcher after login has stored an
 * activity. kill tears everything down and drops the singleton, so the next getInstance starts
 * with fresh state.
 */
package com.obbedex.services.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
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

import com.obbedex.services.R;
import com.obbedex.services.activity.ActivityCollector;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.antiaddiction.AntiAddictionManager;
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
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.Logger;
import com.obbedex.services.util.MuMuChannelUtil;
import com.obbedex.services.util.OptionalDependencyHelper;
import com.obbedex.services.util.PostInitTask;
import com.obbedex.services.util.SdkSession;
import com.obbedex.services.view.MuMuFloatingManager;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKInitConfig;

import java.util.ArrayList;
import java.util.Iterator;

public class MuMuApiImpl implements MuMuApiInterface {
    /**
     * Set lazily by getInstance and cleared by kill, so a call after kill gets a new object with a
     * new dispatcher and no application.
     */
    private static MuMuApiImpl instance;
    private Application application;
    /**
     * One dispatcher for the whole instance; the pay, login, quit, privacy and global-event
     * callbacks are all stored here and later invoked by the activities this class launches.
     */
    private final CallbackDispatcher handler = new CallbackDispatcher();
    private SdkSession session;
    /**
     * Package-private and cleared by the lifecycle listener registered in login when this activity
     * is destroyed.
     */
    Activity currentActivity;
    /**
     * The game's own login callback; registerLoginCallback wraps it instead of handing it to the
     * dispatcher directly, so it can be dropped without re-registering.
     */
    MuMuLoginCallback loginCallback;
    /**
     * Kept so login can unregister the previous listener and kill can remove the current one.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private MuMuApiImpl() {

    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized MuMuApiImpl getInstance() {
        if (instance == null) {
            instance = new MuMuApiImpl();
        }
        return instance;
    }

    /**
     * Reads the field through getInstance, so after kill this sees the fresh instance and throws
     * until init or setApplication runs again.
     */
    public static Application getApplication() {
        final Application application2 = getInstance().application;
        if (application2 == null) {
            throw new IllegalAccessError("please call this function after init");
        }
        return application2;
    }

    public static void setApplication(@NonNull final Application application) {
        Log.d("MuMuApiImpl", "setApplication: application = " + application);
        // Only the first application is kept; later calls are ignored while a value is set,
        // although checkPrivacy and initSdk overwrite it directly.
        if (getInstance().application == null) {
            getInstance().application = application;
        }
    }

    @Nullable
    public static String getMetaData(final Context context, final String key) {
        ApplicationInfo applicationInfo;
        try {
            // Flag 128 is PackageManager.GET_META_DATA; without it the metaData bundle is not
            // filled in and every lookup would return null.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.logException(ex);
            return null;
        }
        // An app with no meta-data entries at all yields a null bundle, which is reported the same
        // way as a missing key.
        if (applicationInfo.metaData == null) {
            return null;
        }
        return applicationInfo.metaData.getString(key);
    }

    @Override
    public void init(final Activity activity, @NonNull final MuMuInitCallback muMuInitCallback) {
        final String appId = getMetaData(activity, "mumu.sdk.app_id");
        final String appKey = getMetaData(activity, "mumu.sdk.app_key");
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("Please Config the meta-data: mumu.sdk.app_id in AndroidManifest.xml");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("Please Config the meta-data: mumu.sdk.app_key in AndroidManifest.xml");
        }
        this.init(activity, appId, appKey, false, muMuInitCallback);
    }

    @Override
    public void init(final Activity activity, final String appId, final String appKey, final boolean isDebug, @NonNull final MuMuInitCallback muMuInitCallback) {
        // All public initialization goes through the privacy check first; initSdk is reached only
        // from its callbacks.
        this.checkPrivacy(activity, appId, appKey, isDebug, muMuInitCallback);
    }

    private void initSdk(final Activity activity, final String appId, final String appKey, final boolean isDebug, @NonNull final MuMuInitCallback onInitListener) {
        // The two-argument init has already checked these, but the five-argument init passes
        // caller values straight through, so they are validated again here.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("AppId or AppKey is Empty!Please check your params!");
        } else {
            final String channel = MuMuChannelUtil.getChannel(activity);
            if (TextUtils.isEmpty(channel)) {
                throw new RuntimeException("Please Config the meta-data: mumu.sdk.app_channel in AndroidManifest.xml!");
            }
            Logger.info("tag: c675211b27318b05e783cf8c07bfe450fd8fd1a5");
            this.application = activity.getApplication();
            // UserDataManager must be initialized before the next line, because the client id
            // passed to the API client comes from it.
            UserDataManager.init(isDebug, appId, appKey);
            MumuApiClient.getInstance().init(appId, UserDataManager.getInstance().getClientId(), channel);
            AnalyticsHelper.reportEvent(appId, channel, isDebug, false);
            AnalyticsHelper.trackInitSdk();
            // The session is created only once per instance, so a repeated init keeps the existing
            // session and its app id.
            if (this.session == null) {
                this.session = new SdkSession(activity, appId);
            }
            AntiAddictionManager.instance.init(appId, activity);
            HeartBeatManager.instance.attach(activity);
            ShareLoginManager.instance.init(activity);
            SDKInitConfig sdkInitConfig = new SDKInitConfig();
            sdkInitConfig.setHost(isDebug ? "test.sdkhost.example" : "sdkhost.example");
            sdkInitConfig.setAppId(appId);
            sdkInitConfig.setAppKey(appKey);
            sdkInitConfig.setAppChannel(channel);
            sdkInitConfig.setSdkVersion("1.0");
            SDKApi.getInst().init(activity, sdkInitConfig, new SDKInitCallBack() {
                @Override
                public void initCallBack(int code, String message, SDKChannelEnum[] sdkchannelenums) {

                }
            });

            // The upgrade check is started, not awaited; onSuccess below fires right after it is
            // launched, and an upgrade screen may open later.
            this.checkUpgrade(activity);
            onInitListener.onSuccess();
            // Runs after the game's onSuccess callback has returned.
            PostInitTask.run();
        }
    }

    private void checkPrivacy(final Activity activity, final String appId, final String appKey, final boolean isDebug, MuMuInitCallback callback) {
        // The privacy request needs user data and the API client ready, but the channel is not
        // known yet, so the client is set up with empty client id and channel and initSdk sets it
        // up again later.
        this.application = activity.getApplication();
        UserDataManager.init(isDebug, appId, appKey);
        MumuApiClient.getInstance().init(appId, "", "");
        AnalyticsHelper.reportEvent(appId, "appChannel", isDebug, true);

        MumuApiClient.getInstance().getPrivacyDialogInfo(new EnvelopeCallback<PrivacyDialogInfo>(activity) {
            @Override
            public void showError(int code, String errorString) {
                // A failed request ends initialization here; initSdk is not attempted.
                callback.onFailed();
            }

            @Override
            public void onSuccess(PrivacyDialogInfo info) {
                // The dialog is shown only when the server sends a positive time newer than the
                // one stored on acceptance and a non-empty URL. Example: stored 0 and server 5
                // shows it; after acceptance 5 is stored, so a later 5 < 5 check skips it until
                // the server sends a larger value.
                if (info != null
                        && info.lastShowTime > 0
                        && SdkPreferences.getLastShowPrivacyDialogTime() < info.lastShowTime
                        && !TextUtils.isEmpty(info.privacyUrl)) {
                    // Initialization continues only after the user accepts the privacy dialog.
                    MuMuApiImpl.getInstance().getHandler().setPrivacyCallback(new WebVerifyFragment.VerifyCallback() {
                        @Override
                        public void onSuccess(String postData) {
                            // The time is saved only on acceptance, so declining shows the dialog
                            // again on the next init.
                            SdkPreferences.setLastShowPrivacyDialogTime(info.lastShowTime);
                            initSdk(activity, appId, appKey, isDebug, callback);
                        }

                        @Override
                        public void onFailure(String postData) {
                            // On decline the host activity is finished and the game's init
                            // callback is never called.
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    });
                    // The dialog content is shown from info.content; the URL is only part of the
                    // show condition.
                    LaunchActivity.startPrivacyDialog(activity, info.content);
                } else {
                    initSdk(activity, appId, appKey, isDebug, callback);
                }
            }
        });
    }

    @Override
    public void setDebugMode(boolean enabled) {
        Logger.setDebug(enabled);
        // Switches both the local logger and the SDKApi debug flag.
        SDKApi.getInst().setDebugMode(enabled);
        // Analytics stays on in release builds too; the debug flag does not switch it.
        AnalyticsHelper.setAnalyticsEnabled(true);
    }

    @Override
    public void pay(Activity activity, String appOrderId, String productId, String productName, String price, String callbackUrl, String customData, String serverId,String roleId, @NonNull MuMuPayCallback muMuPayCallback) {
        Logger.info(String.format("[app --> sdk] pay : appOrderId: [%s] productId: [%s] productName: [%s] price: [%s] callbackUrl: [%s] customData: [%s] serverId: [%s] roleId: [%s]", appOrderId, productId, productName, price, callbackUrl, customData, serverId, roleId));
        // Registered before the payment activity starts so its result has a callback to reach; a
        // second pay call replaces the earlier callback.
        this.getHandler().setPayCallback(muMuPayCallback);
        LaunchActivity.startPayment(activity, appOrderId, productId, productName, price, callbackUrl, customData, serverId, roleId, 1);
        // The analytics event always reports the currency as CNY, whatever the price string holds.
        AnalyticsHelper.trackPaymentRequest(price, "CNY", appOrderId, productId, productName, serverId, roleId);
    }

    @Override
    public void login(final Activity activity, @NonNull MuMuLoginCallback muMuLoginCallback) {
        Logger.info("[app --> sdk] login");
        currentActivity = activity;
        loginCallback = muMuLoginCallback;
        // Each login() replaces the previous lifecycle listener. Destroying the tracked activity drops
        // it and the game callback so neither outlives that activity.
        if (lifecycleCallbacks != null) {
            // Unregistered from the new activity's application, which is the same process-wide
            // Application object.
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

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
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the activity passed to the latest login matters; destroying any other
                // activity leaves the stored state alone.
                if (activity == currentActivity) {
                    currentActivity = null;
                    loginCallback = null;
                }
            }
        });
        // Must run after currentActivity is set above, since registerLoginCallback does nothing
        // when it is null.
        registerLoginCallback();
        // Registration happens before auto-login so an immediate result still finds the wrapper in
        // the dispatcher.
        LoginHelper.autoLogin(activity);
        AnalyticsHelper.trackEvent("login_request");
    }

    @Override
    public void registerLoginCallback() {
        // With no stored activity the dispatcher keeps whatever login callback it held before.
        if (currentActivity != null) {
            getHandler().setLoginCallback(new MuMuLoginCallback() {
                @Override
                public void onEvent(final MuMuLoginInfo muMuLoginInfo) {
                    // The game callback is forwarded first, and it may already be null if its
                    // activity was destroyed; the SDK-side work below runs either way.
                    if (loginCallback != null) {
                        loginCallback.onEvent(muMuLoginInfo);
                    }
                    // Code 0 is the success case; a null info or any other code takes the failure
                    // branch and only hides the floating view.
                    if (muMuLoginInfo != null && muMuLoginInfo.getCode() == 0) {
                        AntiAddictionManager.instance.onLogin(muMuLoginInfo);
                        HeartBeatManager.instance.start(muMuLoginInfo.getUid(), muMuLoginInfo.getGameUserToken());
                        // Uses the field at event time, which may differ from the activity passed
                        // to login if login was called again.
                        MuMuFloatingManager.getInstance().attach(currentActivity);
                        MuMuFloatingManager.getInstance().show(currentActivity);
                        MuMuFloatingManager.getInstance().refreshRedDot(currentActivity);
                        AnalyticsHelper.trackAccountLogin(muMuLoginInfo.getUid(), "login_success");
                    } else {
                        Logger.error("handleLogin onEvent:fail");
                        MuMuFloatingManager.getInstance().hide();
                    }
                }
            });
        }
    }

    @Override
    public void quit(final Activity activity, @NonNull final MuMuQuitCallback muMuQuitCallback) {
        Logger.info("[app --> sdk] quit");
        // The game's quit callback is wrapped so that on confirm the floating view, anti-addiction
        // and heartbeat are stopped before the game is told to quit.
        this.getHandler().setQuitCallback(new MuMuQuitCallback() {
            @Override
            public void onCancel() {
                muMuQuitCallback.onCancel();
            }

            @Override
            public void onConfirm() {
                MuMuFloatingManager.getInstance().hide();
                AntiAddictionManager.instance.stop();
                // Quit passes true to destroy, while logout and kill pass false.
                HeartBeatManager.instance.destroy(true);
                muMuQuitCallback.onConfirm();
            }
        });
        LaunchActivity.startExitDialog(activity);
    }

    @Override
    public void logout(final Activity activity) {
        LoginInfo login = UserDataManager.getInstance().getLoginInfo();
        // The stored login record is kept and only flagged as logged out, so later reads of it
        // still find the account data.
        if (login != null) {
            login.setLogin(false);
            UserDataManager.getInstance().saveLoginInfo(login);
        }
        MuMuFloatingManager.getInstance().hide();
        // Any open web activities are closed so they do not outlive the logged-out account.
        ActivityCollector.finishActivitiesByName(H5LaunchActivity.class.getName());
        // Goes through the singleton rather than this; they differ only if this object is an
        // instance left over from before kill.
        MuMuApiImpl.getInstance().getHandler().dispatchLogout();
        AnalyticsHelper.clearAccount();
        AntiAddictionManager.instance.onLogout();
        HeartBeatManager.instance.destroy(false);
    }

    public void syncCookies(final Context context, final String url, final ArrayList<String> list) {
        // createInstance must run before CookieSyncManager.getInstance on older API levels, where
        // the sync call below uses it.
        CookieSyncManager.createInstance(context);
        final CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        // A null or empty list sets no cookies but still flushes or syncs below.
        if (list != null && list.size() > 0) {
            final Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                instance.setCookie(url, (String) iterator.next());
            }
        }
        instance.getCookie(url);
        // From API 21 CookieManager.flush persists cookies; older versions rely on
        // CookieSyncManager.sync.
        if (Build.VERSION.SDK_INT >= 21) {
            instance.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void exit() {

    }

    @Override
    public void setMuMuGlobalEventCallback(@Nullable MuMuGlobalEventCallback muMuGlobalEventCallback) {
        // Passing null is allowed and replaces any earlier global callback.
        getHandler().setEventCallback(muMuGlobalEventCallback);
    }

    public boolean isReleased() {
        // True before any application has been set and after kill, which clears both.
        return application == null || instance == null;
    }

    @Override
    public void kill() {
        Log.d("MuMuApiImpl", "kill: ");
        SDKApi.getInst().exit();
        try {
            // The release call needs a class that may be absent at runtime; loading it then throws
            // NoClassDefFoundError, which is caught so the rest of the teardown still runs.
            OptionalDependencyHelper.release();
        } catch (NoClassDefFoundError ex) {
            // The optional dependency is not on the classpath.
        }
        // Callbacks are cleared on the old dispatcher, which is discarded below anyway along with
        // the singleton.
        getHandler().clearCallbacks();
        AnalyticsHelper.flush();
        AntiAddictionManager.instance.stop();
        HeartBeatManager.instance.destroy(false);
        if (session != null) {
            session.release();
        }
        // The listener is removed before the fields are nulled; after that no destroyed activity
        // can touch this instance's login state.
        if (lifecycleCallbacks != null && application != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        lifecycleCallbacks = null;
        session = null;
        this.application = null;
        // Dropping the static reference makes the next getInstance build a new object, so any code
        // still holding this one keeps a released instance.
        MuMuApiImpl.instance = null;
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String roleId, String roleName, String serverId, String serverName, String customStr) {
        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
        // Events are dropped silently when no login info is stored.
        if (loginInfo != null) {
            // The game uid from the stored login record is sent as text with the role and server
            // details.
            AnalyticsHelper.trackRoleEvent(eventType, String.valueOf(loginInfo.getGameUid()), roleId, roleName, serverId, serverName, customStr);
        }
    }

    @Override
    public void splash(@NonNull Activity activity) {
        // A non-cancelable white full-screen dialog shown over the activity for a fixed time.
        Dialog dialog = new Dialog(activity, R.style.MuMuSplashDialog);
        dialog.setContentView(R.layout.mumu_splash_view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Runs for 3000 ms; the 1000 ms tick does nothing, so only onFinish matters.
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // If the activity is already finishing, the dialog is left to go with its window
                // instead of being dismissed.
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }.start();
    }

    @Override
    public CallbackDispatcher getHandler() {
        return this.handler;
    }

    @Nullable
    public SdkSession getSession() {
        // Null before initSdk has run and again after kill.
        return this.session;
    }

    private void checkUpgrade(@NonNull final Activity activity) {
        // The upgrade screen opens only when the manager reports an upgrade; otherwise nothing
        // happens.
        UpgradeManager.instance.check(activity, new UpgradeManager.UpgradeCallback() {
            @Override
            public void onUpgrade(@NonNull final UpgradeEnvelope upgradeEnvelope) {
                MultiLaunchActivity.startUpgrade(activity, upgradeEnvelope);
            }
        });
    }
}
