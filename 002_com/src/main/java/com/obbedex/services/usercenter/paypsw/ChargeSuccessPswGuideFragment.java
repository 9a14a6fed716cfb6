package com.obbedex.services.usercenter.paypsw;

import com.obbedex.services.R;

/**
 * Shown after a successful coin recharge when the account has no pay password yet: it offers the
 * pay password flow, or ends the flow with SUCCESS.
 */
public class ChargeSuccessPswGuideFragment extends ChargeSuccessFragment {

    public ChargeSuccessPswGuideFragment() {
        super(R.string.mumu_sdk_coin_charge_success_psw_guide, true);
    }

    public static ChargeSuccessPswGuideFragment newInstance() {
        return new ChargeSuccessPswGuideFragment();
    }
}
