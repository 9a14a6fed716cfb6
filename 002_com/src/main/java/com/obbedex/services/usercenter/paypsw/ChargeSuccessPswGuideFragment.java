package com.obbedex.services.usercenter.paypsw;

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
import com.obbedex.services.usercenter.IdentifyUserFragment;
import com.obbedex.services.view.NewTitleBarView;

/**
 * Shown after a successful coin recharge when the account has no pay password yet: it offers the
 * pay password flow, or ends the flow with SUCCESS.
 */
public class ChargeSuccessPswGuideFragment extends FormFragment implements BackPressHandler {

    public static ChargeSuccessPswGuideFragment newInstance() {
        return new ChargeSuccessPswGuideFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mumu_sdk_pay_psw_guide, container, false);
        View.OnClickListener finish = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.completePay(Const.PayResult.SUCCESS);
            }
        };
        NewTitleBarView titleBar = (NewTitleBarView) root.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBar.hideConsumeNotice();
        titleBar.setCloseClickListener(finish);
        ((ImageView) root.findViewById(R.id.mumu_sdk_pay_result_icon)).setImageResource(R.drawable.mumu_sdk_icon_pay_success);
        ((TextView) root.findViewById(R.id.mumu_sdk_pay_result_msg)).setText(R.string.mumu_sdk_coin_charge_success_psw_guide);
        TextView setNow = (TextView) root.findViewById(R.id.mumu_sdk_input_button_1);
        setNow.setText(R.string.mumu_sdk_pay_psw_set_now);
        setNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdentifyUserFragment.openPayPswFlow(host, "fragment_tag_goods_info", false);
            }
        });
        TextView later = (TextView) root.findViewById(R.id.mumu_sdk_input_button_2);
        later.setText(R.string.mumu_sdk_pay_psw_set_later);
        later.setOnClickListener(finish);
        return root;
    }

    @Override
    public boolean onBackPressed() {
        host.completePay(Const.PayResult.SUCCESS);
        return true;
    }
}
