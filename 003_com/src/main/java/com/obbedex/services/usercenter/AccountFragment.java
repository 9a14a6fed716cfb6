/*
 * Shows the account settings screen as a four-row list (mobile, WeChat, login password, pay
 * password), each row with a status tip, and sends a row tap to the matching bind, verify or
 * change flow. The tips live in a static array that refreshBindStatus fills from the current
 * user's cached UserCenterInfo before the views are built, and the adapter reads it by row
 * position. Tapping a bound WeChat row unbinds through a confirm dialog and a network call, and a
 * successful call updates both cached user records and the WeChat tip in place.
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

import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.util.AnalyticsUtils;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.ResourceIds;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

public class AccountFragment extends FormFragment {
	/**
	 * Row order of the list. Each entry is a string resource id that serves as both the row title
	 * and the row id seen by the click listener, and index i must match index i in menuTips.
	 */
	private static final int[] itemIds = {
		ResourceIds.StringRes.account_mobile,
		ResourceIds.StringRes.account_wechat,
		ResourceIds.StringRes.account_login_password,
		ResourceIds.StringRes.account_pay_password
	};

	/**
	 * Right-hand status text for each row, indexed like itemIds. Because it is static, every
	 * instance shares its contents, so refreshBindStatus rewrites all four slots on each view
	 * creation.
	 */
	private static final String[] menuTips = {
		"未绑定",
		"未绑定",
		"未设置",
		"未设置"
	};
	
	private AccountAdapter adapter;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// Runs before initViews so that the adapter's first getView already sees tips that match
		// the cached user state.
		refreshBindStatus();
		View v = inflater.inflate(ResourceIds.LayoutRes.fragment_account, container, false);
		initViews(v);
		return v;
	}

	private void refreshBindStatus() {
		// A null UserCenterInfo makes every slot fall back to its not-bound or not-set text, and a
		// bound mobile shows the number itself.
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

	private void initViews(View v) {
		TitleBarView titleBar = (TitleBarView) v.findViewById(ResourceIds.IdRes2.title_bar);
		titleBar.setBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.goBack();
			}
		}, getString(ResourceIds.StringRes.account_title));
		titleBar.setCloseButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.finish();
			}
		});
		ListView listView = (ListView) v.findViewById(ResourceIds.IdRes2.account_list);
		adapter = new AccountAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemId returns the string resource id, so the long narrows back to that int
				// and is matched against the same constants. An id that matches none of them does
				// nothing.
				int itemId = (int) id;
				if (itemId ==ResourceIds.StringRes.account_mobile) {
					onAccountMobileClick();
				} else if (itemId ==ResourceIds.StringRes.account_wechat) {
					onWechatClick();
				} else if (itemId ==ResourceIds.StringRes.account_login_password) {
					onLoginPasswordClick();
				} else if (itemId ==ResourceIds.StringRes.account_pay_password) {
					onManageClick();
				}
			}
		});
	}

	/**
	 * A bound mobile opens the mobile detail screen. Otherwise a login password allows
	 * verification by mobile, and otherwise a WeChat binding sends the user to the QR screen. With
	 * none of these, or with no cached info, the tap does nothing.
	 */
	private void onAccountMobileClick() {
		UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
		if (userCenterInfo != null) {
			boolean isBindMobile = userCenterInfo.isBindMobile();
			if (isBindMobile) {
				AccountMobileFragment fragment = new AccountMobileFragment();
				host.addFragment(fragment, true, "AccountMobileFragment");
			} else if (userCenterInfo.isSetPsw()) {
				IdentifyUserFragment.startMobileVerify(host);
			} else if (userCenterInfo.isBindWechat()) {
				// 未绑定手机且未设密码，通过微信二维码验证
				openWechatQrcode("mobi_bind");
			}
		}
	}

	/**
	 * Password verification is used when a mobile or a login password exists, and a WeChat-only
	 * account falls back to the QR screen with the psw_change type.
	 */
	private void onLoginPasswordClick() {
		UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
		if (userCenterInfo != null) {
			if (userCenterInfo.isBindMobile() || userCenterInfo.isSetPsw()) {
				IdentifyUserFragment.startPasswordVerify(host);
			} else if (userCenterInfo.isBindWechat()) {
				openWechatQrcode("psw_change");
			}
		}
	}

	private void onManageClick() {
		IdentifyUserFragment.startVerify(host, "AccountManageFragment", false);
	}

	/**
	 * A bound WeChat leads to unbinding and an unbound one to verification before binding, and
	 * each branch logs its own analytics event first.
	 */
	private void onWechatClick() {
		UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
		if (userCenterInfo != null) {
			boolean isBindWechat = userCenterInfo.isBindWechat();
			if (isBindWechat) {
				AnalyticsUtils.trackEvent("account_wechat_unbind_click");
				unbindWechat();
			} else {
				AnalyticsUtils.trackEvent("account_wechat_bind_click");
				IdentifyUserFragment.startWechatBindVerify(host);
			}
		}
	}

	/**
	 * Passes the verify type and a from value through the new fragment's argument bundle.
	 */
	private void openWechatQrcode(String verifyType) {
		WechatLoginFragment wechatFragment = new WechatLoginFragment();
		Bundle args = new Bundle();
		args.putInt("from", 3);
		args.putString("verify_type", verifyType);
		wechatFragment.setArguments(args);
		host.addFragment(wechatFragment, true, "WechatQrcodeFragment");
	}

	private void unbindWechat() {
		// Skips everything once the fragment is detached, because the dialogs below need its host.
		if (!isAdded()) return;

		UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());

		// Refuses to unbind when the account has neither a login password nor a mobile, and shows
		// an explanation instead. With no cached info at all, the confirm dialog is shown.
		if (userCenterInfo != null && !userCenterInfo.isSetPsw() && !userCenterInfo.isBindMobile()) {
			ConfirmDialog2.show(host, ResourceIds.StringRes.wechat_unbind_unavailable);
		} else {
			ConfirmDialogHelper.show(host, new ConfirmDialogHelper.ConfirmListener() {
				@Override
				public void onConfirm() {
					// The token is read when the user confirms. Without login info no request is
					// sent and the unbind is reported as failed.
					LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
					if (loginInfo != null) {
						String token = loginInfo.getToken();
						requestUnbindWechat(token);
					} else {
						AnalyticsUtils.trackEvent("account_wechat_unbind_fail");
						ToastUtil.show("解绑失败，请稍后重试");
					}
				}
			});
		}
	}

	private void requestUnbindWechat(String token) {
		// Both the success callback and the error callback dismiss this dialog.
		final LoadingDialog loadingDialog = LoadingDialog.show(getActivity(), ResourceIds.StringRes.wechat_unbinding);
		MumuApiClient.getInstance().requestAccountCheck(token, new EnvelopeCallback<Envelope>(getActivity()) {
			@Override
			public void onSuccess(Envelope response) {
				AnalyticsUtils.trackEvent("account_wechat_unbind_success");
				loadingDialog.dismiss();
				ToastUtil.show("解绑成功");
				// Clears the WeChat flag in the login record and in the user center record and
				// saves each one, so later refreshBindStatus calls and click handlers see the
				// unbound state.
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

				// Only the WeChat slot changes, and the list is redrawn without rebuilding the
				// view.
				menuTips[1] = "未绑定";
				adapter.notifyDataSetChanged();
			}

			@Override
			public void showError(int errorCode, String errorMsg) {
				AnalyticsUtils.trackEvent("account_wechat_unbind_fail");
				loadingDialog.dismiss();
				ToastUtil.show(errorMsg);
			}
		});
	}

	private class AccountAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return itemIds.length;
		}

		public Integer getTitleRes(int position) {
			return itemIds[position];
		}

		@Override
		public Object getItem(int position) {
			return getTitleRes(position);
		}

		@Override
		public long getItemId(int position) {
			return itemIds[position];
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row view is reused, and only a null view is inflated.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(ResourceIds.LayoutRes.item_account, parent,
						false);
			}
			int  resId = getTitleRes(position);
			TextView titleView = (TextView) view.findViewById(ResourceIds.IdRes2.item_title);
			titleView.setText(resId);
			TextView rightView = (TextView) view.findViewById(ResourceIds.IdRes2.item_tip);
			// The tip comes from menuTips at the same position, which is why its order must follow
			// itemIds.
			rightView.setText(menuTips[position]);
			return view;
		}
	}
}
