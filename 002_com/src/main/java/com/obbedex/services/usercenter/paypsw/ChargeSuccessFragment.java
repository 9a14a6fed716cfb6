package com.obbedex.services.usercenter.paypsw;

import com.obbedex.services.R;
import com.obbedex.services.core.Const;

/**
 * Shown after a successful coin recharge when the account already has a pay password. Every way
 * out ends the flow with SUCCESS.
 */
public class ChargeSuccessFragment extends PswGuideFragment {

    public ChargeSuccessFragment() {
        this(R.string.mumu_sdk_coin_charge_success, false);
    }

    protected ChargeSuccessFragment(int message, boolean offerPsw) {
        super(R.drawable.mumu_sdk_icon_pay_success, message, offerPsw);
    }

    public static ChargeSuccessFragment newInstance() {
        return new ChargeSuccessFragment();
    }

    @Override
    protected void leave() {
        host.completePay(Const.PayResult.SUCCESS);
    }
}
