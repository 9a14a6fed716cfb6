package com.obbedex.services.usercenter.paypsw.coin;

import com.obbedex.services.R;
import com.obbedex.services.usercenter.paypsw.PswGuideFragment;

/**
 * Shown when coin payment is chosen but the account has no pay password: it opens the pay password
 * flow from the goods-info screen, or goes back to it.
 */
public class PayPswSetGuideFragment extends PswGuideFragment {

    public PayPswSetGuideFragment() {
        super(0, R.string.mumu_sdk_pay_psw_set_guide, true);
    }

    public static PayPswSetGuideFragment newInstance() {
        return new PayPswSetGuideFragment();
    }

    @Override
    protected void leave() {
        host.goBack();
    }
}
