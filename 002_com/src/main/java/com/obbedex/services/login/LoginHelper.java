/*
 * Runs the login flows that restore a session without user input: from the first shared-login
 * record's platform token, or from the stored user token. Both flows first ensure a device id
 * through fetchDeviceId and then call the API client. Their callbacks either save a LoginInfo and
 * report success, or mark the stored login as not logged in and report failure. saveLoginInfo is
 * the common sink: it writes the new login to UserDataManager and the shared-login list, and it
 * signs in SDKApi. autoLogin turns every failure into a launch of LaunchActivity with type 1.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.obbedex.services.R;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.DeviceEnvelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.login.share.GameUserInfo;
import com.obbedex.services.login.share.ShareLoginManager;
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.ProgressDialog;
import com.obbedex.services.view.ToastUtils;
import com.obbedex.services.view.webview.LoginResultWaiter;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;

import java.util.ArrayList;

public class LoginHelper {

    public interface DeviceCallback {
        void onSuccess(String deviceId);
        void onError(int code, String errMsg);
    }

    /**
     * Success hands the login to the core handler. A missing record, a missing token or any
     * failure opens LaunchActivity with type 1. Each path that starts a request dismisses its
     * progress dialog in every callback.
     */
    public static void autoLogin(final Activity activity) {
        if (UserDataManager.getInstance().isShareLoginEnabled()) {
            GameUserInfo info = null;
            // Only the first record returned by queryAll is tried.
            ArrayList<GameUserInfo> accounts = ShareLoginManager.instance.queryAll();
            if (accounts != null && accounts.size() > 0) {
                info = accounts.get(0);
            }
            if (ShareLoginManager.instance.hasRecordsWhenEnabled() && info != null && !TextUtils.isEmpty(info.getPlatformToken())) {
                final ProgressDialog progressDialog = ProgressDialog.createWithText(activity, activity.getResources().getString(R.string.mumu_sdk_loading));
                loginWithAccount(activity, info, new LoginCallback() {
                    @Override
                    public void onSuccess(MuMuLoginInfo loginInfo) {
                        progressDialog.dismiss();
                        MuMuApiImpl.getInstance().getHandler().dispatchLogin(loginInfo);
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        progressDialog.dismiss();
                        LaunchActivity.startWithType(activity, 1);
                    }

                    @Override
                    public void onError(String errMsg) {
                        progressDialog.dismiss();
                        LaunchActivity.startWithType(activity, 1);
                    }
                });
            } else {
                LaunchActivity.startWithType(activity, 1);
            }
        } else {
            LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
            // A stored token is reused only while the record is still flagged as logged in.
            // showError elsewhere clears that flag, so after one failed attempt later launches go
            // straight to LaunchActivity.
            if (loginInfo == null || TextUtils.isEmpty(loginInfo.getToken()) || !loginInfo.isLogin()) {
                LaunchActivity.startWithType(activity, 1);
            } else {
                final ProgressDialog progressDialog = ProgressDialog.createWithText(activity, activity.getResources().getString(R.string.mumu_sdk_loading));
                loginWithGameToken(activity, loginInfo.getToken(), new LoginCallback() {
                    @Override
                    public void onSuccess(MuMuLoginInfo loginInfo) {
                        progressDialog.dismiss();
                        MuMuApiImpl.getInstance().getHandler().dispatchLogin(loginInfo);
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        progressDialog.dismiss();
                        LaunchActivity.startWithType(activity, 1);
                    }

                    @Override
                    public void onError(String errMsg) {
                        progressDialog.dismiss();
                        LaunchActivity.startWithType(activity, 1);
                    }
                });
            }
        }
    }

    /**
     * The callback runs at once when an id is cached, and only after the network reply otherwise.
     * On success the id and key are saved, so later calls skip the request.
     */
    public static void fetchDeviceId(final Activity activity, final DeviceCallback callback) {
        String deviceId = UserDataManager.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            //获取设备id
            MumuApiClient.getInstance().getPrivacyDialogInfo((ResponseCallback) new EnvelopeCallback<DeviceEnvelope>(activity) {
                @Override
                public void onSuccess(DeviceEnvelope resultEnvelope) {
                    UserDataManager.getInstance().saveDevice(resultEnvelope.getDeviceId(), resultEnvelope.getDeviceKey());
                    callback.onSuccess(resultEnvelope.getDeviceId());
                }

                @Override
                public void showError(int errCode, String errMsg) {
                    callback.onError(errCode, errMsg);
                }
            });

        } else {
            //本地有缓存device id
            callback.onSuccess(deviceId);
        }
    }

    /**
     * 通过共享登录记录，获取code和platform_token，登录
     *
     * @param activity
     * @param info
     * @param callback
     */
    public static void loginWithAccount(final Activity activity, final GameUserInfo info, final LoginCallback callback) {
        // deviceId is not passed on. The login request starts only once a device id exists, and a
        // failed lookup ends the flow with onFailure.
        fetchDeviceId(activity, new DeviceCallback() {
            @Override
            public void onSuccess(String deviceId) {
                MumuApiClient.getInstance().loginByPlatformToken(info.getPlatformToken(),
                        new EnvelopeCallback<LoginEnvelope>(activity) {
                    @Override
                    public void showError(int errorCode, String errorMsg) {
                        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
                        // Clearing the logged-in flag stops autoLogin from retrying this stored
                        // token.
                        if (loginInfo != null) {
                            loginInfo.setLogin(false);
                            UserDataManager.getInstance().saveLoginInfo(loginInfo);
                        }
                        ToastUtils.makeToast(activity, errorMsg, Toast.LENGTH_SHORT).show();
                        callback.onFailure(errorMsg);
                        // For error code 4012 the shared record is also removed, after the caller
                        // has been told.
                        if (errorCode == 4012) {
                            ShareLoginManager.instance.removeGameUser(info);
                        }
                    }

                    @Override
                    public void onSuccess(LoginEnvelope resultEnvelope) {
                        SdkPreferences.saveLoginEnvelope(resultEnvelope);
                        // The mobile is empty because this login comes from a platform token.
                        LoginInfo loginInfo = saveLoginInfo(activity, "", resultEnvelope);
                        callback.onSuccess(loginInfo.convert());
                        // markShareLogin runs after the callback, so code inside onSuccess has not
                        // seen the mark yet.
                        SdkPreferences.markShareLogin();
                    }

                    @Override
                    public void onRelogin() {
                        // The device id is fetched again with empty callbacks, so only the saved
                        // id matters. The caller gets onFailure with an empty message.
                        fetchDeviceId(activity, new DeviceCallback() {
                            @Override
                            public void onSuccess(String deviceId) {
                            }

                            @Override
                            public void onError(int code, String errMsg) {
                            }
                        });
                        callback.onFailure("");
                    }

                    @Override
                    protected String requestVerify(LoginEnvelope resultEnvelope) {
                        String url = MumuApiClient.getInstance().buildWebUrl(resultEnvelope.getUrl(), resultEnvelope.ticket);
                        // If the web step cannot be cancelled and a user token is present, the
                        // login is saved before the page opens.
                        if (!resultEnvelope.cancelable && !TextUtils.isEmpty(resultEnvelope.userToken)) {
                            LoginHelper.saveLoginInfo(activity, "", resultEnvelope);
                        }
                        // The string from launchAndWait is returned to the envelope callback as
                        // the verification result.
                        return LoginResultWaiter.launchAndWait(activity, url, resultEnvelope.cancelable);
                    }
                });
            }

            @Override
            public void onError(int code, String errMsg) {
                ToastUtils.makeToast(activity, errMsg, Toast.LENGTH_SHORT).show();
                callback.onFailure(errMsg);
            }
        });

    }

    /**
     * Same device-id-first pattern as loginWithAccount, but deviceId is sent with the game token
     * and the result updates the stored LoginInfo instead of building a new one.
     */
    public static void loginWithGameToken(final Activity activity, final String gameToken, final LoginCallback callback) {
        fetchDeviceId(activity, new DeviceCallback() {
            @Override
            public void onSuccess(String deviceId) {
                MumuApiClient.getInstance().getGameLoginToken(deviceId, gameToken,
                        new EnvelopeCallback<LoginEnvelope.GameTokenEnvelope>(activity) {
                    @Override
                    public void showError(int errorCode, String errorMsg) {
                        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
                        if (loginInfo != null) {
                            loginInfo.setLogin(false);
                            UserDataManager.getInstance().saveLoginInfo(loginInfo);
                        }
                        ToastUtils.makeToast(activity, errorMsg, Toast.LENGTH_SHORT).show();
                        callback.onFailure(errorMsg);
                    }

                    @Override
                    public void onSuccess(LoginEnvelope.GameTokenEnvelope resultEnvelope) {
                        AnalyticsHelper.trackEvent("login_by_token");

                        SdkPreferences.saveGameTokenEnvelope(resultEnvelope);

                        // Only the game fields, matrixToken and the flags change on the stored
                        // record; its user token and profile stay as they were. With no stored
                        // record the caller gets onFailure with an empty message.
                        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
                        if (loginInfo != null) {
                            loginInfo.setPriorLogin(true);
                            loginInfo.setLogin(true);
                            loginInfo.setGameToken(resultEnvelope.gameToken);
                            loginInfo.setGameUid(resultEnvelope.gameUid);
                            loginInfo.matrixToken = resultEnvelope.matrixToken;
                            UserDataManager.getInstance().saveLoginInfo(loginInfo);

                            Logger.log("[app <-- sdk] gameInfo");
                            callback.onSuccess(loginInfo.convert());
                        } else {
                            callback.onFailure("");
                        }
                    }

                    // This is the only path shown that reaches LoginCallback.onError. The stored
                    // login is cleared first, and returning true reports the message as handled.
                    @Override
                    public boolean handleCustomMessage(String errMsg) {
                        ToastUtils.makeToast(activity, errMsg, Toast.LENGTH_SHORT).show();
                        //清除登录信息，并通知回调。
                        LoginInfo info = UserDataManager.getInstance().getLoginInfo();
                        UserDataManager.getInstance().clearLoginInfo(info);
                        callback.onError(errMsg);

                        return true;
                    }

                    @Override
                    public void onRelogin() {
                        fetchDeviceId(activity, new DeviceCallback() {
                            @Override
                            public void onSuccess(String deviceId) {
                            }

                            @Override
                            public void onError(int code, String errMsg) {
                            }
                        });
                        callback.onFailure("");
                    }

                    @Override
                    protected String requestVerify(LoginEnvelope.GameTokenEnvelope resultEnvelope) {
                        String url = MumuApiClient.getInstance().buildWebUrl(resultEnvelope.getUrl(), resultEnvelope.ticket);
                        // Unlike the platform-token flow, nothing is saved before the web page
                        // opens.
                        return LoginResultWaiter.launchAndWait(activity, url, resultEnvelope.cancelable);
                    }
                });
            }

            @Override
            public void onError(int code, String errMsg) {
                ToastUtils.makeToast(activity, errMsg, Toast.LENGTH_SHORT).show();
                callback.onFailure(errMsg);
            }
        });
    }

    /**
     * Saving happens only when a mobile is given, the web step cannot be cancelled and a user
     * token exists. Otherwise the login is stored only by whatever handles the web result.
     */
    public static String openWebLogin(Activity activity, String mobile,
                                      LoginEnvelope resultEnvelope) {
        String url = MumuApiClient.getInstance().buildWebUrl(resultEnvelope.getUrl(), resultEnvelope.ticket);
        if (!TextUtils.isEmpty(mobile) && !resultEnvelope.cancelable && !TextUtils.isEmpty(resultEnvelope.userToken)) { //没有手机号不用存
            LoginHelper.saveLoginInfo(activity, mobile, resultEnvelope);
        }

        return LoginResultWaiter.launchAndWait(activity, url, resultEnvelope.cancelable);
    }

    /**
     * Builds a fresh LoginInfo from the envelope and marks it as logged in and prior-logged-in. It
     * writes the record to UserDataManager and the shared-login list, then passes gameUid and
     * matrixToken to SDKApi. The caller gets the same object for convert.
     */
    public static LoginInfo saveLoginInfo(Activity activity, String mobile, LoginEnvelope resultEnvelope) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setGameToken(resultEnvelope.gameToken);
        loginInfo.setGameUid(resultEnvelope.gameUid);
        loginInfo.setToken(resultEnvelope.userToken);
        loginInfo.setPlatformToken(resultEnvelope.platformToken);
        loginInfo.setUsername(resultEnvelope.nickName);
        loginInfo.setUid(resultEnvelope.uid);
        loginInfo.setMobile(mobile); //有可能为空
        loginInfo.setRegister(resultEnvelope.register);
        loginInfo.setBindMobile(resultEnvelope.bindMobile);
        loginInfo.setSetPsw(resultEnvelope.setPsw);
        loginInfo.setPriorLogin(true);
        loginInfo.setLogin(true);
        loginInfo.setBindWechat(resultEnvelope.isBindWechat);
        loginInfo.matrixToken = resultEnvelope.matrixToken;
        UserDataManager.getInstance().saveLoginInfo(loginInfo);
        ShareLoginManager.instance.saveLogin(loginInfo);

        SDKApi.getInst().login(activity, resultEnvelope.gameUid, resultEnvelope.matrixToken);

        return loginInfo;
    }

    /**
     * Saves the login, then closes the hosting activity with the converted info.
     */
    public static void notifyLoginSuccess(BaseActivity activity, String mobile,
                                          LoginEnvelope resultEnvelope) {
        LoginInfo loginInfo = saveLoginInfo(activity, mobile, resultEnvelope);
        activity.finishWithLoginInfo(loginInfo.convert());
    }

    /**
     * onFailure covers network, server and relogin outcomes. onError follows a handled custom
     * message after the stored login is cleared. autoLogin treats both the same.
     */
    public interface LoginCallback {
        public void onSuccess(MuMuLoginInfo loginInfo);

        public void onFailure(String errMsg);

        public void onError(String errMsg);
    }
}
