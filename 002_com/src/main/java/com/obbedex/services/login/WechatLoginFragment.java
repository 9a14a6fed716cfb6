/*
 * Shows a QR code that the user scans on a phone, then polls the server until the scan resolves
 * into a login, an account bind, or an identity check before a password or phone change. The mode
 * comes from the "from" argument: 2 binds, 3 verifies, and any other value logs in. Requesting a
 * code shows a spinner, stores the returned ticket in wechatTicket and loads the image, and only
 * then does polling start. schedulePoll waits on a background thread and calls the mode's poll
 * method; its result handler schedules another round on code 1302 and otherwise shows the outcome
 * and opens the next screen. The show* helpers share the loading layout, result icon, status text
 * and refresh link, and the refresh link restarts the whole request.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.api.envelope.WechatQrcodeEnvelope;
import com.obbedex.services.api.envelope.WechatVerifyEnvelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.data.image.ImageLoader;
import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.usercenter.BindPhoneFragment;
import com.obbedex.services.usercenter.PasswordEditFragment;
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.TitleBarView;

public class WechatLoginFragment extends FormFragment implements BackPressHandler {

    /**
     * Screen mode read from the "from" argument: 2 is account binding, 3 is verification, and
     * anything else, including the default 0, takes the login path in requestQrcode and
     * schedulePoll.
     */
    private int fromType;
    /**
     * Opaque value read under the key formTag and handed on under the same key to the fragment
     * opened after a successful verification.
     */
    private String extraData;
    /**
     * Only used when fromType is 3. It selects the title, the verify request and the follow-up
     * screen ("psw_change", "mobi_bind" or "pay_psw_change"), and an empty value makes
     * requestChangeQrcode fail at once.
     */
    private String verifyType;
    /**
     * Kept across view recreation, so the displayed QR code and the result state survive when the
     * fragment comes back from the back stack.
     */
    protected View rootView;

    private ImageView qrcodeView;
    private ImageView resultView;
    private TextView statusText;
    private TextView refreshText;
    private View loadingLayout;

    /**
     * Ticket from the last QR response. The empty string means none has been received, and in that
     * case schedulePoll reports an error instead of polling.
     */
    private String wechatTicket = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Arguments are re-read on every call, even when the cached view is reused, so the mode
        // fields always follow the current arguments.
        Bundle arguments = getArguments();
        if (arguments != null) {
            fromType = arguments.getInt("from", 0);
            verifyType = arguments.getString("verify_type", "");
            extraData = arguments.getString(formTag, "");
        }

        // The first creation inflates the view, binds it and immediately asks for a QR code. Later
        // calls reuse the same view and do not request a new code.
        if(rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.mumu_sdk_fragment_wechat_login, container, false);
            bindViews(rootView);
            requestQrcode();
        } else {
            // A view that still has a parent cannot be handed back to the fragment manager,
            // because adding it again throws. It is detached first, and endViewTransition finishes
            // any pending removal animation that would otherwise keep it attached.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private void bindViews(View view) {
        qrcodeView = (ImageView) view.findViewById(R.id.mumu_sdk_wechat_qrcode_view);
        statusText = (TextView) view.findViewById(R.id.mumu_sdk_wechat_login_tip);
        loadingLayout = view.findViewById(R.id.mumu_sdk_wechat_loading_layout);
        resultView = (ImageView) view.findViewById(R.id.mumu_sdk_wechat_result_view);
        refreshText = (TextView) view.findViewById(R.id.mumu_sdk_wechat_refresh_view);

        TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.mumu_sdk_title_bar_view);
        // Java matches case 3 even though it follows the default label. Only modes other than 2
        // and 3 get the login title bar, whose close button ends the host with a login-cancel
        // error.
        switch (fromType) {
            case 2:
             // initTitleBar looks the title bar up through rootView, which is assigned before
             // bindViews runs.
             initTitleBar(R.string.mumu_user_center_wechat_title);
                break;
            default:
                titleBarView.showBackTitleNew(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                }, getString(R.string.mumu_sdk_sign_in_with_wechat));
                titleBarView.setCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.finishWithLoginError(getString(R.string.mumu_sdk_login_cancel));
                        host.finish();
                    }
                });
                // The page-view event is only recorded for the login mode.
                AnalyticsHelper.trackEvent("login_wechat_page");
                break;
            case 3:
                int titleId = R.string.mumu_user_center_wechat_verify;
                // An unknown verifyType keeps the generic verification title. For
                // "pay_psw_change", the title depends on whether the current user has already set
                // a payment password in the cached user-center data; missing data counts as not
                // set.
                switch (verifyType) {
                    case "psw_change":
                        titleId = R.string.mumu_user_center_set_pw_title;
                        break;
                    case "mobi_bind":
                        titleId = R.string.mumu_user_center_input_bind_phone;
                        break;
                    case "pay_psw_change":
                        final UserCenterInfo info = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
                        if (info != null && info.isSetPayPsw()) {
                            titleId = R.string.mumu_user_center_modify_pay_password;
                        } else {
                            titleId = R.string.mumu_sdk_sdk_pay_pws_verify_fail_content;
                        }
                        break;
                }
                initTitleBar(titleId);
                break;
        }
        updateTip();

        // setCompoundDrawables draws with the drawable's own bounds, so they are set to a
        // size-by-size square from the dimension resource. Without this, the icon would keep its
        // empty default bounds and not show.
        Drawable drawable = getResources().getDrawable(R.drawable.mumu_sdk_wechat_qrcode_refresh);
        int size = getResources().getDimensionPixelSize(R.dimen.mumu_login_wechat_refresh_size);
        drawable.setBounds(0, 0, size, size);
        refreshText.setCompoundDrawables(drawable, null, null, null);
        // Tapping refresh resets the tip text and repeats the mode's QR request from the start,
        // which fetches a new ticket.
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTip();
                requestQrcode();
            }
        });
    }

    /**
     * Title bar for the user-center modes, bind and verify. Back runs goBack, and close pops one
     * fragment, finishing the host only when there was nothing to pop.
     */
    private void initTitleBar(int titleId) {
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBarView.showBackTitleNew(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        }, getString(titleId));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!host.popFragment()) {
                    host.finish();
                }
            }
        });
    }

    /**
     * Mode 1 gets the login tip and mode 2 the bind tip. Every other value, including 0 and 3,
     * gets the verify tip.
     */
    private void updateTip() {
        switch (fromType) {
            case 1:
                statusText.setText(R.string.mumu_sdk_login_wechat_tip);
                break;
            case 2:
                statusText.setText(R.string.mumu_sdk_bind_wechat_tip);
                break;
            default:
                statusText.setText(R.string.mumu_sdk_verify_wechat_tip);
                break;
        }
    }

    /**
     * Uses the same mode mapping as schedulePoll, so the ticket a request stores is polled by the
     * matching query.
     */
    private void requestQrcode() {
        switch (fromType) {
            case 2:
                requestBindQrcode();
                break;
            case 3:
                requestChangeQrcode();
                break;
            default:
                requestAuthQrcode();
                break;
        }
    }

    /**
     * Login mode needs no stored token. A device id is fetched first, and the QR request is only
     * sent when that succeeds, although the id itself is not passed to it. A device-id failure
     * goes to handleError, while a QR failure shows the QR error screen with its refresh link.
     */
    private void requestAuthQrcode() {
        if (getActivity() == null) {
            showQrcodeError();
        } else {
            showLoading();
            LoginHelper.fetchDeviceId(getActivity(), new LoginHelper.DeviceCallback() {
                @Override
                public void onError(int code, String message) {
                    handleError(message, code);
                }
                @Override
                public void onSuccess(String deviceId) {
                    if (getActivity() == null) {
                        showQrcodeError();
                        return;
                    }
                    MumuApiClient.getInstance().getWechatQrcodeToLogin(new EnvelopeCallback<WechatQrcodeEnvelope>(getActivity()) {
                        @Override
                        public void onSuccess(WechatQrcodeEnvelope envelope) {
                            showQrcode(envelope);
                        }
                        @Override
                        public void showError(int code, String message) {
                            showQrcodeError();
                        }
                    });
                }
            });
        }
    }

    /**
     * Binding requires a logged-in user. The cached LoginInfo supplies the token, and without it
     * the QR error screen is shown and no request is made.
     */
    private void requestBindQrcode() {
        LoginInfo info = UserDataManager.getInstance().getLoginInfo();
        if (getActivity() == null || info == null) {
            showQrcodeError();
        } else {
            showLoading();
            String token = info.getToken();
            MumuApiClient.getInstance().getWechatQrcodeToBind(token, new EnvelopeCallback<WechatQrcodeEnvelope>(getActivity()) {
                @Override
                public void onSuccess(WechatQrcodeEnvelope envelope) {
                    showQrcode(envelope);
                }
                @Override
                public void showError(int code, String message) {
                    showQrcodeError();
                }
            });
        }
    }

    /**
     * Works like requestBindQrcode but also sends verifyType, so the server knows which change the
     * verification is for.
     */
    private void requestChangeQrcode() {
        LoginInfo info = UserDataManager.getInstance().getLoginInfo();
        if (getActivity() == null || info == null || verifyType.isEmpty()) {
            showQrcodeError();
        } else {
            showLoading();
            String token = info.getToken();
            MumuApiClient.getInstance().getWechatQrcodeToVerify(token, verifyType, new EnvelopeCallback<WechatQrcodeEnvelope>(getActivity()) {
                @Override
                public void onSuccess(WechatQrcodeEnvelope envelope) {
                    showQrcode(envelope);
                }
                @Override
                public void showError(int code, String message) {
                    showQrcodeError();
                }
            });
        }
    }

    /**
     * hideLoading runs first, so a response missing either the URL or the ticket just leaves the
     * spinner hidden with nothing else shown. The ticket is stored before the image loads, and
     * polling starts only once the bitmap is displayed; a failed image load shows the QR error
     * screen instead.
     */
    private void showQrcode(WechatQrcodeEnvelope envelope) {
        hideLoading();
        String qrcode = envelope.getQrcodeUrl();
        String ticket = envelope.getWechatTicket();
        if (qrcode == null || ticket == null) {
            return;
        }
        if (getActivity() != null) {
            wechatTicket = ticket;
            ImageLoader loader = new ImageLoader(getActivity());
            loader.load(qrcode, new ImageLoader.Callback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    qrcodeView.setImageBitmap(bitmap);
                    updateTip();
                    schedulePoll();
                }
                @Override
                public void onFailure() {
                    showQrcodeError();
                }
            });
        }
    }

    // Waits five seconds on a background thread, then asks the server for the scan result.
    private void schedulePoll() {
        if (wechatTicket.isEmpty()) {
            handleError(null, -1);
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupted sleep is only logged, and the poll then runs straight
                        // away.
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A detached fragment has no activity to build the request callbacks with, so
                    // polling stops here with the mode's fallback failure text.
                    if (getActivity() == null) {
                        handleError(null, -1);
                        return;
                    }
                    // Uses the same mapping as requestQrcode. Each poll method is called on this
                    // background thread, and a 1302 answer sends its handler back through
                    // runOnUiThread into schedulePoll. Each further round therefore starts a new
                    // thread after another 5-second wait.
                    switch (fromType) {
                        case 2:
                            pollBind();
                            break;
                        case 3:
                            pollVerify();
                            break;
                        default:
                            pollLogin();
                            break;
                    }
                }
            });
            thread.start();
        }
    }
    /**
     * Polls the login state for the stored ticket. requestVerify is the callback's hook for a
     * login envelope that needs a further web step; it records the scan as authorized and returns
     * whatever LoginHelper.openWebLogin gives back.
     */
    private void pollLogin() {
        MumuApiClient.getInstance().queryWechatLogin(wechatTicket, new EnvelopeCallback<LoginEnvelope>(getActivity()) {
            @Override
            public void onSuccess(LoginEnvelope envelope) {
                handleLoginResult(envelope);
            }

            @Override
            public void showError(int code, String message) {
                AnalyticsHelper.trackEvent("login_wechat_auth_fail");
                AnalyticsHelper.trackEvent("login_wechat_fail");
                handleError(message, code);
            }

            @Override
            protected String requestVerify(LoginEnvelope loginEnvelope) {
                AnalyticsHelper.trackEvent("login_wechat_auth_success");
                return LoginHelper.openWebLogin(WechatLoginFragment.this.getActivity(), "", loginEnvelope);
            }
        });
    }

    /**
     * Polls the bind state with the stored login token and the ticket. A missing activity or login
     * stops polling through postPollError.
     */
    private void pollBind() {
        LoginInfo info = UserDataManager.getInstance().getLoginInfo();
        if (getActivity() == null || info == null) {
            postPollError();
        } else {
            String token = info.getToken();
            MumuApiClient.getInstance().queryWechatBind(token, wechatTicket, new EnvelopeCallback<Envelope>(getActivity()) {
                @Override
                public void onSuccess(Envelope envelope) {
                    handleBindResult(envelope);
                }

                @Override
                public void showError(int code, String message) {
                    AnalyticsHelper.trackEvent("account_wechat_bind_fail");
                    handleError(message, code);
                }
            });
        }
    }

    /**
     * Polls the verify state. The server's answer decides in handleVerifyResult which follow-up
     * screen opens.
     */
    private void pollVerify() {
        LoginInfo info = UserDataManager.getInstance().getLoginInfo();
        if (getActivity() == null || info == null) {
            postPollError();
        } else {
            final String token = info.getToken();
            MumuApiClient.getInstance().queryWechatVerify(token, wechatTicket, new EnvelopeCallback<WechatVerifyEnvelope>(getActivity()) {
                @Override
                public void onSuccess(WechatVerifyEnvelope envelope) {
                    handleVerifyResult(envelope);
                }

                @Override
                public void showError(int code, String message) {
                    handleError(message, code);
                }
            });
        }
    }

    private void handleLoginResult(LoginEnvelope envelope) {
        // 3002 means the scan was accepted but the account still needs a phone number, so it is
        // routed to handleBindMobile. Every other code reaching onSuccess, apart from 1302, is a
        // finished login: it is saved to preferences and passed to LoginHelper.notifyLoginSuccess.
        switch (envelope.code) {
            case 1302:
                // no result yet, poll again
                if (getActivity() != null) {
                    // The next round is started from the UI thread. If the fragment has lost its
                    // activity, polling silently stops here.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            schedulePoll();
                        }
                    });
                }
                break;
            case 3002:
                AnalyticsHelper.trackEvent("login_wechat_auth_success");
                handleBindMobile(envelope);
                break;
            default:
                AnalyticsHelper.trackEvent("login_wechat_auth_success");
                AnalyticsHelper.trackEvent("login_wechat_success");
                showSuccess(envelope.msg);
                SdkPreferences.saveLoginEnvelope(envelope);
                LoginHelper.notifyLoginSuccess(host, "", envelope);
                break;
        }
    }

    /**
     * Any code other than 1302 counts as a successful bind. Both cached records, the login info
     * and the current user's center info, get the bind flag and are saved, and then the back stack
     * is unwound to "AccountManageFragment".
     */
    private void handleBindResult(Envelope envelope) {
        if (envelope.code == 1302) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        schedulePoll();
                    }
                });
            }
        } else {
            AnalyticsHelper.trackEvent("account_wechat_bind_success");
            showSuccess(envelope.msg);
            LoginInfo info = UserDataManager.getInstance().getLoginInfo();
            if (info != null) {
                info.setBindWechat(true);
                UserDataManager.getInstance().saveLoginInfo(info);
            }
            UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
            if (userCenterInfo != null) {
                userCenterInfo.setBindWechat(true);
                UserDataManager.getInstance().saveUserCenterInfo(userCenterInfo);
            }
            host.popBackStackTo("AccountManageFragment");
        }
    }

    /**
     * On any code other than 1302, the verified ticket from the response is passed to the next
     * screen with theme 2 and the forwarded extraData. For example, "mobi_bind" opens
     * BindPhoneFragment with bind_type 2. "psw_change" and "pay_psw_change" both open
     * PasswordEditFragment under the name "ModifyPswFragment", differing in the type string and in
     * a title chosen by whether a password is already set. An unknown verifyType shows success but
     * opens nothing.
     */
    private void handleVerifyResult(WechatVerifyEnvelope envelope) {
        if (envelope.code == 1302) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        schedulePoll();
                    }
                });
            }
        } else {
            showSuccess(envelope.msg);
            Bundle bundle = new Bundle();
            bundle.putString(formTag, extraData);
            final UserCenterInfo info = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
            switch (verifyType) {
                case "psw_change":
                    PasswordEditFragment passwordEditFragment = new PasswordEditFragment();
                    bundle.putString("type", "type_update_psw_by_wechat");
                    bundle.putString("ticket", envelope.wechatTicket);
                    bundle.putInt("theme", 2);
                    if (info != null && info.isSetPsw()) {
                        bundle.putInt("center_title_id", R.string.mumu_user_center_modify_password);
                    } else {
                        bundle.putInt("center_title_id", R.string.mumu_user_center_set_pw_title);
                    }
                    passwordEditFragment.setArguments(bundle);
                    host.showFragmentAnimatedNamed(passwordEditFragment, true, "ModifyPswFragment");
                    break;
                case "mobi_bind":
                    BindPhoneFragment bindPhoneFragment = new BindPhoneFragment();
                    bundle.putInt("bind_type", 2);
                    bundle.putInt("theme", 2);
                    bundle.putInt("center_title_id", R.string.mumu_user_center_input_bind_phone);
                    bundle.putString("ticket", envelope.wechatTicket);
                    bindPhoneFragment.setArguments(bundle);
                    host.showFragmentAnimatedNamed(bindPhoneFragment, true, "BindPhoneFragment");
                    break;
                case "pay_psw_change":
                    bundle.putInt("theme", 2);
                    bundle.putString("type", "type_update_pay_psw_wechat");
                    bundle.putString("ticket", envelope.wechatTicket);
                    if (info != null && info.isSetPayPsw()) {
                        bundle.putInt("center_title_id", R.string.mumu_user_center_modify_pay_password);
                    } else {
                        bundle.putInt("center_title_id", R.string.mumu_sdk_sdk_pay_pws_verify_fail_content);
                    }
                    PasswordEditFragment payPasswordFragment = new PasswordEditFragment();
                    payPasswordFragment.setArguments(bundle);
                    host.showFragmentAnimatedNamed(payPasswordFragment, true, "ModifyPswFragment");
                    break;
            }
        }
    }

    /**
     * Login path for code 3002: the envelope is saved first, then BindPhoneFragment opens with
     * theme 1 and bind_type 4, carrying the envelope's ticket and uid. The local wechatTicket
     * shadows the field, so the stored QR ticket is left unchanged.
     */
    private void handleBindMobile(LoginEnvelope envelope) {
        AnalyticsHelper.trackEvent("login_wechat_to_bind_mobile");
        SdkPreferences.saveLoginEnvelope(envelope);
        showSuccess(envelope.msg);
        String wechatTicket = envelope.ticket;
        int userId = envelope.uid;
        Bundle bundle = new Bundle();
        bundle.putInt("theme", 1);
        bundle.putInt("bind_type", 4);
        bundle.putString("ticket", wechatTicket);
        bundle.putInt("user_id", userId);
        BindPhoneFragment bindPhoneFragment = new BindPhoneFragment();
        bindPhoneFragment.setArguments(bundle);
        host.showFragmentAnimatedNamed(bindPhoneFragment, true, "BindPhoneFragment");
    }

    /**
     * Runs handleError on the UI thread. With no activity there is nothing to post to, and the
     * error is dropped.
     */
    private void postPollError() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleError(null, -1);
                }
            });
        }
    }

    /**
     * Code 1301 shows the warning icon with the server message as it is. Any other code shows the
     * failure icon. A null message, as sent by schedulePoll or postPollError, is replaced by a
     * fixed text for the mode: Java still matches cases 2 and 3 after the default label, so only
     * other modes get the login text.
     */
    private void handleError(String msg, int code) {
        if (code == 1301) {
            showWarning(msg);
        } else {
            if (msg == null) {
                switch (fromType) {
                    default:
                        msg = "登录失败，请稍后重试";
                        break;
                    case 2:
                        msg = "绑定失败";
                        break;
                    case 3:
                        msg = "验证失败";
                        break;
                }
            }
            showError(msg);
        }
    }

    /**
     * Unlike showError, the status text here is fixed rather than passed in. The refresh link is
     * shown so the user can ask for a new code.
     */
    private void showQrcodeError() {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(R.drawable.mumu_sdk_wechat_login_failed);
        statusText.setText("获取二维码失败");
        refreshText.setVisibility(View.VISIBLE);
    }

    /**
     * The refresh link is hidden on success, so no new request can be started from this screen.
     */
    private void showSuccess(String message) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(R.drawable.mumu_sdk_wechat_login_success);
        statusText.setText(message);
        refreshText.setVisibility(View.GONE);
    }

    /**
     * Same layout as showWarning except for the failure icon.
     */
    private void showError(String message) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(R.drawable.mumu_sdk_wechat_login_failed);
        statusText.setText(message);
        refreshText.setVisibility(View.VISIBLE);
    }

    private void showWarning(String message) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(R.drawable.mumu_sdk_wechat_login_warn);
        statusText.setText(message);
        refreshText.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the previous result and the refresh link while a request is in flight. The QR image
     * itself stays visible.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
        refreshText.setVisibility(View.GONE);
    }

    /**
     * Only hides the spinner; callers set the result icon and refresh link themselves.
     */
    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * In bind mode, back unwinds the host's stack to "IdentifyUserFragment". Every other mode uses
     * the host's normal goBack.
     */
    private void goBack() {
        if (fromType == 2) {
            host.popBackStackTo("IdentifyUserFragment");
        } else {
            host.goBack();
        }
    }

    /**
     * Returns true to report the press as consumed after running goBack.
     */
    @Override
    public boolean onBackPressed() {
        goBack();
        return true;
    }
}
