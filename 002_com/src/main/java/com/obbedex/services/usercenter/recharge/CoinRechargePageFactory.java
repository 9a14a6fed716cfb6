/*
 * Builds the wallet's custom-amount recharge page from a coin rate and a choice id stored in its
 * arguments. As the user types, refreshCoins shows amount times rate in coins and enables confirm
 * only for a positive whole amount. Confirm creates a recharge order with the amount, the coins
 * and the choice id, and on success starts payment of the created order through LaunchActivity
 * with the fields the server returned.
 */
package com.obbedex.services.usercenter.recharge;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.SdkCoinRechargeOrderEnvelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.SimpleTextWatcher;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtils;

/**
 * The wallet's custom-amount recharge page: the user types an amount in yuan, gets rate coins per
 * yuan, and the recharge order is created under the custom choice id and paid like a fixed choice.
 */
public class CoinRechargePageFactory {

    /**
     * rate is coins per yuan; customChoiceId is sent with every order this page creates.
     */
    public static Fragment newInstance(int rate, int customChoiceId) {
        Bundle args = new Bundle();
        args.putInt("rate", rate);
        args.putInt("custom_choice_id", customChoiceId);
        CustomRechargeFragment fragment = new CustomRechargeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A public static nested class, so the system can recreate it with its no-argument constructor
     * and restore the arguments.
     */
    public static class CustomRechargeFragment extends FormFragment {
        private int rate;
        private int customChoiceId;
        private EditText amountInput;
        private TextView coinsText;
        private MuMuLoadingButton confirmButton;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            rate = getArguments().getInt("rate");
            customChoiceId = getArguments().getInt("custom_choice_id");
            View root = inflater.inflate(R.layout.mumu_sdk_coin_recharge, container, false);
            bindWalletTitleBar(root, R.string.mumu_sdk_coin_recharge_title);
            ((TextView) root.findViewById(R.id.mumu_sdk_wallet_rate)).setText(getString(R.string.mumu_sdk_coin_recharge_rate, String.valueOf(rate)));
            coinsText = (TextView) root.findViewById(R.id.mumu_sdk_coin_choice_coins);
            confirmButton = (MuMuLoadingButton) root.findViewById(R.id.mumu_sdk_input_button);
            amountInput = (EditText) root.findViewById(R.id.mumu_sdk_input_edittext);
            amountInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    refreshCoins();
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createOrder(getAmount());
                }
            });
            // Sets the coin text and the button state before anything is typed: 0 coins, button
            // disabled.
            refreshCoins();
            return root;
        }

        /** The typed amount in whole yuan; 0 when the field is empty or not a number. */
        private int getAmount() {
            try {
                // Surrounding spaces are trimmed, so " 12 " gives 12, while "12.5", an empty field
                // or a number too large for an int give 0.
                return Integer.parseInt(amountInput.getText().toString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        private void refreshCoins() {
            int amount = getAmount();
            // Example: amount 12 at rate 10 shows 120 coins.
            coinsText.setText(getString(R.string.mumu_sdk_coin_recharge_coins, String.valueOf(amount * rate)));
            confirmButton.setEnabled(amount > 0);
        }

        private void createOrder(int amount) {
            // Repeats the button's enabled rule, since the click reads the field afresh.
            if (amount <= 0) {
                return;
            }
            confirmButton.startLoading();
            // The coins sent are computed the same way as the coins shown.
            MumuApiClient.getInstance().createSdkCoinRechargeOrder(amount, amount * rate, customChoiceId,
                    new EnvelopeCallback<SdkCoinRechargeOrderEnvelope>(host) {
                        @Override
                        public void showError(int errorCode, String message) {
                            if (isAdded()) {
                                confirmButton.stopLoading();
                                ToastUtils.showToast(message);
                            }
                        }

                        @Override
                        public void onSuccess(SdkCoinRechargeOrderEnvelope envelope) {
                            if (isAdded()) {
                                confirmButton.stopLoading();
                                // Payment starts with the order id, product and notify url from
                                // the server's answer, product id and price passed as strings,
                                // then null, two empty strings and 2.
                                LaunchActivity.startPayment(host, envelope.data.orderId,
                                        String.valueOf(envelope.data.productId), envelope.data.productName,
                                        String.valueOf(envelope.data.productPrice), envelope.data.notify_url,
                                        null, "", "", 2);
                            }
                        }
                    });
        }
    }
}
