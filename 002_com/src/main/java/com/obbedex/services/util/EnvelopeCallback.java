/*
 * Base callback that turns network responses into UI actions for one Activity. onResponse casts
 * the result to the envelope type, and handleEnvelope maps its code to onSuccess, showError, a
 * relogin or a logout. Nothing is delivered when the Activity is null or finishing. Subclasses
 * supply showError and onSuccess and may override requestVerify, onRelogin and
 * handleCustomMessage. handleEnvelope runs requestVerify on the calling thread, annotated as a
 * worker thread, and posts every outcome to the UI thread.
 */
package com.obbedex.services.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.login.share.ShareLoginManager;
import com.obbedex.services.view.AlertDialog2;

public abstract class EnvelopeCallback<T extends Envelope> implements ResponseCallback {

    private Activity activity;
    /**
     * Static, so the relogin attempts after codes 1006, 1007 and 1008 are counted across every
     * callback instance. It is only ever increased here, and once it reaches 3 those codes show
     * the server message instead of relogging in.
     */
    private static int retryCount = 0;

    public EnvelopeCallback(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called for code 3001 and expected to return the JSON of a replacement envelope of the same
     * class. The default empty string makes handleEnvelope show the verify-cancel message and
     * stop.
     */
    @WorkerThread
    protected String requestVerify(T envelope) {
        return "";
    }



    /**
     * Runs on the UI thread after the token and login state have been cleared for codes 1006 to
     * 1008. Does nothing by default.
     */
    public void onRelogin() {

    }

    /**
     * handle custom message, return true if a Alter show
     */
    public boolean handleCustomMessage(String msg) {
        return false;
    }

    @Override
    public void onNetworkError(Exception e) {
        // Reports a connection failure as code 0 with a fixed localized message, and only while
        // the Activity is still alive.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showError(0, activity.getResources().getString(R.string.mumu_sdk_login_error_connect_server_fialed));
                }
            });
        }
    }

    @Override
    public void onResponse(Object o) {
        handleEnvelope((T) o);
    }

    public void handleEnvelope(T t) {
        if (activity != null && !activity.isFinishing()) {
            //server asks for verification, the verified result replaces the envelope
            while (t.getCode() == 3001) {
                final String verifyResult = requestVerify(t);
                if (TextUtils.isEmpty(verifyResult)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(0, activity.getResources().getString(R.string.mumu_sdk_webview_verify_cancel_confirm));
                        }
                    });
                    return;
                }
                // The replacement is parsed into the runtime class of the current envelope. A null
                // result from JsonUtil ends handling with a format error message.
                T data = (T) JsonUtil.fromJson(verifyResult, t.getClass());
                if (data == null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(0, activity.getResources().getString(R.string.mumu_sdk_webview_verify_data_format_error));
                        }
                    });
                    return;
                }
                t = data;
            }
            // Final copies are needed because the posted Runnables capture the envelope after the
            // loop has finished reassigning t.
            final T envelope = t;
            final int code = t.getCode();
            switch (code) {
                // All of these codes count as success and reach onSuccess with the full envelope.
                case 0:
                case 1302:
                case 2101:
                case 2102:
                case 3002:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(envelope);
                        }
                    });
                    break;
                // These codes show the server's message with code 0, so the subclass sees them as
                // generic errors.
                case 1001:
                case 1002:
                case 2001:
                case 5001:
                case 5006:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(0, envelope.getMsg());
                        }
                    });

                    break;
                // The check and the increment both happen inside the Runnable, so the shared
                // counter is only touched on the UI thread.
                case 1006:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(retryCount >= 3) {
                                showError(0, envelope.getMsg());
                            } else {
                                retryCount++;
                                UserDataManager.getInstance().clearToken();
                                UserDataManager.getInstance().clearLoginState();
                                onRelogin();
                            }
                        }
                    });
                    break;
                // Besides the token and login state, this path also resets the client id and
                // device info, then pushes the new client id to MumuApiClient before relogging in.
                case 1007:
                case 1008:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(retryCount >= 3) {
                                showError(0, envelope.getMsg());
                            } else {
                                retryCount++;
                                UserDataManager.getInstance().clearToken();
                                UserDataManager.getInstance().clearLoginState();
                                UserDataManager.getInstance().resetClientId();
                                UserDataManager.getInstance().resetDeviceInfo();
                                MumuApiClient.getInstance().setClientId(UserDataManager.getInstance().getClientId());
                                onRelogin();
                            }
                        }
                    });
                    break;
                // Only 1301, 4010 and 4012 pass their own code to showError; 4010 passes an empty
                // message.
                case 1301: {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(1301, envelope.getMsg());
                        }
                    });
                    break;
                }
                // A subclass that shows its own alert returns true. Otherwise showErrorDialog asks
                // for confirmation and then logs out.
                case 4001: {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!handleCustomMessage(envelope.getMsg())) {
                                showErrorDialog(envelope.getMsg());
                            }
                        }
                    });
                    break;
                }
                case 4010:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(4010, "");
                        }
                    });
                    break;
                case 4012:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(4012, envelope.getMsg());
                        }
                    });
                    break;
                // Codes not listed above show the server message, or a localized unknown-error
                // text when that message is null or empty.
                default:
                    final String msg = t.getMsg();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(msg)) {
                                showError(0,
                                        activity.getResources().getString(R.string.mumu_sdk_unknown_error));
                            } else {
                                showError(0, msg);
                            }
                        }
                    });
                    break;
            }
        }
    }

    public abstract void showError(int code, String msg);

    public abstract void onSuccess(T t);

    /**
     * An empty message logs the user out at once without a dialog. Otherwise logout waits for the
     * confirm button, and the dialog cannot be cancelled.
     */
    protected void showErrorDialog(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg))
            new AlertDialog2.Builder(activity)
                    .setTitle(errorMsg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.mumu_sdk_alert_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    logout();
                                }
                            }).createAndShow();
        else
            logout();
    }

    /**
     * Keeps the saved login info but marks it logged out and clears its three tokens, then saves
     * it and removes it from the shared logins. After that it dispatches logout through the
     * handler and starts LaunchActivity with type 1.
     */
    private void logout() {
        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
        if (loginInfo != null) {
            loginInfo.setLogin(false);
            loginInfo.setToken(null);
            loginInfo.setPlatformToken(null);
            loginInfo.setGameToken(null);
            UserDataManager.getInstance().saveLoginInfo(loginInfo);
            ShareLoginManager.instance.removeLogin(loginInfo);
        }
        MuMuApiImpl.getInstance().getHandler().dispatchLogout();
        LaunchActivity.startWithType(activity, 1);
    }

}
