/*
 * Shows the current user's bound mobile number under a title bar, with a button that starts mobile
 * identity verification before the number can be changed. The number is read once, while the view
 * is built, from the cached UserCenterInfo of the current user.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.util.ResourceIds;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

public class AccountMobileFragment extends FormFragment {
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(ResourceIds.LayoutRes.fragment_account_mobile, container, false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		TitleBarView titleBar = (TitleBarView) v.findViewById(ResourceIds.IdRes2.title_bar);
		titleBar.setBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.goBack();
			}
		}, getString(ResourceIds.StringRes.account_mobile));
		titleBar.setCloseButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.finish();
			}
		});

		// Without cached info, the mobile text view keeps whatever its layout gives it. A change
		// to the number made while this screen is open is not shown here.
		UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
		String mobile = null;
		if (userCenterInfo != null) {
			mobile = userCenterInfo.getMobile();
			TextView tvMobile = (TextView) v.findViewById(ResourceIds.IdRes2.mobile_text);
			tvMobile.setText(mobile);
		}

		MuMuLoadingButton btnChangeMobile = (MuMuLoadingButton) v.findViewById(ResourceIds.IdRes2.change_mobile_button);
		btnChangeMobile.setText(ResourceIds.StringRes.change_mobile);
		btnChangeMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Changing the number starts with the same mobile verification that
				// AccountFragment uses for an unbound mobile on an account with a login password.
				IdentifyUserFragment.startMobileVerify(host);
			}
		});
	}
	
}
