/*
 * Shows a QR code that the user scans to log in, bind an account or verify identity, then polls
 * the server until a result arrives. The launch arguments set fromType, verifyType and
 * verifyTicket. fromType 2 selects the bind flow, 3 the verify flow and any other value the login
 * flow, and the same switch repeats in title setup, QR request and polling. requestQrcode fetches
 * a QR envelope, and showQrcode stores its ticket in wechatTicket and loads the image. Only after
 * the image loads does schedulePoll start a loop: wait five seconds on a new thread, query with
 * the ticket, and on code 1302 schedule again from the UI thread. Other results hand off to
 * follow-up fragments through host, while errors and success change the status icon, text and
 * refresh link.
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

import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.api.envelope.WechatQrcodeEnvelope;
import com.obbedex.services.api.envelope.WechatVerifyEnvelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.data.image.ImageLoader2;
import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.usercenter.AccountBindFragment;
import com.obbedex.services.usercenter.PasswordEditFragment;
import com.obbedex.services.util.AnalyticsUtils;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.ResourceIds;
import com.obbedex.services.view.TitleBarView;

/**
 * Implements BackPressHandler by routing back presses through goBack, so the system back key and
 * the title bar's back button behave the same.
 */
public class WechatLoginFragment extends FormFragment implements BackPressHandler {

    /**
     * Cached across onCreateView calls, so later calls reuse the inflated layout and its bound
     * views instead of inflating again and requesting a new QR code.
     */
    protected View rootView;
    private ImageView qrcodeImage;
    private TextView statusText;
    // 2: bind wechat, 3: verify by wechat, otherwise: login with wechat
    private int fromType;
    /**
     * Selects the verify title and the follow-up screen. Only "mobi_bind", "psw_change" and
     * "pay_psw_change" are matched, and requestChangeQrcode refuses an empty value.
     */
    private String verifyType;
    /**
     * Read from the arguments under FORM_TAG and passed on under the same key to the follow-up
     * fragment after a successful verify.
     */
    private String verifyTicket;
    private View loadingLayout;
    private ImageView resultView;
    private TextView refreshText;

    /**
     * Ticket from the latest accepted QR envelope, which every poll sends. schedulePoll treats the
     * initial empty value as an error instead of polling, and a refresh overwrites it only once a
     * new envelope arrives.
     */
    private String wechatTicket = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read on every call, even when the cached rootView is reused.
        Bundle args = getArguments();
        if (args != null) {
            fromType = args.getInt("from", 0);
            verifyType = args.getString("verify_type", "");
            verifyTicket = args.getString(FORM_TAG, "");
        }

        // The first call inflates, binds views and starts the QR request. Later calls detach the
        // cached view from its old parent, because a View that still has a parent can't be added
        // to a new container. endViewTransition ends any pending disappearing transition on the
        // view before it is removed.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutRes.wechatQrcodeLayout,
                    container, false);
            bindViews(rootView);
            requestQrcode();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Must run before updateTip and the show* helpers, which use these fields. The title depends
     * on fromType and verifyType, so the arguments must already be read, as onCreateView does.
     */
    private void bindViews(View rootView) {
        qrcodeImage = (ImageView) rootView.findViewById(ResourceIds.IdRes2.qrcodeImage);
        statusText = (TextView) rootView.findViewById(ResourceIds.IdRes2.statusText);
        loadingLayout = rootView.findViewById(ResourceIds.IdRes2.loadingLayout);
        resultView = (ImageView) rootView.findViewById(ResourceIds.IdRes2.resultImage);
        refreshText = (TextView) rootView.findViewById(ResourceIds.IdRes2.refreshText);

        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(ResourceIds.IdRes2.titleBar);
        // The bind and verify flows use initTitleBar, whose close button asks host.handleClose
        // first. The login flow's close button sets a close message and always finishes the host,
        // and this flow also logs a page event.
        switch (fromType){
            case 2:
                initTitleBar(ResourceIds.StringRes.wechatBindTitle);
                break;
            case 3:
                int titleResId = ResourceIds.StringRes.wechatVerifyTitle;
                // An unmatched verify type keeps the generic verify title. For pay_psw_change, the
                // title depends on whether the current user's centre info says a pay password is
                // set, and missing info counts as not set.
                switch (verifyType){
                    case "mobi_bind":
                        titleResId = ResourceIds.StringRes.bindMobileTitle;
                        break;
                    case "psw_change":
                        titleResId = ResourceIds.StringRes.passwordTitle;
                        break;
                    case "pay_psw_change":
                        UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(
                                UserDataManager.getInstance().getCurrentUserId());
                        if (userCenterInfo == null || !userCenterInfo.isSetPayPsw()) {
                            titleResId = ResourceIds.StringRes.setPayPasswordTitle;
                        } else {
                            titleResId = ResourceIds.StringRes.modifyPayPasswordTitle;
                        }
                        break;
                }
                initTitleBar(titleResId);
                break;
            default:
                titleBarView.showBackTitleNew(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                }, getString(ResourceIds.StringRes.wechatLoginTitle));

                titleBarView.setCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.setResultMessage(getString(ResourceIds.StringRes.closeMessage));
                        host.finish();
                    }
                });
                AnalyticsUtils.trackEvent("login_wechat_page");
                break;
        }
        // Sets the initial status text while the QR code is still loading.
        updateTip();

        // The icon is given explicit square bounds of refreshIconSize pixels, because
        // setCompoundDrawables draws with the drawable's own bounds rather than its intrinsic
        // size.
        Drawable drawable = getResources().getDrawable(ResourceIds.DrawableRes.refreshIcon);
        int dimen = getResources().getDimensionPixelSize(ResourceIds.DimenRes.refreshIconSize);
        drawable.setBounds(0, 0, dimen, dimen);
        refreshText.setCompoundDrawables(drawable, null, null, null);
        // Retry resets the tip and requests a new QR code in the current flow. The request's
        // showLoading hides this link again until a result or error arrives.
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTip();
                requestQrcode();
            }
        });
    }

    /**
     * Looks up the title bar through rootView, so rootView must be assigned before bindViews runs,
     * as it is in onCreateView.
     */
    private void initTitleBar(int titleId){
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(ResourceIds.IdRes2.titleBar);
        titleBarView.showBackTitleNew(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        }, getString(titleId));

        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from handleClose means the host dealt with the close, so the host
                // is finished only when it returns false.
                if (!host.handleClose()) {
                    host.finish();
                }
            }
        });
    }

    /**
     * fromType 1 gets its own tip here, though in every other switch it takes the default login
     * path. Flow 3 shares the login tip.
     */
    private void updateTip() {
        switch (fromType) {
            case 1:
                statusText.setText(ResourceIds.StringRes.wechatAuthTip);
                break;
            case 2:
                statusText.setText(ResourceIds.StringRes.wechatBindTip);
                break;
            default:
                statusText.setText(ResourceIds.StringRes.wechatLoginTip);
        }
    }

    /**
     * Flows 2 and 3 use the stored login token, and every other value requests a login QR code.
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
     * Fetches a device id first and asks for a login QR code only after it arrives. getActivity is
     * checked again in the callback because the fragment can be detached while the id is being
     * fetched.
     */
    private void requestAuthQrcode() {
        if (getActivity() == null) {
            showQrcodeError();
            return;
        }
        showLoading();
        LoginHelper.fetchDeviceId(getActivity(), new LoginHelper.DeviceCallback() {
            @Override
            public void onSuccess(String deviceId) {
                if (getActivity() == null) {
                    showQrcodeError();
                } else {
                    MumuApiClient.getInstance().getWechatQrcodeToLogin(
                            new EnvelopeCallback<WechatQrcodeEnvelope>(getActivity()) {
                                @Override
                                public void onSuccess(WechatQrcodeEnvelope envelope) {
                                    WechatLoginFragment.this.showQrcode(envelope);
                                }

                                @Override
                                public void showError(int code, String msg) {
                                    WechatLoginFragment.this.showQrcodeError();
                                }
                            });
                }
            }

            // A device id failure goes through handleError, so the message comes from the error
            // code instead of the fixed QR-failure text.
            @Override
            public void onError(int code, String msg) {
                handleError(msg, code);
            }
        });
    }

    /**
     * Needs the stored login info for its token. Without it, or without an activity, the QR error
     * state is shown and no request is made.
     */
    private void requestBindQrcode() {
        final LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
        if (getActivity() == null || loginInfo == null) {
            showQrcodeError();
            return;
        }
        showLoading();
        MumuApiClient.getInstance().getWechatQrcodeToBind(loginInfo.getToken()
                , new EnvelopeCallback<WechatQrcodeEnvelope>(getActivity()) {
                    @Override
                    public void onSuccess(WechatQrcodeEnvelope envelope) {
                        showQrcode(envelope);
                    }

                    @Override
                    public void showError(int code, String msg) {
                        WechatLoginFragment.this.showQrcodeError();
                    }
                });
    }

    /**
     * Also requires a non-empty verifyType, which is sent with the token to the verify QR request.
     */
    private void requestChangeQrcode() {
        final LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
        if (getActivity() == null || loginInfo == null || verifyType.isEmpty()) {
            showQrcodeError();
            return;
        }
        showLoading();
        MumuApiClient.getInstance().getWechatQrcodeToVerify(loginInfo.getToken()
                , verifyType
                , new EnvelopeCallback<WechatQrcodeEnvelope>(getActivity()) {
                    @Override
                    public void onSuccess(WechatQrcodeEnvelope envelope) {
                        showQrcode(envelope);
                    }

                    @Override
                    public void showError(int code, String msg) {
                        WechatLoginFragment.this.showQrcodeError();
                    }
                });
    }

    /**
     * hideLoading runs first, so the spinner clears even when the envelope is incomplete. A null
     * URL or ticket returns with neither an image nor a poll started.
     */
    private void showQrcode(WechatQrcodeEnvelope envelope) {
        hideLoading();
        String qrcodeUrl = envelope.getQrcodeUrl();
        String ticket = envelope.getWechatTicket();

        if (qrcodeUrl == null || ticket == null || getActivity() == null) {
            return;
        }
        // The ticket is stored before the image loads, but polling begins only in onLoaded, so a
        // failed image load never polls.
        wechatTicket = ticket;
        new ImageLoader2(getActivity()).load(qrcodeUrl, new ImageLoader2.RenderCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                qrcodeImage.setImageBitmap(bitmap);
                updateTip();
                // Each successful image load starts one poll chain, which then keeps itself going
                // through code 1302 results.
                schedulePoll();
            }

            @Override
            public void onLoadFailed() {
                showQrcodeError();
            }
        });
    }

    // Waits a while in the background, then asks the server for the scan result
    private void schedulePoll() {
        // An empty ticket means no QR envelope has been accepted, so the poll reports the default
        // flow error instead.
        if (wechatTicket.isEmpty()) {
            handleError(null, -1);
            return;
        }
        // A plain thread does the five-second wait so the UI thread isn't blocked. An interrupt
        // only cuts the wait short, and the query still runs. The poll methods below are therefore
        // called from this background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Checked after the wait because the user may have left the screen during it.
                if (getActivity() == null) {
                    handleError(null, -1);
                    return;
                }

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
        }).start();
    }

    /**
     * Overrides EnvelopeCallback's requestVerify hook so that it logs auth success and returns
     * what LoginHelper.openWebLogin returns for that envelope. Other successful envelopes go to
     * handleLoginResult.
     */
    private void pollLogin() {
        MumuApiClient.getInstance().queryWechatLogin(wechatTicket
                , new EnvelopeCallback<LoginEnvelope>(getActivity()) {
                    @Override
                    public void onSuccess(LoginEnvelope envelope) {
                        handleLoginResult(envelope);
                    }

                    @Override
                    public void showError(int code, String msg) {
                        // A failed query logs both the auth-fail and the overall login-fail events
                        // before showing the error.
                        AnalyticsUtils.trackEvent("login_wechat_auth_fail");
                        AnalyticsUtils.trackEvent("login_wechat_fail");
                        handleError(msg, code);
                    }

                    @Override
                    protected String requestVerify(LoginEnvelope envelope) {
                        AnalyticsUtils.trackEvent("login_wechat_auth_success");
                        return LoginHelper.openWebLogin(WechatLoginFragment.this.getActivity(), "", envelope);
                    }
                });
    }

    /**
     * Runs on the poll thread, so a missing activity or login info is reported through
     * postPollError, which switches to the UI thread.
     */
    private void pollBind() {
        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
        if (getActivity() == null || loginInfo == null) {
            postPollError();
            return;
        }
        MumuApiClient.getInstance().queryWechatBind(loginInfo.getToken(), wechatTicket
                , new EnvelopeCallback<com.obbedex.services.api.envelope.Envelope>(getActivity()) {
                    @Override
                    public void onSuccess(com.obbedex.services.api.envelope.Envelope envelope) {
                        handleBindResult(envelope);
                    }

                    @Override
                    public void showError(int code, String msg) {
                        AnalyticsUtils.trackEvent("account_wechat_bind_fail");
                        handleError(msg, code);
                    }
                });
    }

    /**
     * Uses the same guards as pollBind. The verify failure path logs no analytics event.
     */
    private void pollVerify() {
        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
        if (getActivity() == null || loginInfo == null) {
            postPollError();
            return;
        }
        MumuApiClient.getInstance().queryWechatVerify(loginInfo.getToken(), wechatTicket
                , new EnvelopeCallback<WechatVerifyEnvelope>(getActivity()) {
                    @Override
                    public void onSuccess(WechatVerifyEnvelope envelope) {
                        handleVerifyResult(envelope);
                    }

                    @Override
                    public void showError(int code, String msg) {
                        handleError(msg, code);
                    }
                });
    }

    private void handleLoginResult(LoginEnvelope envelope) {
        // Codes other than 1302 and 3002 are treated as a finished login.
        switch (envelope.code) {
            // No result yet: poll again
            case 1302:
                // Rescheduling goes through runOnUiThread. If the activity is gone, the chain
                // stops without any message.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            schedulePoll();
                        }
                    });
                }
                break;
            // The account still needs a mobile number bound
            case 3002:
                AnalyticsUtils.trackEvent("login_wechat_auth_success");
                handleBindMobile(envelope);
                break;
            // The envelope is saved to preferences before the web login opens with host as the
            // activity.
            default:
                AnalyticsUtils.trackEvent("login_wechat_auth_success");
                AnalyticsUtils.trackEvent("login_wechat_success");
                showSuccess(envelope.msg);
                SdkPreferences.saveLoginEnvelope(envelope);
                LoginHelper.openWebLogin(host, "", envelope);
                break;
        }
    }

    /**
     * Any code other than 1302 counts as success. It updates the cached login info and the current
     * user's centre info where they exist, then pops back to AccountManageFragment.
     */
    private void handleBindResult(com.obbedex.services.api.envelope.Envelope envelope) {
        // 1302: no result yet, poll again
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
            AnalyticsUtils.trackEvent("account_wechat_bind_success");
            showSuccess(envelope.msg);
            LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
            if (loginInfo != null) {
                loginInfo.setBindMobile(true);
                UserDataManager.getInstance().saveLoginInfo(loginInfo);
            }
            UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(
                    UserDataManager.getInstance().getCurrentUserId());
            if (userCenterInfo != null) {
                userCenterInfo.setBindWechat(true);
                UserDataManager.getInstance().saveUserCenterInfo(userCenterInfo);
            }
            host.popToFragment("AccountManageFragment");
        }
    }

    /**
     * Any code other than 1302 shows success and opens the follow-up screen for verifyType. That
     * screen gets verifyTicket under FORM_TAG, the envelope's ticket under "ticket" and theme 2.
     * An unmatched verifyType shows success and opens nothing.
     */
    private void handleVerifyResult(WechatVerifyEnvelope envelope) {
        // 1302: no result yet, poll again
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
            bundle.putString(FORM_TAG, verifyTicket);
            // Read once and used only by the two password branches to choose between the set and
            // modify titles. Missing info counts as not set.
            UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(
                    UserDataManager.getInstance().getCurrentUserId());

            switch (verifyType) {
                case "mobi_bind": {
                    AccountBindFragment fragment = new AccountBindFragment();
                    bundle.putInt("bind_type", 2);
                    bundle.putInt("theme", 2);
                    bundle.putInt("center_title_id", ResourceIds.StringRes.bindMobileTitle);
                    bundle.putString("ticket", envelope.wechatTicket);
                    fragment.setArguments(bundle);
                    host.showFragment(fragment, true, "BindPhoneFragment");
                    break;
                }
                case "psw_change": {
                    PasswordEditFragment fragment = new PasswordEditFragment();
                    bundle.putString("type", "type_update_psw_by_wechat");
                    bundle.putString("ticket", envelope.wechatTicket);
                    bundle.putInt("theme", 2);
                    // When a login password is already set, the modify title is used. Otherwise
                    // passwordTitle is used, the same title bindViews shows for this verify type.
                    if (userCenterInfo != null && userCenterInfo.isSetPsw()) {
                        bundle.putInt("center_title_id", ResourceIds.StringRes.modifyPasswordTitle);
                    } else {
                        bundle.putInt("center_title_id", ResourceIds.StringRes.passwordTitle);
                    }
                    fragment.setArguments(bundle);
                    host.showFragment(fragment, true, "ModifyPswFragment");
                    break;
                }
                case "pay_psw_change": {
                    bundle.putInt("theme", 2);
                    bundle.putString("type", "type_update_pay_psw_wechat");
                    bundle.putString("ticket", envelope.wechatTicket);
                    if (userCenterInfo != null && userCenterInfo.isSetPayPsw()) {
                        bundle.putInt("center_title_id", ResourceIds.StringRes.modifyPayPasswordTitle);
                    } else {
                        bundle.putInt("center_title_id", ResourceIds.StringRes.setPayPasswordTitle);
                    }
                    PasswordEditFragment fragment = new PasswordEditFragment();
                    fragment.setArguments(bundle);
                    host.showFragment(fragment, true, "ModifyPswFragment");
                    break;
                }
            }
        }
    }

    /**
     * Saves the envelope and shows success before opening the mobile-bind screen. That screen gets
     * theme 1, bind_type 4, the envelope's ticket and its uid instead of verifyTicket.
     */
    private void handleBindMobile(LoginEnvelope envelope) {
        AnalyticsUtils.trackEvent("login_wechat_to_bind_mobile");
        SdkPreferences.saveLoginEnvelope(envelope);
        showSuccess(envelope.msg);

        String ticket = envelope.ticket;
        int userId = envelope.uid;

        Bundle bundle = new Bundle();
        bundle.putInt("theme", 1);
        bundle.putInt("bind_type", 4);
        bundle.putString("ticket", ticket);
        bundle.putInt("user_id", userId);
        AccountBindFragment fragment = new AccountBindFragment();
        fragment.setArguments(bundle);
        host.showFragment(fragment, true, "BindPhoneFragment");
    }

    /**
     * Lets the background poll thread show the default flow error on the UI thread. Nothing
     * happens if the activity is already gone.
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
     * Code 1301 shows a warning with the server message as given. Every other code shows an error,
     * and a null message is replaced by a fixed text for the flow (2 bind, 3 verify, otherwise
     * login). For example, postPollError in the bind flow calls handleError(null, -1) and gets the
     * bind text.
     */
    private void handleError(String msg, int code) {
        if (code == 1301) {
            showWarning(msg);
        } else {
            if (msg == null) {
                switch (fromType) {
                    case 2:
                        msg = "绑定失败";
                        break;
                    case 3:
                        msg = "验证失败";
                        break;
                    default:
                        msg = "登录失败，请稍后重试";
                        break;
                }
            }
            showError(msg);
        }
    }

    /**
     * Uses a fixed failure text instead of updateTip and shows the refresh link so the user can
     * request a new code.
     */
    private void showQrcodeError() {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceIds.DrawableRes.errorIcon);
        statusText.setText("获取二维码失败");
        refreshText.setVisibility(View.VISIBLE);
    }

    /**
     * Success is the only result state that hides the refresh link. The error and warning states
     * keep it visible for a retry.
     */
    private void showSuccess(String msg) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceIds.DrawableRes.successIcon);
        statusText.setText(msg);
        refreshText.setVisibility(View.GONE);
    }

    private void showError(String msg) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceIds.DrawableRes.errorIcon);
        statusText.setText(msg);
        refreshText.setVisibility(View.VISIBLE);
    }

    private void showWarning(String msg) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceIds.DrawableRes.warningIcon);
        statusText.setText(msg);
        refreshText.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the result icon and refresh link but leaves the status text as it was.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
        refreshText.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * The bind flow returns to IdentifyUserFragment, and every other flow pops one entry.
     */
    private void goBack() {
        if (fromType == 2) {
            host.backToFragment("IdentifyUserFragment");
        } else {
            host.popBack();
        }
    }

    /**
     * Always returns true, so the host never handles the back press itself.
     */
    @Override
    public boolean onBackPressed() {
        goBack();
        return true;
    }
}
