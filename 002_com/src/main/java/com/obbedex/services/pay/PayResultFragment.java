/*
 * Shows the final success or failure screen after a payment and decides where the user goes next.
 * The result passed to newInstance is kept both in a field and in the fragment arguments, so
 * onCreateView can restore it. The close button (for SUCCESS or FAILED) and the return button both
 * go through navigateAfterPay, which may first open a phone-binding flow before reporting the
 * result to the host. The back key reports the result and finishes straight away.
 */
package com.obbedex.services.pay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.usercenter.BindPhoneFragment;
import com.obbedex.services.usercenter.IdentifyUserFragment;
import com.obbedex.services.view.NewTitleBarView;

public class PayResultFragment extends FormFragment implements BackPressHandler {

    private Const.PayResult payResult;

    public static PayResultFragment newInstance(Const.PayChannel channel, Const.PayResult payResult, String msg) {
        PayResultFragment fragment = new PayResultFragment();
        fragment.payResult = payResult;
        Bundle args = new Bundle();
        args.putSerializable("pay_result", payResult);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The field is lost when the system recreates the fragment, so it is read back from the
        // arguments saved in newInstance.
        if (payResult == null && getArguments() != null) {
            payResult = (Const.PayResult) getArguments().getSerializable("pay_result");
        }
        View root = inflater.inflate(R.layout.mumu_sdk_fragment_pay_result, container, false);
        NewTitleBarView titleBar = (NewTitleBarView) root.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBar.hideConsumeNotice();
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For any other result, such as PAYING, the close button does nothing.
                if (payResult == Const.PayResult.SUCCESS || payResult == Const.PayResult.FAILED) {
                    navigateAfterPay();
                }

            }
        });
        ImageView iconView = (ImageView) root.findViewById(R.id.mumu_sdk_pay_result_icon);
        TextView msgView = (TextView) root.findViewById(R.id.mumu_sdk_pay_result_msg);
        // Only SUCCESS and FAILED set an icon and text; any other result keeps the layout's
        // defaults.
        switch (payResult) {
            case SUCCESS: {
                iconView.setImageResource(R.drawable.mumu_sdk_icon_pay_success);
                msgView.setTextColor(getResources().getColor(R.color.mumu_sdk_global_blue));
                msgView.setText(R.string.mumu_sdk_pay_success);
                break;
            }
            case FAILED: {
                iconView.setImageResource(R.drawable.mumu_sdk_icon_pay_failed);
                msgView.setTextColor(getResources().getColor(R.color.mumu_sdk_global_tips));
                msgView.setText(R.string.mumu_sdk_pay_failure);
                break;
            }
        }
        root.findViewById(R.id.mumu_sdk_pay_return_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateAfterPay();
            }
        });
        return root;
    }

    @Override
    public boolean onBackPressed() {
        // Unlike the buttons, back skips navigateAfterPay, so no bind-phone prompt is shown.
        // Returning true consumes the key.
        host.finishWithResult(payResult);
        return true;
    }

    private void navigateAfterPay() {
        // 用户支付完成后如果有绑定手机需求，跳转到绑定手机
        boolean finishWindow = true;
        // Example: a user pays successfully, their profile asks for binding after pay, and they
        // have no bound phone. This opens IdentifyUserFragment, set to continue to
        // BindPhoneFragment, and sends finishWindow false so the window stays open for that flow.
        // In every other case finishWindow stays true.
        if (payResult == Const.PayResult.SUCCESS) {
            UserCenterInfo info = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
            if (info != null && info.isBindMobileAfterPay() && !info.isBindMobile()) {
                finishWindow = false;
                Bundle args = new Bundle();
                args.putInt("title", R.string.mumu_user_center_bind_mobile_for_account_safety);
                args.putInt("identify_type", 1);
                args.putString("next_fragment", BindPhoneFragment.class.getName());
                args.putInt("bind_type", 3);
                IdentifyUserFragment fragment = new IdentifyUserFragment();
                fragment.setArguments(args);
                host.showFragmentAnimatedNamed(fragment, true, "IdentifyUserFragment");
            }
        }
        // Runs on every path, so the host always gets the result whether or not binding was
        // started.
        host.dispatchPayResult(payResult, finishWindow);
    }
}
