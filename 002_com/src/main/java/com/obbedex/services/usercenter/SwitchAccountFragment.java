/*
 * Lists the stored accounts in a grid and switches the session to the one tapped. switchAccount
 * marks the current login record as logged out, clears pending handler callbacks and closes
 * H5LaunchActivity screens. It then saves the chosen record and logs in with its game token.
 * Success closes LaunchActivity screens and dispatches the login; an error drops the account and
 * opens the login screen with that account preferred. The add-account button logs out and opens
 * the login screen only when the floating view belongs to an activity.
 */
package com.obbedex.services.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obbedex.services.R;
import com.obbedex.services.activity.ActivityCollector;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.login.LoginHelper;
import com.obbedex.services.login.share.BaseViewHolderAdapter;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.MuMuFloatingManager;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

import java.util.ArrayList;

public class SwitchAccountFragment extends FormFragment implements BackPressHandler {
    /**
     * The same list object is handed to the adapter, so removing from it and then notifying the
     * adapter updates the grid.
     */
    private ArrayList<LoginInfo> accounts;

    private BaseViewHolderAdapter<LoginInfo> accountAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mumu_sdk_uc_switch_account, container, false);

        TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBarView.showBackTitleNew(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goBack();
            }
        }, getString(R.string.mumu_user_center_switch_account));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.finish();
            }
        });

        view.findViewById(R.id.mumu_sdk_add_account_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the activity hosting the floating view, if there is one; it only decides
                // below whether the login screen is opened.
                MuMuFloatingManager.MuMuFloating floatingView = MuMuFloatingManager.getInstance().getFloating();
                Activity floatingActivity = null;
                if (floatingView != null) {
                    View view = floatingView.getView();
                    if (view != null) {
                        Context context = view.getContext();
                        if (context instanceof Activity) {
                            floatingActivity = (Activity) context;
                        }
                    }
                }

                // Logout happens whether or not the login screen is reopened afterwards.
                MuMuApi.getInstance().logout(host);

                // 重新拉起登录界面
                Bundle bundle = new Bundle();
                // The bundle marks "default_account" as false and is used, with launch type 1,
                // only when a floating activity was found.
                bundle.putBoolean("default_account", false);
                if (floatingActivity != null) {
                    LaunchActivity.startWithTypeAndBundle(host, 1, bundle);
                }
            }
        });

        GridView gridView = (GridView) view.findViewById(R.id.mumu_sdk_uc_message_list);
        accounts = UserDataManager.getInstance().getLoginInfos();
        accountAdapter = new BaseViewHolderAdapter<LoginInfo>(accounts, R.layout.mumu_sdk_share_login_item) {
            @Override
            public void convert(BaseViewHolderAdapter.ViewHolder holder, LoginInfo item) {
                // Each cell shows the username followed by two spaces and ">".
                holder.setText2(R.id.mumu_sdk_bill_item_name, item.getUsername() + "  >");
            }
        };
        gridView.setAdapter(accountAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter at the tapped position, which follows the order
                // of accounts.
                final LoginInfo item = (LoginInfo) accountAdapter.getItem(position);
                switchAccount(item);
            }
        });

        return view;
    }

    private void switchAccount(final LoginInfo info) {
        // clear old session
        final LoginInfo old = UserDataManager.getInstance().getLoginInfo();
        if (old != null) {
            old.setLogin(false);
            UserDataManager.getInstance().saveLoginInfo(old);
        }
        // Clears callbacks queued on the SDK handler and closes web screens belonging to the old
        // session before the new login starts.
        MuMuApiImpl.getInstance().getHandler().clearCallbacks();
        ActivityCollector.finishActivitiesByName(H5LaunchActivity.class.getName());
        UserDataManager.getInstance().saveLoginInfo(info);

        // Logs in with the token stored in the chosen record. onFailure only shows a toast and
        // keeps the account, while onError removes it and reopens login.
        LoginHelper.loginWithGameToken(getActivity(), info.getToken(), new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess(MuMuLoginInfo loginInfo) {
                ActivityCollector.finishActivitiesByName(LaunchActivity.class.getName());
                // The login callback is registered again before dispatching, so the new login info
                // is delivered through it.
                MuMuApi.getInstance().registerLoginCallback();
                MuMuApi.getInstance().getHandler().dispatchLogin(loginInfo);
                ToastUtils.showToast(R.string.mumu_user_center_switch_account_already);
            }

            @Override
            public void onFailure(String errorMessage) {
                ToastUtils.showToast(errorMessage);
            }

            @Override
            public void onError(String errorMessage) {
                dropAccount(info, true);
            }
        });
    }

    /**
     * launchLogin true reopens the login screen; false instead sends a server logout whose result
     * is only logged. A null info does nothing.
     */
    private void dropAccount(LoginInfo info, boolean launchLogin) {
        if (info == null) {
            return;
        }

        if (!launchLogin) {
            MumuApiClient.getInstance().logout(new EnvelopeCallback<Envelope>(this.getActivity()) {
                @Override
                public void showError(int code, String errorMessage) {
                    Logger.d("logout result: " + errorMessage);
                }

                @Override
                public void onSuccess(Envelope data) {

                }
            });
        }

        // Matches by uid and removes only the first match; the break right after remove stops the
        // for-each from iterating a list that has just changed.
        for (LoginInfo current : accounts) {
            if (current.getUid() == info.getUid()) {
                accounts.remove(current);
                break;
            }
        }
        accountAdapter.notifyDataSetChanged();
        // The account is removed from storage after the in-memory list and the grid are updated.
        UserDataManager.getInstance().removeAccount(info);
        if (launchLogin) {
            // 重新拉起登录界面
            Bundle bundle = new Bundle();
            String mobile = info.getMobile();
            String username = info.getUsername();
            // The mobile number is the preferred login hint. The uid is passed only when mobile is
            // empty and username is non-empty; with neither, the bundle stays empty.
            if (!TextUtils.isEmpty(mobile)) {
                //手机号登录
                bundle.putString("prefer_mobile", mobile);
            } else if (!TextUtils.isEmpty(username)) {
                //用户名登录
                bundle.putInt("prefer_id", info.getUid());
            }
            Intent gotoIntent = new Intent(host, LaunchActivity.class);
            gotoIntent.putExtras(bundle);
            gotoIntent.putExtra("launch_type", 1);
            host.startActivity(gotoIntent);
            // Zero for both animations makes the login screen appear without a transition.
            host.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onBackPressed() {
        host.goBack();
        return true;
    }
}
