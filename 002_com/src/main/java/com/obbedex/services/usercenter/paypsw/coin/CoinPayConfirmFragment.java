/*
 * Confirms a coin payment for the host's current pay request. The coin count comes from the
 * fragment arguments and is shown with the product name; confirming with a non-empty password
 * calls pay, which sends the password, the coin count and the pay request's order fields to the
 * API client. A 2102 answer clears the password and shows the server message under the field; any
 * other successful answer marks the pay status SUCCESS and pushes the result screen. The close
 * button and back both go back on the host.
 */
package com.obbedex.services.usercenter.paypsw.coin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.SdkCoinPayOrderEnvelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.pay.PayRequest;
import com.obbedex.services.pay.PayResultFragment;
import com.obbedex.services.usercenter.IdentifyUserFragment;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;
import com.obbedex.services.view.ToastUtils;

/**
 * Coin payment of the current pay request: the user confirms the coin amount with the pay
 * password, and the server creates and pays the coin order (wallet/coin/pay/order/create).
 * Code 2102 is a wrong password; the user may try again or reset it.
 */
public class CoinPayConfirmFragment extends FormFragment implements BackPressHandler {
    /**
     * Read from the arguments in onCreateView; it is both the shown coin count and the amount sent
     * with the order.
     */
    private int price;
    private EditText passwordInput;
    private TextView warnView;
    private MuMuLoadingButton confirmButton;

    /** price is in cents, which is also the number of coins. */
    public static CoinPayConfirmFragment newInstance(int price, String productName) {
        CoinPayConfirmFragment fragment = new CoinPayConfirmFragment();
        Bundle args = new Bundle();
        args.putInt("PRICE", price);
        args.putString("PRODUCT_NAME", productName);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Expects arguments set through newInstance.
        price = getArguments().getInt("PRICE");
        View root = inflater.inflate(R.layout.mumu_sdk_coin_pay_confirm, container, false);
        NewTitleBarView titleBar = (NewTitleBarView) root.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBar.hideConsumeNotice();
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goBack();
            }
        });
        ((TextView) root.findViewById(R.id.mumu_sdk_pay_item_name)).setText(getArguments().getString("PRODUCT_NAME", ""));
        ((TextView) root.findViewById(R.id.mumu_sdk_pay_price)).setText(getString(R.string.mumu_sdk_coin_pay_confirm_coins, String.valueOf(price)));
        passwordInput = (EditText) root.findViewById(R.id.mumu_sdk_input_edittext);
        warnView = (TextView) root.findViewById(R.id.mumu_sdk_warn_view);
        root.findViewById(R.id.mumu_sdk_sign_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pay password flow with the flag true, where the guide screen passes
                // false.
                IdentifyUserFragment.openPayPswFlow(host, "fragment_tag_goods_info", true);
            }
        });
        confirmButton = (MuMuLoadingButton) root.findViewById(R.id.mumu_sdk_input_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                // An empty password is ignored without a message.
                if (!TextUtils.isEmpty(password)) {
                    pay(password);
                }
            }
        });
        return root;
    }

    private void pay(String password) {
        PayRequest.PayIntentData payInfo = host.payContext.getPayInfo();
        float productPrice = 0;
        // The pay request's price is a string: "6.00" is sent as 6.0, and anything that is not a
        // number is sent as 0.
        try {
            productPrice = Float.parseFloat(payInfo.price);
        } catch (NumberFormatException ignored) {
        }
        // The old warning is hidden while the new request runs.
        confirmButton.startLoading();
        warnView.setVisibility(View.GONE);
        MumuApiClient.getInstance().createSdkCoinPayOrder(price, password, payInfo.orderId, payInfo.productId,
                payInfo.productName, productPrice, payInfo.callbackUrl, payInfo.serverId, payInfo.roleId, payInfo.customData,
                new EnvelopeCallback<SdkCoinPayOrderEnvelope>(host) {
                    @Override
                    public void showError(int code, String msg) {
                        // The answer can arrive after the fragment is removed; its views are then
                        // left alone.
                        if (isAdded()) {
                            confirmButton.stopLoading();
                            ToastUtils.showToast(msg);
                        }
                    }

                    @Override
                    public void onSuccess(SdkCoinPayOrderEnvelope envelope) {
                        if (!isAdded()) {
                            return;
                        }
                        confirmButton.stopLoading();
                        // A wrong password reaches onSuccess with code 2102, so it is told apart
                        // here rather than in showError.
                        if (envelope.getCode() == 2102) {
                            passwordInput.setText("");
                            warnView.setText(envelope.getMsg());
                            warnView.setVisibility(View.VISIBLE);
                        } else {
                            // The status is set before the result screen is pushed.
                            host.setPayStatus(Const.PayStatus.SUCCESS);
                            host.pushFragment(PayResultFragment.newInstance(Const.PayChannel.SDK_COIN, Const.PayResult.SUCCESS, envelope.getMsg()));
                        }
                    }
                });
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press and goes back the same way as the close button.
        host.goBack();
        return true;
    }
}
