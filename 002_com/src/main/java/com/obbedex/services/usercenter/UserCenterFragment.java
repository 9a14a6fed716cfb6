/*
 * Shows the signed-in user's name and ID, and a grid of service entries whose taps open other
 * screens. The grid first fills from the user-center info cached in DataManager for the current
 * uid. A getUserInfo request then replaces that info, saves it back to DataManager and refreshes
 * the adapter. The adapter reads the fragment's userCenterInfo field directly, so a new value
 * appears on the next notifyDataSetChanged(). The switch-account control marks the cached login as
 * logged out, closes the host and reports a logout to the game.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.core.LaunchFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.data.bean.UserCenterItem;
import com.obbedex.services.data.image.ImageLoader;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.usercenter.coupon.CouponFragment;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.GameEventReporter;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.TitleBarView;

public class UserCenterFragment extends LaunchFragment {

    /**
     * Read by the adapter on every getCount and getView call; while it is null the grid stays
     * empty.
     */
    private UserCenterInfo userCenterInfo;
    private UserCenterAdapter adapter;
    private View rootView;

    public static UserCenterFragment newInstance() {
        UserCenterFragment userCenterFragment = new UserCenterFragment();
        return userCenterFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The old view is reused only when it exists and isDirty() returns true; it is then just
        // detached from its old parent so it can be attached again. In every other case, including
        // an existing view that is not dirty, the layout is inflated anew, the listeners are bound
        // again and the user info is fetched again.
        if (rootView != null && rootView.isDirty()) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.mumu_sdk_user_center, container, false);

            TitleBarView titleBarView = (TitleBarView) rootView.findViewById(R.id.title_bar_view);
            titleBarView.showLogoTitle(getString(R.string.mumu_user_center_title));
            titleBarView.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchActivity.dismiss();
                }
            });

            TextView textView = (TextView) rootView.findViewById(R.id.mumu_sdk_uc_nickname);
            textView.setText(LoginManager.getUsername());

            textView = (TextView) rootView.findViewById(R.id.mumu_sdk_uc_id);
            textView.setText(String.format(getString(R.string.mumu_user_center_id), String.valueOf(LoginManager.getUid())));

            textView = (TextView) rootView.findViewById(R.id.mumu_sdk_uc_account);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GameEventReporter.setTrackingUser(getActivity(), "usercenter_change_account");
                    // The cached login is kept but flagged as not logged in and saved back, so the
                    // stored login no longer counts as signed in.
                    LoginInfo loginInfo = LoginManager.loadCachedLogin();
                    loginInfo.setLogin(false);
                    LoginManager.saveLogin(loginInfo);

                    //回调退出登录监听
                    Logger.debugOuter("[app <-- sdk] gameInfo");
                    // The game's onLogout is not called here; it is queued on the host through
                    // addFinishCallback, and only a LaunchActivity host gets it. When the callback
                    // runs, it is skipped if no global event callback is registered.
                    if(getActivity() instanceof LaunchActivity){
                        ((LaunchActivity) getActivity()).addFinishCallback(new Runnable() {
                            @Override
                            public void run() {
                                if (LaunchActivity.globalEventCallback != null) {
                                    LaunchActivity.globalEventCallback.onLogout();
                                }
                            }
                        });
                    }
                    launchActivity.dismiss();
                }
            });

            // Cached info for this uid is loaded before the adapter is created, so the grid can
            // show it before the network response arrives.
            userCenterInfo = DataManager.getInstance(getActivity()).getUserCenterInfo(LoginManager.getUid());
            GridView gridView = (GridView) rootView.findViewById(R.id.mumu_sdk_uc_grid);
            adapter = new UserCenterAdapter();
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Lookup is by position, because getItemId returns 0 for every item.
                    UserCenterItem item = adapter.getUserCenterItem(position);
                    String act = item.getAction();
                    if (!TextUtils.isEmpty(act)) {
                        // The tracking name is the action lowercased with a prefix, e.g.
                        // "Feedback" gives "usercenter_feedback".
                        GameEventReporter.setTrackingUser(getActivity(), "usercenter_" + act.toLowerCase());
                    }
                    // action type 2 opens the item's web link
                    if (item.getActionType() == 2) {
                        // This test comes before the action checks, so a type-2 item opens its URL
                        // whatever its action string is.
                        launchActivity.pushFragment(WebLinkFragment.newInstance(item.getUrl()), true);
                    } else if ("set_psw".equals(act)) {
                        launchActivity.slideInFromRight(PasswordSettingFragment.newInstance());
                    } else if ("change_psw".equals(act)) {
                        launchActivity.slideInFromRight(PasswordModifyFragment.newInstance());
                    } else if ("change_mobile".equals(act)) {
                        launchActivity.pushFragment(ChangeMobileFragment.newInstance(), true);
                    } else if ("feedback".equals(act)) {
                        launchActivity.pushFragment(FeedbackFragment.newInstance(), true);
                    } else if ("my_message".equals(act)) {
                        launchActivity.pushFragment(MessageFragment.newInstance(), true);
                    } else if ("coupon".equals(act)) {
                        // Coupons report this extra event on top of the generic one above; an
                        // action that matches no branch is only tracked.
                        GameEventReporter.setTrackingUser(getActivity(), "user_center_coupon");
                        launchActivity.pushFragment(CouponFragment.newInstance(), true);
                    }
                }
            });

            // showError does nothing, so the grid keeps whatever cached info it already shows.
            MumuApi.getInstance().getUserInfo(DataManager.getInstance(getActivity()).getDeviceId(), LoginManager.getToken(), new EnvelopeCallback<UserCenterEnvelope>(getActivity()) {
                @Override
                public void showError(int code, String msg) {
                }

                @Override
                public void onSuccess(UserCenterEnvelope envelope) {
                    // The response can arrive after the fragment has left its activity; isAdded()
                    // guards the getActivity() calls used for saving and the refresh.
                    if (UserCenterFragment.this.isAdded()) {
                        userCenterInfo = UserCenterInfo.convert(envelope);
                        DataManager.getInstance(getActivity()).saveUserCenterInfo(userCenterInfo);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Backed directly by the outer userCenterInfo field rather than by its own copy of the items.
     */
    private class UserCenterAdapter extends BaseAdapter {

        ImageLoader imageLoader;
        ImageLoader.DisplayOptions imageOptions;

        @Override
        public Object getItem(int position) {
            return getUserCenterItem(position);
        }

        UserCenterAdapter() {
            int size = getResources().getDimensionPixelSize(R.dimen.mumu_uc_item_icon_size);
            imageLoader = new ImageLoader(getActivity());

            // Icons are resized to a square of the item icon dimension and kept in the memory
            // cache.
            imageOptions = new ImageLoader.DisplayOptions()
                    .setCacheInMemory(true)
                    .setResize(true)
                    .setSize(size, size);
        }

        @Override
        public int getCount() {
            // Returns 0 when either the info or its item list is null, so getUserCenterItem only
            // receives positions that exist.
            return (userCenterInfo != null && userCenterInfo.getItems() != null) ? userCenterInfo.getItems().size() : 0;
        }

        public UserCenterItem getUserCenterItem(int position) {
            return userCenterInfo.getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.mumu_sdk_user_center_item, parent, false);
            }
            UserCenterItem item = getUserCenterItem(position);

            TextView textView = (TextView) convertView.findViewById(R.id.mumu_sdk_uc_item_title);
            textView.setText(item.getDisplayName());

            ImageView imageView = (ImageView) convertView.findViewById(R.id.mumu_sdk_uc_item_icon);
            imageLoader.display(item.getIcon(), imageView, imageOptions);

            textView = (TextView) convertView.findViewById(R.id.mumu_sdk_uc_item_count);
            // The count only sets whether the badge view is visible: 3 shows it, while 0 or a
            // negative value hides it.
            if (item.getCount() > 0) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
