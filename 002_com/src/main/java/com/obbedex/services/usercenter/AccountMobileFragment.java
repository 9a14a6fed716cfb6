/*
 * Shows the current user's bound mobile number and a button that starts the identity-verified
 * change-phone flow. The number is read once from UserDataManager's cached UserCenterInfo when the
 * view is built. The title bar's back and close buttons call host.goBack and host.finish.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

/**
 * @FileName: AccountMobileFragment.java
 * @Description: 手机号码管理页面
 */

public class AccountMobileFragment extends FormFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mumu_sdk_uc_account_mobile, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBarView.showBackTitleNew(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goBack();
            }
        }, getString(R.string.mumu_user_center_account_mobile));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.finish();
            }
        });
        // With no cached info for the current user id, the number view keeps its layout default
        // text.
        UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
        if (userCenterInfo != null) {
            String mobile = userCenterInfo.getMobile();
            ((TextView) view.findViewById(R.id.mumu_sdk_current_mobile)).setText(mobile);
        }
        MuMuLoadingButton btn = (MuMuLoadingButton) view.findViewById(R.id.mumu_sdk_input_button);
        btn.setText(R.string.mumu_user_center_go_to_change_phone);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same bind-phone entry point AccountFragment uses for users without a
                // phone; here it serves as the route for changing the number.
                IdentifyUserFragment.openBindPhone(host);
            }
        });
    }
}
