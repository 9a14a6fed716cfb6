/*
 * Shows the user-center menu as a list whose rows are the string resource ids in menuIds, each
 * used both as the label and as the item id. A click compares that id with string resource ids and
 * either opens the next fragment through host or starts logout after a confirmation dialog. Logout
 * drops the current account from the saved list and restarts the launch screen with a hint of the
 * last mobile or uid. It then calls logout on the server client and on the external API, and
 * removes the account from the data manager. Back presses are consumed and routed to host.goBack.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.Logger2;
import com.obbedex.services.util.ResourceIds;
import com.obbedex.services.view.ToastUtil;
import com.obbedex.services.view.TitleBarView;

import java.util.ArrayList;

public class UserCenterMenuFragment extends FormFragment implements BackPressHandler {

    /**
     * The array order is the display order: position 0 is switchAccount and position 3 is logout.
     */
    private static final int[] menuIds = new int[]{
        ResourceIds.StringRes.switchAccount,
        ResourceIds.StringRes.accountManage,
        ResourceIds.StringRes.feedback,
        ResourceIds.StringRes.logout,
    };

    public static UserCenterMenuFragment newInstance() {
        UserCenterMenuFragment result = new UserCenterMenuFragment();
        return result;
    }

    private MenuAdapter adapter;
    private int from = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResourceIds.LayoutRes.userCenterMenu, container, false);

        final Bundle bundle = getArguments();
        if (null != bundle) {
            from = bundle.getInt("from", 0);
        }

        TitleBarView titleBarView = (TitleBarView) contentView.findViewById(ResourceIds.IdRes2.titleBar);
        titleBarView.showBackTitleNew(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goBack();
            }
        }, getString(ResourceIds.StringRes.userCenterTitle));

        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.finish();
            }
        });

        titleBarView.hideBackButtons();

        ListView lvMenuList = (ListView) contentView.findViewById(ResourceIds.IdRes2.menuList);
        adapter = new MenuAdapter();
        lvMenuList.setAdapter(adapter);
        lvMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is the string resource id returned by getItemId, so position 3 gives
                // logout and opens the confirm dialog. The cast back to int loses nothing because
                // getItemId only widened an int.
                int menuId = (int) id;
                if (menuId == ResourceIds.StringRes.switchAccount) {
                    host.showFragmentAnimated(new SwitchAccountFragment(), true);
                } else if (menuId == ResourceIds.StringRes.mobileCaptcha) {
                    host.showFragmentAnimated(MobileCaptchaFragment.newInstance(), true);
                } else if (menuId == ResourceIds.StringRes.accountManage) {
                    host.showFragmentAnimatedNamed(new AccountFragment(), true, "AccountManageFragment");
                } else if (menuId == ResourceIds.StringRes.feedback) {
                    FeedbackFragment feedback = FeedbackFragment.newInstance();
                    Bundle feedbackArgs = new Bundle();
                    feedbackArgs.putString(FeedbackFragment.TAG_ARG, "MenuFragment");
                    feedback.setArguments(feedbackArgs);
                    host.showFragmentAnimated(feedback, true);
                } else if (menuId == ResourceIds.StringRes.logout) {
                    confirmLogout();
                } else if (menuId == ResourceIds.StringRes.bindWechat) {
                    // Looks up the current user's center info. If there is none or no binding, the
                    // login fragment is opened with "from" set to 2.
                    UserCenterInfo info = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUid());
                    if (null != info && info.isBindWechat()) {
                        ToastUtil.show("已经绑定微信了，解绑页面待完成");
                    } else {
                        Fragment next = new WechatLoginFragment();
                        Bundle wechatArgs = new Bundle();
                        wechatArgs.putInt("from", 2);
                        next.setArguments(wechatArgs);
                        host.showFragmentAnimated(next, true);
                    }
                }
            }
        });
        return contentView;
    }

    /**
     * Logout runs only when the dialog's onConfirm fires.
     */
    private void confirmLogout() {
        LogoutDialog.show(host, new LogoutDialog.Callback() {
            @Override
            public void onConfirm() {
                logout2();
            }
        });
    }

    private void logout2() {
        // 打开启动界面
        final LoginInfo account = UserDataManager.getInstance().getCurrentAccount();
        if (null != account) {
            ArrayList<LoginInfo> accounts = UserDataManager.getInstance().getAccountList();
            // Removes the entry with the matching uid from the list returned by getAccountList.
            // The break right after remove is required, because continuing a for-each over a
            // modified ArrayList throws ConcurrentModificationException.
            for (LoginInfo item : accounts) {
                if (item.getUid() == account.getUid()) {
                    accounts.remove(item);
                    break;
                }
            }
        }
        int uid = UserDataManager.getInstance().getCurrentUid();
        String mobile = "";
        if (null != account && account.isBindMobile()) {
            mobile = account.getMobile();
        }

        // A bound mobile takes precedence over the uid. For example, uid 42 with no bound mobile
        // gives prefer_id = 42, and uid 0 with no mobile leaves the bundle empty.
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(mobile)) {
            bundle.putString("prefer_mobile", mobile);
        } else if (uid != 0) {
            bundle.putInt("prefer_id", uid);
        }
        // The launch screen is started with type 1 before the logout calls. The server logout
        // reports only through its callback, and an error is just logged.
        LaunchActivity.startWithTypeAndBundle(host, 1, bundle);
        MumuApiClient.getInstance().logout(new EnvelopeCallback<Envelope>(getActivity()) {
            @Override
            public void showError(int errorCode, String errorMessage) {
                Logger2.d("logout result: " + errorMessage);
            }

            @Override
            public void onSuccess(Envelope envelope) {

            }
        });
        // account may be null here when no account was current.
        MuMuApi.getInstance().logout(host);
        UserDataManager.getInstance().removeAccount(account);
    }

    /**
     * Always consumes the back press and lets host navigate back.
     */
    @Override
    public boolean onBackPressed() {
        host.goBack();
        return true;
    }

    /**
     * Adapter over the fixed menuIds array. Rows are reused through convertView, and only the
     * label text changes.
     */
    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuIds.length;
        }

        @Override
        public Object getItem(int position) {
            return getMenuId(position);
        }

        public Integer getMenuId(int position) {
            return menuIds[position];
        }

        @Override
        public long getItemId(int position) {
            return menuIds[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView = convertView;
            if (null == rootView) {
                rootView = LayoutInflater.from(getActivity()).inflate(ResourceIds.LayoutRes.userCenterMenuItem, parent, false);
            }
            int menuId = getMenuId(position);
            TextView tvLabel = (TextView) rootView.findViewById(ResourceIds.IdRes2.menuLabel);
            // setText with an int treats it as a string resource id, so each row shows its own
            // menu string.
            tvLabel.setText(menuId);
            return rootView;
        }
    }
}
