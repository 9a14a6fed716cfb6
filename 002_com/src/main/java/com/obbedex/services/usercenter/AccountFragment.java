/*
 * Builds the account-management screen: a four-row list for phone binding, WeChat binding, login
 * password and payment password. Each row shows a status tip read from the current user's cached
 * UserCenterInfo. A row tap is matched on the row's title resource id and routed to another
 * fragment through host. WeChat unbinding instead goes through a confirm dialog and a network
 * request, whose success updates the cached login and user-center data and redraws the list.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.ProgressDialog;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

/**
 * @FileName: AccountFragment.java
 * @Description: 账号管理
 */

public class AccountFragment extends FormFragment {
    /**
     * Row order for the list. Each entry is also the row's item id, so the click listener
     * identifies rows by these resource ids rather than by position.
     */
    private static final int[] menuTitleIds = new int[]{R.string.mumu_user_center_account_mobile, R.string.mumu_user_center_account_wechat, R.string.mumu_sdk_login_pwd_set, R.string.mumu_sdk_pay_pwd_set};
    /**
     * Status text for each row, indexed in step with menuTitleIds. It is static, so every instance
     * shares it and it outlives the screen; refreshBindStatus rewrites all four slots before each
     * view is created, and the unbind success path rewrites slot 1.
     */
    private static final String[] menuTips = new String[]{"未绑定", "未绑定", "未设置", "未设置"};

    private AccountAdapter menuAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflating, so the adapter created in initViews reads fresh tips on its first
        // draw.
        refreshBindStatus();
        View view = inflater.inflate(R.layout.mumu_sdk_uc_account_manage, container, false);
        initViews(view);
        return view;
    }

    /**
     * Each slot falls back to its not-bound or not-set text when no cached info exists for the
     * current user id, so a missing record shows every row as unset. A bound phone row shows the
     * mobile number itself, and a set password row shows a change label.
     */
    private void refreshBindStatus() {
        UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
        if (userCenterInfo != null && userCenterInfo.isBindMobile()) {
            menuTips[0] = userCenterInfo.getMobile();
        } else {
            menuTips[0] = "未绑定";
        }
        if (userCenterInfo != null && userCenterInfo.isBindWechat()) {
            menuTips[1] = "已绑定";
        } else {
            menuTips[1] = "未绑定";
        }
        if (userCenterInfo != null && userCenterInfo.isSetPsw()) {
            menuTips[2] = "更改";
        } else {
            menuTips[2] = "未设置";
        }
        if (userCenterInfo != null && userCenterInfo.isSetPayPsw()) {
            menuTips[3] = "更改";
        } else {
            menuTips[3] = "未设置";
        }
    }

    private void initViews(View view) {
        TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBarView.showBackTitleNew(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goBack();
            }
        }, getString(R.string.mumu_user_center_bind_account_and_set_password));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.finish();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.mumu_sdk_uc_message_list);
        menuAdapter = new AccountAdapter();
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The long id is the string resource id returned by getItemId, so casting it back
                // to int loses nothing and the chain below matches rows whatever their position.
                int titleId = (int) id;
                if (titleId == R.string.mumu_user_center_account_mobile) {
                    onAccountMobileClick();
                } else if (titleId == R.string.mumu_user_center_account_wechat) {
                    onWechatClick();
                } else if (titleId == R.string.mumu_sdk_login_pwd_set) {
                    onLoginPasswordClick();
                } else if (titleId == R.string.mumu_sdk_pay_pwd_set) {
                    onManageClick();
                }
            }
        });
    }

    /**
     * 手机
     */
    private void onAccountMobileClick() {
        // Routing depends on what the user already has. A bound phone opens the phone detail page.
        // Otherwise a set password leads to the identity-verified bind-phone flow, and otherwise a
        // bound WeChat opens the WeChat QR page with verify type "mobi_bind". With no cached info,
        // or none of the three, the tap does nothing.
        UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
        if (userCenterInfo != null) {
            if (userCenterInfo.isBindMobile()) {
                AccountMobileFragment accountMobileFragment = new AccountMobileFragment();
                host.showFragmentAnimatedNamed(accountMobileFragment, true, "AccountMobileFragment");
            } else if (userCenterInfo.isSetPsw()) {
                IdentifyUserFragment.openBindPhone(host);
            } else if (userCenterInfo.isBindWechat()) {
                openWechatQrcode("mobi_bind");
            }
        }
    }

    /**
     * 登录密码
     */
    private void onLoginPasswordClick() {
        UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
        if (userCenterInfo != null) {
            // With neither a phone nor a password, only a WeChat-bound user is sent to the QR page
            // with "psw_change"; anyone else in that state gets no response. Any user with a phone
            // or a password goes to the set-password flow.
            if (!userCenterInfo.isBindMobile() && !userCenterInfo.isSetPsw()) {
                // 微信
                if (userCenterInfo.isBindWechat()) {
                    openWechatQrcode("psw_change");
                }
            } else {
                IdentifyUserFragment.openSetPassword(host);
            }
        }
    }

    /**
     * 支付密码
     */
    private void onManageClick() {
        // The payment-password row reads no cached info and always opens the pay-password flow,
        // passing "AccountManageFragment" and false.
        IdentifyUserFragment.openPayPswFlow(host, "AccountManageFragment", false);
    }

    /**
     * 微信
     */
    private void onWechatClick() {
        UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
        if (userCenterInfo != null) {
            // Bound users go to unbinding and others to the identity-verified bind flow, each
            // branch logging its own analytics event first. With no cached info the tap is
            // ignored.
            if (userCenterInfo.isBindWechat()) {
                AnalyticsHelper.trackEvent("account_wechat_unbind_click");
                unbindWechat();
            } else {
                AnalyticsHelper.trackEvent("account_wechat_bind_click");
                IdentifyUserFragment.openWechatBind(host);
            }
        }
    }

    // 打开微信二维码页面
    private void openWechatQrcode(String openType) {
        WechatLoginFragment wechatQrcodeFragment = new WechatLoginFragment();
        Bundle bundle = new Bundle();
        // Arguments for WechatLoginFragment: a fixed "from" value of 3 and the verify type given
        // by the caller.
        bundle.putInt("from", 3);
        bundle.putString("verify_type", openType);
        wechatQrcodeFragment.setArguments(bundle);
        host.showFragmentAnimatedNamed(wechatQrcodeFragment, true, "WechatQrcodeFragment");
    }

    private void unbindWechat() {
        // Does nothing when the fragment is not attached, since both dialogs are shown on host.
        if (isAdded()) {
            UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
            // Unbinding is offered only when the user keeps a password or a phone, or when no
            // cached info exists. A WeChat-only account gets a confirm-only warning dialog
            // instead, and no request is sent.
            if (userCenterInfo == null || userCenterInfo.isSetPsw() || userCenterInfo.isBindMobile()
                    ) {
                ConfirmDialog.showConfirmAndCancel(host, R.string.mumu_sdk_unbind_wechat_confirm, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The token is read from the login info at confirm time. Without login
                        // info the failure is logged and shown as a toast, and no request is made.
                        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
                        if (loginInfo != null) {
                            String token = loginInfo.getToken();
                            requestUnbindWechat(token);
                        } else {
                            AnalyticsHelper.trackEvent("account_wechat_unbind_fail");
                            ToastUtils.showToast("解绑失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                ConfirmDialog.showOnlyConfirm(host, R.string.mumu_sdk_unbind_wechat_without_psw_warn);
            }
        }
    }

    /**
     * 请求网络，执行微信解绑
     */
    private void requestUnbindWechat(String token) {
        // Created before the request; both callbacks dismiss it.
        final ProgressDialog dialog = ProgressDialog.createWithResId(getActivity(),
                R.string.mumu_user_center_wechat_unbind_ing);
        MumuApiClient.getInstance().requestAccountCheck(token, new EnvelopeCallback<Envelope>(getActivity()) {
            @Override
            public void onSuccess(Envelope response) {
                // Writes the unbound state to both cached records, each only if present. It then
                // resets tip slot 1 and notifies the adapter, so the row redraws without
                // rebuilding the view.
                AnalyticsHelper.trackEvent("account_wechat_unbind_success");
                dialog.dismiss();
                ToastUtils.showToast("解绑成功");
                LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
                if (loginInfo != null) {
                    loginInfo.setBindWechat(false);
                    UserDataManager.getInstance().saveLoginInfo(loginInfo);
                }
                UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
                if (userCenterInfo != null) {
                    userCenterInfo.setBindWechat(false);
                    UserDataManager.getInstance().saveUserCenterInfo(userCenterInfo);
                }
                menuTips[1] = "未绑定";
                menuAdapter.notifyDataSetChanged();
            }

            @Override
            public void showError(int code, String message) {
                // The toast shows the server's message; cached data and tips stay unchanged.
                AnalyticsHelper.trackEvent("account_wechat_unbind_fail");
                dialog.dismiss();
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * Adapter over the static arrays. Its count is menuTitleIds.length (four), and both the item
     * and the item id are the row's title resource id.
     */
    private class AccountAdapter extends BaseAdapter {

        AccountAdapter() {
        }

        public Integer getTitleRes(int position) {
            return menuTitleIds[position];
        }

        @Override
        public int getCount() {
            return menuTitleIds.length;
        }

        @Override
        public Object getItem(int position) {
            return getTitleRes(position);
        }

        @Override
        public long getItemId(int position) {
            return menuTitleIds[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given and inflates a new row only otherwise. Both
            // text fields are rewritten on every call, so a recycled row always shows current
            // data.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.mumu_sdk_uc_menu_item, parent, false);
            }
            int item = getTitleRes(position);
            ((TextView) convertView.findViewById(R.id.mumu_sdk_title)).setText(item);
            ((TextView) convertView.findViewById(R.id.mumu_sdk_menu_tip)).setText(menuTips[position]);

            return convertView;
        }
    }
}
