/*
 * Implements the MuMu API entry points as a lazily created singleton that routes game calls to the
 * launch screens and helpers. init reads the app id, key and channel from manifest meta-data, sets
 * up logging, event tracking, SDKApi and play-time tracking, then reports success. Login first
 * tries to resume a saved session token and falls back to the login screen. pay and quit park the
 * game's callback on MuMuApiImpl's dispatcher before opening LaunchActivity, which reports back
 * through it. The static globalEventCallback is shared state: init installs a default,
 * setMuMuGlobalEventCallback replaces it, and logout fires it.
 */
package com.obbedex.services.core;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuApiInterface;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.ExitCleaner;
import com.obbedex.services.util.GameEventReporter;
import com.obbedex.services.util.Logger;
import com.obbedex.services.util.MuMuChannelUtil;
import com.obbedex.services.util.PlayTimeTracker;
import com.obbedex.services.view.MuMuFloatingManager;
import com.obbedex.services.view.MuMuToast;
import com.obbedex.services.view.ProgressDialog;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKInitConfig;

public class SdkApiImpl implements MuMuApiInterface {

    /**
     * Created on the first getInstance call, which is synchronized so that concurrent first calls
     * get one instance.
     */
    private static SdkApiImpl instance;

    public static synchronized SdkApiImpl getInstance() {
        if (instance == null) {
            instance = new SdkApiImpl();
        }
        return instance;
    }

    /**
     * Set by init from the activity and null until init runs.
     */
    private Application application;

    /**
     * Static accessor that goes through getInstance, so it also creates the singleton if needed.
     */
    public static Application getApplication() {
        Application application = getInstance().application;
        // Stays null unless this older API's init has run: its screens then use the live SDK's.
        if (application == null) {
            return MuMuApiImpl.getApplication();
        }
        return application;
    }

    private SdkApiImpl() {
    }

    @Override
    public void init(Activity activity, boolean enableDebug, @NonNull MuMuInitCallback callback) {

        // Stored before the meta-data checks below can throw, so getApplication returns it even
        // when init fails.
        application = activity.getApplication();

        Logger.debugOuter("tag: a4256213a54bf2f7bf35c41ade4edb5f53559b7a");

        // 从 Androidmanifest 中获得appid
        String appId = MuMuApi.getMetaData(activity, "mumu.sdk.app_id");
        String appKey = MuMuApi.getMetaData(activity, "mumu.sdk.app_key");
        String appChannel = MuMuChannelUtil.getChannel(activity);

        // Each missing value throws a RuntimeException in the order id, key, channel, so
        // callback.onSuccess is never reached with an incomplete configuration.
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("Please Config the meta-data: mumu.sdk.app_id in AndroidManifest.xml");
        }

        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("Please Config the meta-data: mumu.sdk.app_key in AndroidManifest.xml");
        }

        if (TextUtils.isEmpty(appChannel)) {
            throw new RuntimeException("Please Config the meta-data: mumu.sdk.app_channel in AndroidManifest.xml");
        }

        // The client id is taken from DataManager for this activity and passed along with the app
        // id and channel.
        MumuApi.getInstance().setAppInfo(appId, DataManager.getInstance(activity).getClientId(), appChannel);


        // 开启日志上报
        Logger.setOuterEnabled(enableDebug);
        // The same enableDebug flag also switches event tracking and, below, SDKApi's debug mode.
        GameEventReporter.setupTracking(activity, appId, enableDebug);


        SDKApi.getInst().setDebugMode(enableDebug);
        SDKInitConfig sc = new SDKInitConfig();
        sc.setHost("sdk-host.example");
        sc.setAppId(appId);
        sc.setAppKey(appKey);
        sc.setAppChannel(appChannel);
        sc.setSdkVersion("1.0");
        // The callback body is empty, so init carries on without waiting for SDKApi's reported
        // code or channel list.
        SDKApi.getInst().init(activity, sc, new SDKInitCallBack() {
            @Override
            public void initCallBack(int code, String errorMsg, SDKChannelEnum[] supportedChannels) {
            }
        });

        // 游戏时长统计初始化
        PlayTimeTracker.init(activity, appId);

        // Installs a default logout handler that only ends play-time tracking, unless
        // setMuMuGlobalEventCallback already set one. A later setMuMuGlobalEventCallback call
        // still replaces it.
        if (globalEventCallback == null) {
            globalEventCallback = new MuMuGlobalEventCallback() {
                @Override
                public void onLogout() {
                    PlayTimeTracker.end();
                }
            };
        }

        // Called on the calling thread once every setup call above has returned.
        callback.onSuccess();
    }

    @Override
    public void pay(Activity context, String outTradeNo, String role, String itemId,
                    String itemName, String amount, String extInfo,
                    String notifyUrl, String ntExtInfo, @NonNull MuMuPayCallback payCallback) {
        Logger.debugOuter(String.format("[app --> sdk] pay : appOrderId: [%s] productId: [%s] productName: [%s] price: [%s] callbackUrl: [%s] customData: [%s] serverId: [%s] roleId: [%s]",
                outTradeNo,
                role,
                itemId,
                itemName,
                amount,
                extInfo,
                notifyUrl,
                ntExtInfo));

        // The callback is set on the shared dispatcher before the payment screen opens, because
        // that screen reports its result there. The trailing 1 is passed to startPayment as given.
        MuMuApiImpl.getInstance().getHandler().setPayCallback(payCallback);
        LaunchActivity.startPayment(context, outTradeNo, role, itemId, itemName, amount,
                extInfo, notifyUrl, ntExtInfo, 1);
    }

    @Override
    public void login(final Activity activity, @NonNull final MuMuLoginCallback callback) {
        Logger.debugOuter("[app --> sdk] login");
        loginOrAuthenticate(activity, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo muMuLoginInfo) {
                // Only a non-null result with code 0 counts as success. Any other result,
                // including null, hides the floating UI before being forwarded to the game.
                boolean success = (null != muMuLoginInfo) && muMuLoginInfo.getCode() == 0;

                if (success) {
                    // 显示悬浮球
                    MuMuFloatingManager.getInstance().showFloating(activity);
                    MuMuFloatingManager.getInstance().refreshRedDot(activity);
                } else {
                    // 不显示
                    MuMuFloatingManager.getInstance().hideAll();
                }

                // login回调
                callback.onEvent(muMuLoginInfo);
            }
        });
    }

    /**
     * Static, so it is shared by the whole process and read by logout. It stays null until init or
     * setMuMuGlobalEventCallback assigns it.
     */
    public static MuMuGlobalEventCallback globalEventCallback;

    @Override
    public void setMuMuGlobalEventCallback(@Nullable final MuMuGlobalEventCallback callback) {
        // Wraps every given callback, so play-time tracking still ends on logout even when the
        // game passes null.
        globalEventCallback = new MuMuGlobalEventCallback() {
            @Override
            public void onLogout() {
                PlayTimeTracker.end();
                if (callback != null) {
                    callback.onLogout();
                }
            }
        };
    }

    @Override
    public void exit() {
        // SDKApi exits before the cleanup below, so its shutdown happens even when that cleanup
        // class fails to load.
        SDKApi.getInst().exit();
        try {
            ExitCleaner.release();
        } catch (NoClassDefFoundError error) {
            // 依赖的类可能不存在
        }
    }

    @Override
    public void quit(final Activity activity, @NonNull final MuMuQuitCallback quitCallbackCopy) {
        Logger.debugOuter("[app --> sdk] quit");

        // Wraps the game's callback so that confirming also hides the floating UI, while
        // cancelling passes straight through. It must be set before the dialog opens, since the
        // dialog reports through the shared dispatcher.
        MuMuApiImpl.getInstance().getHandler().setQuitCallback(new MuMuQuitCallback() {
            @Override
            public void onConfirm() {
                // 如果点击确定，隐藏悬浮球
                MuMuFloatingManager.getInstance().hideAll();
                quitCallbackCopy.onConfirm();
            }

            @Override
            public void onCancel() {
                quitCallbackCopy.onCancel();
            }
        });
        LaunchActivity.startExitDialog(activity);
    }

    @Override
    public void logout(Activity activity) {
        // Only a valid saved login is marked logged out and saved again. With none, logout still
        // hides the floating UI and fires the global callback.
        LoginInfo loginInfo = DataManager.getInstance(activity).getValidLogin();
        if (null != loginInfo) {
            loginInfo.setLogin(false);
            DataManager.getInstance(activity).saveLogin(loginInfo);
        }

        MuMuFloatingManager.getInstance().hideAll();

        // Null only if neither init nor setMuMuGlobalEventCallback has run.
        if (globalEventCallback != null) {
            globalEventCallback.onLogout();
        }
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String serverName,
                                String roleName, String roleId, String level, String extBody) {
        // Events are reported only while a valid login exists; otherwise the call does nothing.
        // The game uid is converted to text for both reporters.
        LoginInfo loginInfo = DataManager.getInstance(activity).getValidLogin();
        if (null != loginInfo) {
            GameEventReporter.reportEvent(activity, eventType,
                    loginInfo.getGameUid() + "",
                    serverName, roleName, roleId, level, extBody);

            PlayTimeTracker.report(loginInfo.getGameUid() + "", serverName, roleName, roleId, level, extBody);
        }
    }

    /**
     * 这个函数的目的是如果本地登录信息有效，则不用重新登录，直接回调，如果重连失败，则也重新登录
     */
    private void loginOrAuthenticate(final Activity activity, final MuMuLoginCallback callback) {

        // With no stored accounts the login screen opens at once, skipping the resume attempt.
        if (LoginManager.hasNoAccounts()) {
            startLogin(activity, callback);
        } else {
            final LoginInfo loginInfo = DataManager.getInstance(activity).getActiveLogin();
            // Resuming needs an active login with a non-empty token that is still flagged as
            // logged in. Any other state goes straight to the login screen.
            if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getToken()) && loginInfo.isLogin()) {
                // Each outcome below dismisses this dialog before doing anything else.
                final ProgressDialog progressDialog = ProgressDialog.create(activity);
                LoginManager.recurLogin(activity, loginInfo.getToken(), new EnvelopeCallback<LoginEnvelope.GameTokenEnvelope>(activity) {
                    @Override
                    public void showError(int code, String msg) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        MuMuToast.createToast(activity, msg, 0).show();
                        // An error keeps the saved account but clears its logged-in flag. The next
                        // login then fails the check above and opens the screen instead of
                        // retrying this token.
                        loginInfo.setLogin(false);
                        DataManager.getInstance(activity).saveLogin(loginInfo);
                        startLogin(activity, callback);
                    }

                    @Override
                    public boolean handleCustomMessage(String msg) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        MuMuToast.createToast(activity, msg, 0).show();
                        // Unlike showError, a custom message removes the saved account entirely
                        // before the login screen opens.
                        DataManager.getInstance(activity).removeLogin(loginInfo);
                        startLogin(activity, callback);
                        return true;
                    }

                    @Override
                    public void onRelogin() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // A relogin request opens the login screen without changing the saved
                        // record.
                        startLogin(activity, callback);
                    }

                    @Override
                    public void onSuccess(LoginEnvelope.GameTokenEnvelope envelope) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // The refreshed game token, uid and matrixToken are written to the record
                        // and saved before the game hears of the success.
                        loginInfo.setPriorLogin(true);
                        loginInfo.setLogin(true);
                        loginInfo.setGameToken(envelope.gameToken);
                        loginInfo.setGameUid(envelope.gameUid);
                        loginInfo.matrixToken = envelope.matrixToken;
                        DataManager.getInstance(activity).saveLogin(loginInfo);
                        if (callback != null) {
                            // Code 0 is what login's wrapper treats as success, so this result
                            // also makes it show the floating UI; the username becomes the
                            // nickname.
                            MuMuLoginInfo gameInfo = new MuMuLoginInfo();
                            gameInfo.setCode(0);
                            gameInfo.setNickName(loginInfo.getUsername());
                            gameInfo.setUid(loginInfo.getGameUid());
                            gameInfo.setToken(loginInfo.getGameToken());
                            Logger.debugOuter("[app <-- sdk] gameInfo");
                            callback.onEvent(gameInfo);
                        }
                    }
                });
            } else {
                startLogin(activity, callback);
            }
        }
    }

    /** The login screen hands its result to LaunchActivity.loginCallback (LoginManager). */
    private static void startLogin(Activity activity, MuMuLoginCallback callback) {
        // A static handoff: each call replaces any callback still pending from an earlier one.
        LaunchActivity.loginCallback = callback;
        LaunchActivity.startWithType(activity, 1);
    }

    @Override
    public void init(Activity activity, @NonNull MuMuInitCallback callback) {
        // This entry point leaves debug output off.
        init(activity, false, callback);
    }

    /**
     * The app id, key and channel come from the meta-data, as in the init above.
     */
    @Override
    public void init(Activity activity, String appId, String appKey, boolean isDebug, @NonNull MuMuInitCallback callback) {
        init(activity, isDebug, callback);
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        // Changes outer logging only; event tracking and SDKApi keep the debug setting given to
        // init.
        Logger.setOuterEnabled(isDebug);
    }

    /** Each login hands its own callback to the login screen, so there is none to register. */
    @Override
    public void registerLoginCallback() {
    }

    @Override
    public void kill() {
        // kill and exit do the same work.
        exit();
    }

    @Override
    public void splash(@NonNull Activity activity) {
        // Splash handling is left entirely to MuMuApiImpl.
        MuMuApiImpl.getInstance().splash(activity);
    }

    /** The screens report to the live dispatcher, MuMuApiImpl's. */
    @Override
    public CallbackDispatcher getHandler() {
        return MuMuApiImpl.getInstance().getHandler();
    }
}
