package com.obbedex.services.usercenter.paypsw.coin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.usercenter.IdentifyUserFragment;
import com.obbedex.services.view.NewTitleBarView;

/**
 * Shown when coin payment is chosen but the account has no pay password: it opens the pay password
 * flow from the goods-info screen, or goes back to it.
 */
public class PayPswSetGuideFragment extends FormFragment implements BackPressHandler {

    public static PayPswSetGuideFragment newInstance() {
        return new PayPswSetGuideFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mumu_sdk_pay_psw_guide, container, false);
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goBack();
            }
        };
        NewTitleBarView titleBar = (NewTitleBarView) root.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBar.hideConsumeNotice();
        titleBar.setCloseClickListener(back);
        root.findViewById(R.id.mumu_sdk_pay_result_icon).setVisibility(View.GONE);
        ((TextView) root.findViewById(R.id.mumu_sdk_pay_result_msg)).setText(R.string.mumu_sdk_pay_psw_set_guide);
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
        later.setOnClickListener(back);
        return root;
    }

    @Override
    public boolean onBackPressed() {
        host.goBack();
        return true;
    }
}
