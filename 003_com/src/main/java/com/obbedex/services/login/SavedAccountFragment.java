/*
 * Shows the accounts that ShareLoginManager has saved as a grid and signs in again with the
 * platform token of the account the user taps. A tap hides the grid and shows a tip line. It then
 * fetches a device id through LoginHelper and calls MumuApiClient.loginByPlatformToken. On success
 * the returned envelope is turned into a LoginInfo, persisted and handed to the host. The local
 * showError brings the grid back after a failure, and a failure with code 4012 removes the account
 * and moves to the sign-in form. The "from" argument decides whether the back, close and sign-in
 * actions go back to the earlier page or open a new LoginFragment.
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

import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.login.share.AccountEvent;
import com.obbedex.services.login.share.ShareLoginManager;
import com.obbedex.services.login.share.BaseViewHolderAdapter;
import com.obbedex.services.login.share.GameUserInfo;
import com.obbedex.services.util.AnalyticsUtils;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.ResourceIds.IdRes2;
import com.obbedex.services.util.ResourceIds.LayoutRes;
import com.obbedex.services.util.ResourceIds.StringRes;
import com.obbedex.services.util.SimpleTextWatcher;
import com.obbedex.services.util.event.EventBus;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;
import com.obbedex.services.view.webview.LoginResultWaiter;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;

import java.util.ArrayList;

//已保存账号页面
public class SavedAccountFragment extends FormFragment implements BackPressHandler {

    /**
     * Set only on the first onCreateView. They are used later by the click listener,
     * showEmptyState and showError.
     */
    private GridView accountListView;
    private TextView tipView;
    private BaseViewHolderAdapter accountAdapter;

    /**
     * Built once and kept across onCreateView calls, so the list and its listeners survive when
     * the fragment's view is recreated.
     */
    protected View rootView;
    /**
     * Copied from the "from" argument when the view is first built. The value 2 makes openSignIn
     * and onBackPressed return to the previous page instead of opening a new one.
     */
    private int sourceFrom;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // When a cached view exists, the else branch only detaches it from its old parent. The
        // list is not reloaded, and the arguments are not read again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(LayoutRes.savedAccountLayout, container, false);

            final TitleBarView titleBarView = rootView.findViewById(IdRes2.titleBar);

            titleBarView.showBackTitleNew(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSignIn("");
                }
            }, getString(StringRes.savedAccountTitle));

            //关闭按钮：提示后结束页面
            titleBarView.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports a login error to the host with the close text, then finishes the
                    // host activity.
                    host.finishWithLoginError(getString(StringRes.closeText));
                    host.finish();
                }
            });

            //首次使用时没有保存的账号，此时可选择去登陆
            rootView.findViewById(IdRes2.signInButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSignIn("");
                }
            });

            final TextView headerText = rootView.findViewById(IdRes2.headerText);
            if (headerText != null) {
                SimpleTextWatcher.attach(headerText);
            }

            accountListView = rootView.findViewById(IdRes2.accountListId);
            tipView = rootView.findViewById(IdRes2.tipViewId);


            // Read once. Both the adapter and the click handler use this same list, so the click
            // index is looked up against the list that was loaded here.
            final ArrayList<GameUserInfo> tempArr = ShareLoginManager.instance.queryAll();
            if (tempArr != null && tempArr.size() > 0) {

                accountAdapter = new BaseViewHolderAdapter<GameUserInfo>(tempArr, LayoutRes.accountItemLayout) {
                    @Override
                    public void convert(BaseViewHolderAdapter.ViewHolder item, GameUserInfo data) {
                        String displayName = "";
                        // A mobile number takes priority over the uid. An account with neither
                        // shows only the arrow suffix.
                        if (!TextUtils.isEmpty(data.getMobile())) {
                            displayName = data.getMobile();
                            int userNameLength = displayName.length();
                            //隐藏第4到第7个字符
                            if (userNameLength > 7) {
                                String prefix = displayName.substring(0, 3);
                                String postfix = displayName.substring(7, userNameLength);
                                displayName = prefix + "****" + postfix;
                            }
                        } else if (data.getUid() > 0) {
                            displayName = data.getUid() + "";
                        }
                        item.setText2(IdRes2.accountNameText, displayName + "  >");
                    }
                };
                accountListView.setAdapter(accountAdapter);
                accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, final View view, int index, long id) {
                        //当选择账号后，调用登陆接口
                        accountListView.setVisibility(View.GONE);


                        GameUserInfo account = tempArr.get(index);
                        if (account != null && !TextUtils.isEmpty(account.getPlatformToken())) {
                            // Unlike the grid row, this name is not masked, so the tip shows the
                            // full mobile number.
                            String displayName = "";
                            if (!TextUtils.isEmpty(account.getMobile())) {
                                displayName = account.getMobile();
                            } else if (account.getUid() > 0) {
                                displayName = account.getUid() + "";
                            }

                            displayName = displayName + view.getContext().getString(StringRes.loginSuffix);
                            tipView.setVisibility(View.VISIBLE);
                            tipView.setText(displayName);

                            final String platformToken = account.getPlatformToken();
                            LoginHelper.fetchDeviceId(getActivity(), new LoginHelper.DeviceCallback() {
                                @Override
                                public void onSuccess(String deviceUid) {
                                    // The device id arrives asynchronously, and the fragment may
                                    // be detached by then. A null activity would also break the
                                    // EnvelopeCallback and buildLoginInfo.
                                    if (getActivity() == null) return;
                                    MumuApiClient.getInstance().loginByPlatformToken(platformToken, new EnvelopeCallback<LoginEnvelope>(getActivity()) {
                                        @Override
                                        public void showError(int code, String message) {
                                            // The qualifier is needed because the callback
                                            // declares its own showError(int, String), which hides
                                            // the fragment's one-argument method inside this
                                            // class.
                                            SavedAccountFragment.this.showError(message);

                                            // Only this code leads to dropping the account. Other
                                            // errors just show the message and restore the list.
                                            if (code == 4012) {
                                                String accountStr = "";
                                                if (!TextUtils.isEmpty(account.getMobile())) {
                                                    accountStr = account.getMobile();
                                                } else if (account.getUid() > 0) {
                                                    accountStr = String.valueOf(account.getUid());
                                                }

                                                //从列表和存储中移除该账号，并带着账号转到登录页
                                                if (tempArr != null && tempArr.size() > 0 && account != null
                                                        && accountListView != null && accountListView.getAdapter() != null
                                                        && accountListView.getAdapter() instanceof BaseViewHolderAdapter) {
                                                    ((BaseViewHolderAdapter) accountListView.getAdapter()).removeItem(account);
                                                    if (((BaseViewHolderAdapter) accountListView.getAdapter()).getCount() == 0) {
                                                        showEmptyState();
                                                    }
                                                }

                                                openSignIn(accountStr);
                                                if (!TextUtils.isEmpty(accountStr)) {
                                                    // The AccountEvent is posted after openSignIn, and
                                                    // only when a mobile number or uid was found.
                                                    EventBus.instance.post(new AccountEvent(accountStr));
                                                }

                                                ShareLoginManager.instance.removeGameUser(account);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(LoginEnvelope envelope) {
                                            // The raw envelope is saved, and buildLoginInfo
                                            // persists the derived LoginInfo and logs into the
                                            // matrix SDK. Only after that does the host receive
                                            // the converted result and the share-login flag get
                                            // set.
                                            SdkPreferences.saveLoginEnvelope(envelope);
                                            LoginInfo loginInfo = buildLoginInfo(getActivity(), "", envelope);
                                            AnalyticsUtils.trackAccountLogin(envelope.gameUid, "login_success_pa_token");
                                            host.finishWithLoginInfo(loginInfo.convert());
                                            SdkPreferences.markShareLogin();
                                        }

                                        @Override
                                        public String requestVerify(LoginEnvelope envelope) {
                                            // Builds the verification page URL from the envelope's
                                            // URL and ticket. The call then blocks in
                                            // LoginResultWaiter until that page returns a result,
                                            // which becomes this method's return value.
                                            String requestUrl = MumuApiClient.getInstance().buildWebUrl(envelope.getUrl(),
                                                    envelope.ticket);
                                            // When the user cannot cancel verification and a user
                                            // token is already present, the login info is saved
                                            // before the page is shown. The returned LoginInfo is
                                            // not used here.
                                            if (!envelope.cancelable && !TextUtils.isEmpty(envelope.userToken)) {
                                                buildLoginInfo(getActivity(), "", envelope);
                                            }
                                            return LoginResultWaiter.launchAndWait(getActivity(), requestUrl, envelope.cancelable);
                                        }
                                    });
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    showError(message);
                                }
                            });
                        } else {
                            // An account without a platform token cannot use this path. It stays
                            // in the list, and the grid is shown again.
                            ToastUtils.showToast(view.getContext().getString(StringRes.accountEmptyHint));
                            accountListView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                showEmptyState();
            }

            // sourceFrom stays 0 when no arguments were supplied or "from" is missing.
            Bundle bundle = getArguments();
            if (bundle != null) {
                sourceFrom = bundle.getInt("from", 0);
            }

        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // Ends any pending removal animation so that removeView really detaches the view.
                // Otherwise the returned view could still have a parent and fail to be added.
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Guarded because it can be called before the views are bound, or from a late callback.
     */
    private void showEmptyState() {
        if (accountListView != null && tipView != null) {
            accountListView.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(StringRes.noSavedAccountHint);
        }
    }

    /**
     * accountInfo is passed to LoginFragment under "extra_shared_page_account" only when it is
     * non-empty. The new fragment always gets "from" set to 2 and "default_account" set to false.
     */
    private void openSignIn(String accountInfo) {
        if (sourceFrom == 2) {
            host.onBackPressed();
        } else {
            final Bundle bundle = new Bundle();
            bundle.putBoolean("default_account", false);
            bundle.putInt("from", 2);
            if (!TextUtils.isEmpty(accountInfo)) {
                bundle.putString("extra_shared_page_account", accountInfo);
            }
            final LoginFragment fragment = new LoginFragment();
            fragment.setArguments(bundle);
            host.showFragmentAnimatedNamed(fragment, true, "SignInUpFragment");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true in both branches, so the host's default back handling never runs for this
        // page.
        if (sourceFrom == 2) {
            host.goBack();
        } else {
            host.finishWithLoginError(getString(StringRes.closeText));
        }
        return true;
    }

    /**
     * Static and shared with other callers. It copies the envelope fields into a new LoginInfo,
     * marks it as logged in and as a password sign-in, and saves it in UserDataManager and
     * ShareLoginManager. It then logs into SDKApi with the game uid and matrix token. Every caller
     * in this class passes an empty mobile.
     */
    public static LoginInfo buildLoginInfo(Activity activity, String mobile, LoginEnvelope envelope) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setGameToken(envelope.gameToken);
        loginInfo.setGameUid(envelope.gameUid);
        loginInfo.setToken(envelope.userToken);
        loginInfo.setPlatformToken(envelope.platformToken);
        loginInfo.setUsername(envelope.nickName);
        loginInfo.setUid(envelope.uid);
        loginInfo.setMobile(mobile);
        loginInfo.setRegister(envelope.register);
        loginInfo.setBindMobile(envelope.bindMobile);
        loginInfo.setSetPsw(envelope.setPsw);
        loginInfo.setBindWechat(envelope.isBindWechat);
        loginInfo.setPriorLogin(true);
        loginInfo.setLogin(true);
        loginInfo.setLastSignInWithPassword(true);
        loginInfo.matrixToken = envelope.matrixToken;
        UserDataManager.getInstance().saveLoginInfo(loginInfo);
        ShareLoginManager.instance.saveLogin(loginInfo);

        SDKApi.getInst().login(activity, envelope.gameUid, envelope.matrixToken);
        return loginInfo;
    }

    /**
     * Undoes the tap's UI change: the toast shows the message, the tip is hidden and the grid
     * returns. It assumes onCreateView has already bound both views.
     */
    private void showError(String message) {
        ToastUtils.showToast(message);
        tipView.setVisibility(View.GONE);
        accountListView.setVisibility(View.VISIBLE);
    }

}
