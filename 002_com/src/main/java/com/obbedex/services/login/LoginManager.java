/*
 * Static login entry points that join stored state in DataManager, network calls through MumuApi
 * and the host's result callback on LaunchActivity. autoLogin decides the startup path: with no
 * stored accounts it registers a device if none is stored, and otherwise it retries the stored
 * token through recurLogin. recurLogin first makes sure a device id exists. switchAccount keeps
 * the previous and new account's prior flags in step. sendLoginSuccess and sendLoginFailure defer
 * the host callback until the launch activity finishes and then clear it, so only one result
 * reaches the host.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.DeviceEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.SdkApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.DeviceInfo;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.GameEventReporter;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.MuMuToast;
import com.obbedex.services.view.ProgressDialog;

import java.util.ArrayList;

public class LoginManager {

    /**
     * Filled lazily from DataManager's valid login, and dropped by DataManager whenever a login is
     * saved or removed. The getters below need a stored valid login: a null here would throw
     * NullPointerException on dereference.
     */
    public static LoginInfo cachedLogin;

    /**
     * Reads the list through the application context, so it can be called without an Activity. It
     * calls isEmpty directly on what getLoginList returns.
     */
    public static boolean hasNoAccounts() {
        ArrayList<LoginInfo> loginList = DataManager.getInstance(SdkApiImpl.getApplication()).getLoginList();
        return loginList.isEmpty();
    }

    /**
     * This and the four getters below read from the same cache. Values come from one login until
     * the cache is reset, and they are not reread on each call.
     */
    public static String getMobile() {
        if (cachedLogin == null) {
            cachedLogin = loadCachedLogin();
        }
        return cachedLogin.getMobile();
    }

    public static int getUid() {
        if (cachedLogin == null) {
            cachedLogin = loadCachedLogin();
        }
        return cachedLogin.getUid();
    }

    public static String getToken() {
        if (cachedLogin == null) {
            cachedLogin = loadCachedLogin();
        }
        return cachedLogin.getToken();
    }

    public static String getGameUid() {
        if (cachedLogin == null) {
            cachedLogin = loadCachedLogin();
        }
        return cachedLogin.getGameUid();
    }

    public static String getUsername() {
        if (cachedLogin == null) {
            cachedLogin = loadCachedLogin();
        }
        return cachedLogin.getUsername();
    }

    /**
     * Uses DataManager.getValidLogin, while loadLogin below uses getActiveLogin. The cache and the
     * screens can therefore read different stored logins.
     */
    public static LoginInfo loadCachedLogin() {
        return DataManager.getInstance(SdkApiImpl.getApplication()).getValidLogin();
    }

    /**
     * Reloads the cache after saving, so the getters reflect what storage now considers the valid
     * login.
     */
    public static void saveLogin(LoginInfo loginInfo) {
        DataManager.getInstance(SdkApiImpl.getApplication()).saveLogin(loginInfo);
        cachedLogin = loadCachedLogin();
    }

    public interface LoginResultCallback {
        /**
         * Parameters are passed as positional flags. autoLogin and registerDevice show which
         * combination each outcome sends.
         */
        void onResult(boolean shouldLaunch, boolean shouldDismiss, boolean clearActivity, @Nullable String mobile);
    }

    /**
     * Outcomes, in the argument order of onResult: no accounts but device info stored gives (true,
     * true, false, null), and no device info goes to registerDevice. A missing, token-less or
     * logged-out stored login gives (true, false, false, null). Token login success saves the
     * account, queues the success event and gives (false, true, false, null). An error gives a
     * toast and (true, true, true, null). A relogin signal registers the device again. A custom
     * message removes the login and gives (true, true, false, mobile).
     */
    public static void autoLogin(Activity activity, @NonNull final LoginResultCallback callback) {
        if (hasNoAccounts()) {
            if (!hasDeviceInfo(activity)) {
                registerDevice(activity, callback);
            } else {
                callback.onResult(true, true, false, null);
            }
        } else {
            final LoginInfo info = loadLogin(activity);
            if (info == null || TextUtils.isEmpty(info.getToken()) || !info.isLogin()) {
                callback.onResult(true, false, false, null);
                return;
            }
            recurLogin(activity, info.getToken(), new EnvelopeCallback<LoginEnvelope.GameTokenEnvelope>(activity) {
                @Override
                public void showError(int statusCode, String msg) {
                    MuMuToast.createToast(activity, msg, Toast.LENGTH_SHORT).show();
                    callback.onResult(true, true, true, null);
                }

                @Override
                public void onSuccess(LoginEnvelope.GameTokenEnvelope envelope) {
                    info.setPriorLogin(true);
                    info.setLogin(true);
                    info.setGameToken(envelope.gameToken);
                    info.setGameUid(envelope.gameUid);
                    // This path also stores the returned matrix token on the account before saving
                    // it.
                    info.matrixToken = envelope.matrixToken;
                    DataManager.getInstance(activity).saveLogin(info);
                    LoginManager.sendLoginSuccess(activity, info);
                    callback.onResult(false, true, false, null);
                }

                @Override
                public void onRelogin() {
                    registerDevice(activity, callback);
                }

                @Override
                public boolean handleCustomMessage(String msg) {
                    removeLogin(activity, info);
                    callback.onResult(true, true, false, info.getMobile());
                    return true;
                }
            });
        }
    }

    /**
     * Shows a progress dialog while initDevice runs. Success stores the device id and key and
     * reports (true, true, false, null). On error the activity is finished in every case, and the
     * callback is still sent first if device info was stored earlier. A relogin signal calls this
     * method again with the same callback.
     */
    public static void registerDevice(final Activity activity, @NonNull final LoginResultCallback callback) {
        final ProgressDialog dialog = ProgressDialog.create(activity);
        MumuApi.getInstance().initDevice(new EnvelopeCallback<DeviceEnvelope>(activity) {

            @Override
            public void showError(int statusCode, String msg) {
                // ProgressDialog.create may return null, so each dismiss is guarded.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                MuMuToast.createToast(activity, msg, Toast.LENGTH_SHORT).show();
                if (hasDeviceInfo(activity)) {
                    callback.onResult(true, true, false, null);
                }
                if (!activity.isFinishing())
                    activity.finish();
            }

            @Override
            public void onSuccess(DeviceEnvelope envelope) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                DataManager.getInstance(activity).saveDeviceInfo(envelope.getDeviceId(), envelope.getDeviceKey());
                callback.onResult(true, true, false, null);
            }

            @Override
            public void onRelogin() {
                registerDevice(activity, callback);
            }
        });
    }

    /**
     * When the chosen account already has the active uid, nothing is saved, so flag changes made
     * on currentInfo by the caller are not persisted here. Otherwise the previous account loses
     * its prior flag, for example uid 5 is saved with false, and then the chosen uid 7 is saved
     * with true.
     */
    public static void switchAccount(Activity activity, @NonNull LoginInfo currentInfo) {
        LoginInfo previous = loadLogin(activity);
        if (previous != null) {
            if (previous.getUid() == currentInfo.getUid()) {
                return; //if same account, no need to save again.
            } else {
                previous.setPriorLogin(false); //unset prior with previous account.
                DataManager.getInstance(activity).saveLogin(previous);
            }
        }
        currentInfo.setPriorLogin(true);
        DataManager.getInstance(activity).saveLogin(currentInfo);
    }

    public static void requestLogout(Activity activity, LoginInfo info, EnvelopeCallback<Envelope> callback) {
        // Logs out with the stored device id and the account's own token, not the cached login's
        // token.
        MumuApi.getInstance().logOut(DataManager.getInstance(activity).getDeviceId(), info.getToken(), callback);
    }

    /**
     * Reports code 0 with the game uid and game token, not the account token. Only a
     * LaunchActivity gets the event. It runs when the activity finishes, and loginCallback is
     * nulled afterwards so a second queued result is dropped.
     */
    public static void sendLoginSuccess(Activity activity, LoginInfo info) {
        final MuMuLoginInfo loginInfo = new MuMuLoginInfo();
        loginInfo.setCode(0);
        loginInfo.setNickName(info.getUsername());
        loginInfo.setUid(info.getGameUid());
        loginInfo.setToken(info.getGameToken());
        Logger.debugOuter("[app <-- sdk] gameInfo");
        if (activity instanceof LaunchActivity) {
            ((LaunchActivity) activity).addFinishCallback(new Runnable() {
                public void run() {
                    if (LaunchActivity.loginCallback != null) {
                        LaunchActivity.loginCallback.onEvent(loginInfo);
                        LaunchActivity.loginCallback = null;
                    }
                }
            });
        }
    }

    /**
     * Failure uses code 1 with the message and carries no user data. Delivery works as in
     * sendLoginSuccess.
     */
    public static void sendLoginFailure(Activity activity, String message) {
        final MuMuLoginInfo loginInfo = new MuMuLoginInfo();
        loginInfo.setCode(1);
        loginInfo.setMsg(message);
        Logger.debugOuter("[app <-- sdk] gameInfo");
        if (activity instanceof LaunchActivity) {
            ((LaunchActivity) activity).addFinishCallback(new Runnable() {
                public void run() {
                    if (LaunchActivity.loginCallback != null) {
                        LaunchActivity.loginCallback.onEvent(loginInfo);
                        LaunchActivity.loginCallback = null;
                    }
                }
            });
        }
    }

    public static LoginInfo loadLogin(Activity activity) {
        // Returns the active login, which switchAccount also reads when deciding what to unflag.
        return DataManager.getInstance(activity).getActiveLogin();
    }

    public static void removeLogin(Activity activity, LoginInfo info) {
        DataManager.getInstance(activity).removeLogin(info);
    }

    public static void loginWithPassword(Activity activity, String mobile, String password, EnvelopeCallback<LoginEnvelope> callback) {
        // Sends the stored device id along with the phone number and password.
        MumuApi.getInstance().loginByMobile(activity, DataManager.getInstance(activity).getDeviceId(), mobile, password, callback);
    }

    /**
     * Device info counts only when both the id and the key are non-empty.
     */
    private static boolean hasDeviceInfo(Activity activity) {
        DeviceInfo deviceInfo = DataManager.getInstance(activity).getDeviceInfo();
        return deviceInfo != null &&
                !TextUtils.isEmpty(deviceInfo.deviceId) &&
                !TextUtils.isEmpty(deviceInfo.deviceKey);
    }

    /**
     * Guarantees a device id before the game login and reports tracking for the relogin. A failure
     * to get a device id reaches the caller's showError, so callers handle one error path.
     */
    public static void recurLogin(final Activity activity, final String token, final EnvelopeCallback<LoginEnvelope.GameTokenEnvelope> callback) {
        ensureDeviceId(activity, new DeviceIdCallback() {
            @Override
            public void onSuccess(String deviceId) {
                GameEventReporter.setTrackingUser(activity, "login_recur_login");
                MumuApi.getInstance().loginToGame(activity, deviceId, token, callback);
            }

            @Override
            public void onError(int code, String error) {
                callback.showError(code, error);
            }
        });
    }

    public interface DeviceIdCallback {
        void onSuccess(String deviceId);

        void onError(int code, String msg);
    }

    /**
     * With a stored id, onSuccess runs at once on the caller's thread. Otherwise a device is
     * registered, its id and key are saved and the new id is passed on. Registration errors go to
     * onError with the server's status code.
     */
    public static void ensureDeviceId(final Activity activity, final DeviceIdCallback callback) {
        String deviceId = DataManager.getInstance(SdkApiImpl.getApplication()).getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            MumuApi.getInstance().initDevice(new EnvelopeCallback<DeviceEnvelope>(activity) {
                @Override
                public void onSuccess(DeviceEnvelope envelope) {
                    DataManager.getInstance(SdkApiImpl.getApplication())
                            .saveDeviceInfo(envelope.getDeviceId(), envelope.getDeviceKey());
                    GameEventReporter.setTrackingUser(SdkApiImpl.getApplication(), "login_recur_login");
                    callback.onSuccess(envelope.getDeviceId());
                }

                @Override
                public void showError(int statusCode, String msg) {
                    callback.onError(statusCode, msg);
                }
            });
        } else {
            callback.onSuccess(deviceId);
        }
    }

}
