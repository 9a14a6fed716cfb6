/*
 * Shows a settings screen with a fixed list of menu entries and routes each tap either to another
 * screen or to logout. MenuAdapter uses each entry's string resource id both as the displayed text
 * and as the item id, so the click handler identifies the entry by comparing that id with resource
 * constants. Logout runs only after QuitDialog confirms it. It then relaunches LaunchActivity with
 * a preferred-account hint, tells the server, and clears local account state. The device back key
 * is consumed and forwarded to host.goBack.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.R;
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
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

import java.util.ArrayList;

public class UserCenterMenuFragment extends FormFragment implements BackPressHandler {

    private MenuAdapter adapter2;

    /**
     * The order here is the display order. Each value is a string resource id that also serves as
     * the list item id, so the entries must be distinct.
     */
    private static final int[] menuIds = {
        R.string.mumu_user_center_switch_account,
        R.string.mumu_user_center_bind_account_and_set_password,
        R.string.mumu_user_center_feedback_title,
        R.string.mumu_sdk_exit_login
    };

    public static UserCenterMenuFragment newInstance() {
        return new UserCenterMenuFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mumu_sdk_uc_menu, container, false);


        TitleBarView titleBarView = v.findViewById(R.id.title_bar_view);
        //设置标题栏
        titleBarView.showBackTitleNew(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.goBack();
            }
        }, getString(R.string.mumu_user_center_setting));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.finish();
            }
        });
        titleBarView.hideBackButtons();

        ListView listView = v.findViewById(R.id.mumu_sdk_uc_message_list);
        adapter2 = new MenuAdapter();
        listView.setAdapter(adapter2);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The cast loses nothing because getItemId widens an int taken from menuIds. An id
                // that matches no branch does nothing.
                int rid = (int)id;
                if (rid == R.string.mumu_user_center_switch_account) {
                    host.slideToFragment(new SwitchAccountFragment(), true);
                    return;
                }

                if (rid == R.string.mumu_user_center_change_phone) {
                    host.slideToFragment(ChangePhoneFragment.newInstance(), true);
                    return;
                }

                if (rid == R.string.mumu_user_center_bind_account_and_set_password) {
                    // Shown under the name "AccountManageFragment", unlike the other entries,
                    // which slide in without a name.
                    host.showFragmentAnimatedNamed(new AccountFragment(), true, "AccountManageFragment");
                    return;
                }

                if (rid == R.string.mumu_user_center_feedback_title) {
                    FeedbackFragment fragment = FeedbackFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString(FeedbackFragment.formTag, "MenuFragment");
                    fragment.setArguments(bundle);
                    host.slideToFragment(fragment, true);
                    return;
                }

                if (rid == R.string.mumu_sdk_exit_login) {
                    confirmLogout();
                    return;
                }

                if (rid == R.string.mumu_user_center_wechat_title) {
                    // Binding state is read for the current user id. A null record counts as not
                    // bound and opens WechatLoginFragment with "from" set to 2.
                    UserCenterInfo uci = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
                    if ((uci != null) && uci.isBindWechat()) {
                        ToastUtils.showToast("已经绑定微信了，解绑页面待完成");
                    } else {
                        WechatLoginFragment fragment = new WechatLoginFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 2);
                        fragment.setArguments(bundle);
                        host.slideToFragment(fragment, true);
                    }

                    return;
                }
            }
        });

        return v;
    }

    /**
     * logout2 is reached only through the onConfirm callback of the dialog.
     */
    private void confirmLogout() {
        QuitDialog.showQuitConfirm(host, new QuitDialog.QuitCallback() {
            @Override
            public void onConfirm() {
                logout2();
            }
        });
    }

    /**
     * The steps run in order: drop the current account from the list returned by getLoginInfos,
     * choose a hint for the next login screen, relaunch LaunchActivity with type 1, send the
     * server logout, then clear local state. The relaunch does not wait for the server reply.
     */
    private void logout2() {
        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
        if (loginInfo != null) {
            ArrayList<LoginInfo> infoList = UserDataManager.getInstance().getLoginInfos();
            // The break right after remove ends the for-each loop before its iterator advances
            // again; on an ArrayList that next step would throw ConcurrentModificationException.
            for (LoginInfo li : infoList) {
                if (li.getUid() == loginInfo.getUid()) {
                    infoList.remove(li);
                    break;
                }
            }
        }

        int curId = UserDataManager.getInstance().getCurrentUserId();
        String mobile = "";
        if ((loginInfo != null) && loginInfo.isBindMobile()) {
            mobile = loginInfo.getMobile();
        }

        // A bound, non-empty mobile number takes priority. Otherwise a non-zero current id is
        // passed, so id 1234 gives prefer_id 1234. With neither, the bundle stays empty.
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(mobile)) {
            bundle.putString("prefer_mobile", mobile);
        } else if (curId != 0) {
            bundle.putInt("prefer_id", curId);
        }
        LaunchActivity.startWithTypeAndBundle(host, 1, bundle);

        // 提交到SERVER
        MumuApiClient.getInstance().logout(new EnvelopeCallback<Envelope>(getActivity()) {
            @Override
            public void showError(int code, String message) {
                Logger.d("logout result: " + message);
            }

            @Override
            public void onSuccess(Envelope envelope) {}
        });

        MuMuApi.getInstance().logout(host);
        UserDataManager.getInstance().removeAccount(loginInfo);
    }

    @Override
    public boolean onBackPressed() {
        host.goBack();
        return true;
    }


    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuIds.length;
        }

        public Integer getMenuId(int pos) {
            return menuIds[pos];
        }

        @Override
        public Object getItem(int pos) {
            return getMenuId(pos);
        }

        @Override
        public long getItemId(int pos) {
            return menuIds[pos];
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list supplies one, and inflates a new row only when
            // convertView is null.
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                v = inflater.inflate(R.layout.mumu_sdk_uc_menu_item, parent, false);
            }

            int menuId = getMenuId(pos);
            TextView title = v.findViewById(R.id.mumu_sdk_title);
            // setText with an int looks up the string resource, so the text of the resource is
            // shown rather than the id number.
            title.setText(menuId);

            return v;
        }
    }
}
