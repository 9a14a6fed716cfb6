/*
 * Lists saved shared-login accounts and signs in with the platform token of the one tapped. It
 * hands the result to the host or, on error 4012, drops the account and opens the sign-in page
 * prefilled with it. fromPage, read from the "from" argument, decides back and switch navigation.
 * A value of 2 returns to the previous page; any other value pushes a new LoginFragment tagged
 * with from 2. rootView is built once and reused on later onCreateView calls, so the list and its
 * click handlers are set up only the first time.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.login.share.AccountEvent;
import com.obbedex.services.login.share.BaseViewHolderAdapter;
import com.obbedex.services.login.share.GameUserInfo;
import com.obbedex.services.login.share.ShareLoginManager;
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.TextStyles;
import com.obbedex.services.util.event.EventBus;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;
import com.obbedex.services.view.webview.LoginResultWaiter;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;

import java.util.ArrayList;

public class ShareLoginFragment extends FormFragment implements BackPressHandler {

    //source page, decides how to go back
    private int fromPage;
    protected View rootView;

    private GridView accountList;
    private TextView signingText;
    private BaseViewHolderAdapter<GameUserInfo> accountAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached so a fragment coming back from the back stack keeps its list.
        if (null == rootView) {
            rootView = LayoutInflater.from(getContext()).inflate(
                    R.layout.mumu_sdk_share_login, container, false);

            TitleBarView titleBar = (TitleBarView) rootView.findViewById(R.id.mumu_sdk_title_bar_view);
            titleBar.showBackTitleNew(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToSignIn("");
                }
            }, getString(R.string.mumu_sdk_share_login_btn_title));
            titleBar.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel error is reported before the host is finished.
                    host.finishWithLoginError(getString(R.string.mumu_sdk_login_cancel));
                    host.finish();
                }
            });

            rootView.findViewById(R.id.mumu_sdk_sign_option).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToSignIn("");
                }
            });

            //重点使用文字样式
            TextView subTitle1 = rootView.findViewById(R.id.mumu_sdk_subtitle_1);
            if (subTitle1 != null) {
                TextStyles.applyStyle(subTitle1);
            }

            accountList = (GridView) rootView.findViewById(R.id.mumu_sdk_share_login_list);
            signingText = (TextView) rootView.findViewById(R.id.mumu_sdk_sign_ing);
            final ArrayList<GameUserInfo> accounts = ShareLoginManager.instance.queryAll();
            // With no saved accounts the empty-state message replaces the list.
            if (accounts != null && accounts.size() > 0) {//有账号才显示
                accountAdapter = new BaseViewHolderAdapter<GameUserInfo>(accounts, R.layout.mumu_sdk_share_login_item) {
                    @Override
                    public void convert(BaseViewHolderAdapter.ViewHolder holder, GameUserInfo item) {
                        String displayAccount = "";
                        if (!TextUtils.isEmpty(item.getMobile())) { //手机登录展示手机号
                            displayAccount = item.getMobile();
                            int len = displayAccount.length();
                            // Numbers longer than 7 characters keep the first 3 and everything
                            // from index 7, so 12345678901 shows as 123****8901. Shorter numbers
                            // are shown whole.
                            if (len > 7) {
                                displayAccount = displayAccount.substring(0, 3) + "****" + displayAccount.substring(7, len);
                            }
                        } else if (item.getUid() > 0) { //否则显示游戏uid
                            displayAccount = item.getUid() + "";
                        }
                        // Neither a mobile nor a positive uid leaves only the arrow.
                        holder.setText2(R.id.mumu_sdk_bill_item_name, displayAccount + "  >");
                    }
                };
                accountList.setAdapter(accountAdapter);
                accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        //点击后立即消失
                        accountList.setVisibility(View.GONE);
                        // The tip below shows the account unmasked, while the list row is masked.
                        final GameUserInfo account = accounts.get(position);
                        if (account != null && !TextUtils.isEmpty(account.getPlatformToken())) {
                            String displayAccount = "";
                            if (!TextUtils.isEmpty(account.getMobile())) { //手机登录展示手机号
                                displayAccount = account.getMobile();
                            } else if (account.getUid() > 0) { //否则显示游戏uid
                                displayAccount = account.getUid() + "";
                            }
                            String signingTip = displayAccount + view.getContext().getString(R.string.mumu_sdk_share_login_ing);
                            signingText.setVisibility(View.VISIBLE);
                            signingText.setText(signingTip);
                            final String token = account.getPlatformToken();

                            LoginHelper.fetchDeviceId(getActivity(), new LoginHelper.DeviceCallback() {
                                @Override
                                public void onSuccess(String deviceId) {

                                    // The fragment may have been detached while the device id was
                                    // fetched; then no login is sent.
                                    if (getActivity() == null) return;
                                    //login using the token
                                    MumuApiClient.getInstance().loginByPlatformToken(token,
                                            new EnvelopeCallback<LoginEnvelope>(getActivity()) {
                                        @Override
                                        public void showError(int errorCode, String errorMsg) {
                                            // The list comes back and the signing text is hidden
                                            // before the 4012 handling below runs.
                                            ShareLoginFragment.this.showError(errorMsg);
                                            if (errorCode == 4012) {
                                                // The variable holds the mobile or, failing that,
                                                // the uid, and it prefills the sign-in page.
                                                String phone = "";
                                                if (!TextUtils.isEmpty(account.getMobile())) { //手机登录展示手机号
                                                    phone = account.getMobile();
                                                } else if (account.getUid() > 0) { //否则显示游戏uid
                                                    phone = account.getUid() + "";
                                                }

                                                //先移除account，再跳转到登录页。
                                                if (accounts != null && accounts.size() > 0 && account != null) {
                                                    if (accountList != null && accountList.getAdapter() != null && accountList.getAdapter() instanceof BaseViewHolderAdapter) {
                                                        ((BaseViewHolderAdapter) accountList.getAdapter()).removeItem(account);
                                                        // Removing the last row switches to the empty state,
                                                        // which shows the signing text again.
                                                        if (((BaseViewHolderAdapter) accountList.getAdapter()).getCount() == 0) {
                                                            showEmptyState();
                                                        }
                                                    }
                                                }
                                                navigateToSignIn(phone);
                                                if(!TextUtils.isEmpty(phone)){
                                                    // The event is posted after navigation, so a sign-in
                                                    // page that listens can receive the account.
                                                    EventBus.instance.post(new AccountEvent(phone));
                                                }
                                                //跳转登录页时，一并删除该账号
                                                ShareLoginManager.instance.removeGameUser(account);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(LoginEnvelope resultEnvelope) {
                                            SdkPreferences.saveLoginEnvelope(resultEnvelope);
                                            // This class's saveLoginInfo is used, which also sets
                                            // the last-sign-in-with-password flag.
                                            LoginInfo loginInfo = ShareLoginFragment.saveLoginInfo(getActivity(), "", resultEnvelope);
                                            AnalyticsHelper.trackAccountLogin(resultEnvelope.gameUid, "login_success_pa_token");

                                            // The host is finished with the login before
                                            // markShareLogin runs.
                                            host.finishWithLoginInfo(loginInfo.convert());

                                            SdkPreferences.markShareLogin();
                                        }

                                        @Override
                                        protected String requestVerify(LoginEnvelope resultEnvelope) {
                                            String url = MumuApiClient.getInstance().buildWebUrl(resultEnvelope.getUrl(), resultEnvelope.ticket);
                                            // If the web step cannot be cancelled and a user token
                                            // exists, the login is saved before the page opens.
                                            if (!resultEnvelope.cancelable && !TextUtils.isEmpty(resultEnvelope.userToken)) {
                                                ShareLoginFragment.saveLoginInfo(getActivity(), "", resultEnvelope);
                                            }
                                            return LoginResultWaiter.launchAndWait(getActivity(), url, resultEnvelope.cancelable);
                                        }
                                    });

                                }

                                @Override
                                public void onError(int code, String errMsg) {
                                    ShareLoginFragment.this.showError(errMsg);
                                }
                            });
                        } else {
                            ToastUtils.showToast(view.getContext().getString(R.string.mumu_sdk_share_login_fail_tips));
                            // An account without a platform token cannot sign in, so the list
                            // hidden by the tap is shown again.
                            accountList.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                showEmptyState();
            }

            Bundle args = getArguments();
            if (null != args) {
                fromPage = args.getInt("from", 0);
            }
        } else {
            // A reused view may still be attached to the old container, or held there by an exit
            // transition. endViewTransition followed by removeView detaches it; otherwise the new
            // container would reject a view that already has a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        //共享登录页面的返回处理
        if (fromPage == 2) {
            host.goBack();
        } else {
            host.finishWithLoginError(getString(R.string.mumu_sdk_login_cancel));
        }
        return true;
    }

    /**
     * The account is added to the arguments only when it is non-empty. fromPage 2 returns to the
     * previous page instead, and the account is dropped.
     */
    private void navigateToSignIn(String account) {
        if (fromPage == 2) {
            host.onBackPressed();
        } else {
            Bundle args = new Bundle();
            args.putBoolean("default_account", false);
            args.putInt("from", 2);
            if (!TextUtils.isEmpty(account)) {
                args.putString("extra_shared_page_account", account);
            }
            FormFragment fragment = new LoginFragment();
            fragment.setArguments(args);
            host.showFragmentAnimatedNamed(fragment, true, "SignInUpFragment");
        }
    }

    /**
     * Same fields and side effects as LoginHelper.saveLoginInfo, and it also marks the last
     * sign-in as a password sign-in. The record is written to UserDataManager and the shared-login
     * list before SDKApi login is called.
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
        loginInfo.setBindWechat(resultEnvelope.isBindWechat);

        loginInfo.setPriorLogin(true);
        loginInfo.setLogin(true);
        loginInfo.setLastSignInWithPassword(true);
        loginInfo.matrixToken = resultEnvelope.matrixToken;
        UserDataManager.getInstance().saveLoginInfo(loginInfo);
        ShareLoginManager.instance.saveLogin(loginInfo);

        SDKApi.getInst().login(activity, resultEnvelope.gameUid, resultEnvelope.matrixToken);

        return loginInfo;
    }

    /**
     * Returns without change if onCreateView has not found the views yet.
     */
    private void showEmptyState() {
        if (accountList != null && signingText != null) {
            accountList.setVisibility(View.GONE);
            signingText.setVisibility(View.VISIBLE);
            signingText.setText(R.string.mumu_sdk_share_login_empty);
        }
    }

    /**
     * Unlike showEmptyState this has no null check; it relies on onCreateView having set both
     * views.
     */
    private void showError(String tips) {
        ToastUtils.showToast(tips);
        signingText.setVisibility(View.GONE);
        accountList.setVisibility(View.VISIBLE);
    }

}
