/*
 * Shows the purchase screen: the user and product summary, a set of pay-method buttons fetched
 * from the server, and a coupon row with the resulting amount to pay. onCreateView builds and
 * wires the layout, then calls loadPayMethods, which requests pay methods and, in the same pass,
 * starts CouponController's coupon fetch. The responses switch the screen between the loading,
 * retry, empty and content panels. A tapped method either opens a scan-pay fragment or starts
 * PayDummyActivity with request code 1. The chosen coupon order is kept on the launch activity's
 * pay context and is shared by the coupon row, the coupon screen and startPay.
 */
package com.obbedex.services.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.CouponsChoiceEnvelope;
import com.obbedex.services.api.envelope.PayMethodEnvelope;
import com.obbedex.services.api.network.CouponApiCallback;
import com.obbedex.services.core.BackHandler;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.LaunchFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.usercenter.coupon.CouponSelectFragment;
import com.obbedex.services.util.BuildIdChecker;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.GameEventReporter;
import com.obbedex.services.view.AlertDialog;
import com.obbedex.services.view.TitleBarView;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentFragment extends LaunchFragment implements BackHandler {
    private View rootView;
    private View goodsInfoContainer;
    private View loadingChannelContainer;
    private View emptyPayMethodsView;
    private View retryView;
    private LinearLayout payMethodsContainer;
    private TextView couponText;

    private TextView realPayText;

    private View minPayNotice;
    private String price;

    /**
     * Inner class so it can reach the outer fragment's price, views and launchActivity directly.
     */
    private CouponController couponController = new CouponController();

    /**
     * The three keys written here are read back in onCreateView, where any missing value defaults
     * to "".
     */
    public static PaymentFragment newInstance(String authorityName, String productName, String price) {
        PaymentFragment fragment = new PaymentFragment();
        final Bundle args = new Bundle();
        args.putString("USER_NAME", authorityName);
        args.putString("PRODUCT_NAME", productName);
        args.putString("PRICE", price);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A rootView that already exists and reports isDirty is reused after being detached from
        // its old parent, because a View can have only one parent. Any other case inflates and
        // wires the layout from scratch and starts a fresh load.
        if (rootView != null && rootView.isDirty()) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        } else {
            final Bundle args = getArguments() != null ? getArguments() : new Bundle();
            //show user account info
            String authorityName = args.getString("USER_NAME", "");
            String productName = args.getString("PRODUCT_NAME", "");
            // Kept as a field because the coupon code both displays it and parses it with
            // Double.valueOf, so it must be a decimal number string.
            price = args.getString("PRICE", "");

            rootView = inflater.inflate(R.layout.mumu_sdk_fragment_goods_info, container, false);
            TitleBarView titleBar = rootView.findViewById(R.id.mumu_sdk_title_bar_view);
            // The title uses the UNKNOWN channel's title resource.
            final Const.PayChannel payChannel = Const.PayChannel.UNKNOWN;
            titleBar.showLogoTitle(getString(payChannel.getTitleId()));
            titleBar.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameEventReporter.setTrackingUser(getActivity(), "payment_cancel");
                    // Closing records a cancel event and ends the flow with CANCELED, with no
                    // confirmation dialog, unlike the back key.
                    launchActivity.finishWithResult(Const.PayResult.CANCELED);
                }
            });

            ((TextView)rootView.findViewById(R.id.mumu_sdk_pay_nickname)).setText(authorityName);
            ((TextView)rootView.findViewById(R.id.mumu_sdk_pay_id)).setText(String.format(getString(R.string.mumu_user_center_id), String.valueOf(LoginManager.getUid())));
            ((TextView)rootView.findViewById(R.id.mumu_sdk_pay_item_name)).setText(getString(R.string.mumu_sdk_pay_item_name, productName));
            ((TextView)rootView.findViewById(R.id.mumu_sdk_pay_price)).setText(getString(R.string.mumu_sdk_pay_price, price));
            goodsInfoContainer = rootView.findViewById(R.id.mumu_sdk_goods_info_container);

            loadingChannelContainer = rootView.findViewById(R.id.mumu_sdk_loading_channel_container);
            retryView = rootView.findViewById(R.id.mumu_sdk_retry_view);
            emptyPayMethodsView = rootView.findViewById(R.id.mumu_sdk_empty_pay_methods_view);

            payMethodsContainer = rootView.findViewById(R.id.mumu_sdk_pay_methods_container);
            couponText = rootView.findViewById(R.id.mumu_sdk_pay_coupon);
            realPayText= rootView.findViewById(R.id.mumu_sdk_pay_real_pay);
            minPayNotice = rootView.findViewById(R.id.mumu_sdk_pay_min_pay_notice);

            couponText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameEventReporter.setTrackingUser(getActivity(), "coupon_pay_select");
                    couponController.openCouponSelect();
                }
            });

            // Retry reruns the whole load, including the coupon fetch.
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPayMethods();
                }
            });

            // The first load runs only on a fresh inflation; a reused rootView keeps its existing
            // state.
            loadPayMethods();
            GameEventReporter.setTrackingUser(getActivity(), "payment_select");
        }
        return rootView;
    }

    private void loadPayMethods() {
        // All panels are hidden first so that only the loading container shows while the request
        // is in flight.
        hideAllViews();
        loadingChannelContainer.setVisibility(View.VISIBLE);
        MumuApi.getInstance().getPayMethods(
                DataManager.getInstance(getActivity()).getDeviceId(),
                LoginManager.getToken(),
                BuildIdChecker.isTargetDevice() ? 1 : 0,
                new EnvelopeCallback<PayMethodEnvelope>(getActivity()) {

                    // Both callbacks check isAdded because the response can arrive after the
                    // fragment has been detached, when touching its views is not wanted.
                    @Override
                    public void showError(int errorCode, String message) {
                        if (PaymentFragment.this.isAdded()) {
                            hideAllViews();
                            retryView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(PayMethodEnvelope envelope) {
                        if (isAdded()) {
                            showPayMethods(envelope.items);
                        }
                    }
                });
        // The coupon fetch starts right away instead of waiting for the pay-method response, so
        // the two requests run side by side.
        couponController.fetchCoupons();
    }

    private void showPayMethods(ArrayList<PayMethodEnvelope.PayMethod> items) {
        // A null or empty list goes straight to the empty panel.
        if (items == null || items.size() == 0) {
            hideAllViews();
            emptyPayMethodsView.setVisibility(View.VISIBLE);
            return;
        }
        // keep only supported and enabled pay methods
        ArrayList<PayMethodEnvelope.PayMethod> result = new ArrayList<>();
        for (PayMethodEnvelope.PayMethod item : items) {
            // A method is kept only when its key is in the supported set and the server marks it
            // enabled.
            if (PayMethodEnvelope.PayMethod.SUPPORTED_PAY_METHOD.contains(item.key) && item.enabled) {
                result.add(item);
            }
        }
        if (result.size() == 0) {//没有可用支付方式，显示没有可用支付方式
            hideAllViews();
            emptyPayMethodsView.setVisibility(View.VISIBLE);
            return;
        }
        // Each existing button slot is hidden first, and at most buttonSize methods can be shown.
        // For example, with 3 slots and 5 usable methods, only the first 3 with known keys appear.
        final int buttonSize = payMethodsContainer.getChildCount();
        for (int i = 0; i < buttonSize; i++) {
            payMethodsContainer.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        int validIndex = 0;
        for (PayMethodEnvelope.PayMethod item : result) {
            if (validIndex >= buttonSize) {
                break;
            }

            // Each slot is expected to be a ViewGroup holding an ImageView at index 0 and a
            // TextView at index 1.
            ViewGroup container = (ViewGroup) payMethodsContainer.getChildAt(validIndex);
            container.setVisibility(View.VISIBLE);
            ImageView icon = (ImageView) container.getChildAt(0);
            TextView name = (TextView) container.getChildAt(1);

            // validIndex advances only for these four keys; a method with any other key does not
            // advance it, so the next method reuses the same slot.
            if ("payment_alipay_app".equals(item.key)) {
                icon.setImageResource(R.drawable.mumu_sdk_icon_pay_alipay);
                name.setText(item.name);
                container.setOnClickListener(new ChannelClickListener(SDKChannelEnum.ALIAPPPAY, item.key));
                container.setVisibility(View.VISIBLE);
                validIndex++;
            } else if ("payment_alipay_qrcode".equals(item.key)) {
                icon.setImageResource(R.drawable.mumu_sdk_icon_pay_alipay_qrcode);
                name.setText(item.name);
                container.setOnClickListener(new ChannelClickListener(SDKChannelEnum.ALISUPERQRPAY, item.key));
                container.setVisibility(View.VISIBLE);
                validIndex++;
            } else if ("payment_weixin_qrcode".equals(item.key)) {
                icon.setImageResource(R.drawable.mumu_sdk_icon_pay_weixin_qrcode);
                name.setText(item.name);
                container.setOnClickListener(new ChannelClickListener(SDKChannelEnum.WEIXINQRPAY, item.key));
                container.setVisibility(View.VISIBLE);
                validIndex++;
            } else if ("payment_weixin_h5".equals(item.key)) {
                icon.setImageResource(R.drawable.mumu_sdk_icon_pay_weixin);
                name.setText(item.name);
                container.setOnClickListener(new ChannelClickListener(SDKChannelEnum.WEIXINH5PAY, item.key));
                container.setVisibility(View.VISIBLE);
                validIndex++;
            }
        }
        // Even after filtering, none of the kept methods may have matched a known key, and in that
        // case the empty panel is shown.
        if (validIndex == 0) {
            hideAllViews();
            emptyPayMethodsView.setVisibility(View.VISIBLE);
        } else {
            hideAllViews();
            goodsInfoContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps each panel's layout space, so switching between panels does not shift the
     * layout.
     */
    private void hideAllViews() {
        goodsInfoContainer.setVisibility(View.INVISIBLE);
        emptyPayMethodsView.setVisibility(View.INVISIBLE);
        retryView.setVisibility(View.INVISIBLE);
        loadingChannelContainer.setVisibility(View.INVISIBLE);
    }

    private class ChannelClickListener implements View.OnClickListener {
        private SDKChannelEnum channel;
        private String payMethodKey;

        ChannelClickListener(SDKChannelEnum SDKChannel, String key) {
            channel = SDKChannel;
            payMethodKey = key;
        }

        @Override
        public void onClick(View v) {
            // The tracking event name is the pay-method key in lower case.
            GameEventReporter.setTrackingUser(getActivity(), payMethodKey.toLowerCase());
            // QR channels open the scan-pay screen inside the launch activity, while the app and
            // H5 channels start the payment activity directly; any other channel does nothing.
            switch (channel) {
                case WEIXINQRPAY:
                case ALISUPERQRPAY:
                    launchActivity.showFragment(ScanPayFragment.newInstance(Const.toPayChannel(channel)));
                    break;
                case ALIAPPPAY:
                case WEIXINH5PAY:
                    startPay(PaymentFragment.this, channel);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Throws IllegalArgumentException when the launch activity has no pay context or it is
     * invalid. Otherwise it copies the request fields into a PayDummyActivity.Option and starts it
     * with request code 1, which onActivityResult matches.
     */
    public void startPay(Fragment fragment, SDKChannelEnum channel) {
        if (launchActivity.payContext == null || !launchActivity.payContext.isValid()) {
            throw new IllegalArgumentException("pay param is invalid");
        }
        PayRequest.PayIntentData payInfo = launchActivity.payContext.getPayInfo();
        CouponsChoiceEnvelope.Order orderInfo = launchActivity.payContext.getOrder();
        PayDummyActivity.Option option = new PayDummyActivity.Option();
        option.SDKChannel = channel;
        option.customData = payInfo.customData;
        option.serverId = payInfo.serverId;
        option.roleId = payInfo.roleId;
        option.callbackUrl = payInfo.callbackUrl;
        option.orderId = payInfo.orderId;
        option.price = payInfo.price;
        option.productId = payInfo.productId;
        option.productName = payInfo.productName;

        option.couponId = orderInfo != null ? orderInfo.getCouponId() : null;
        // With no order, the coupon id is null and the rebate 0. The rebate is in the same
        // hundredth units that refreshCouponViews divides by 100 for display.
        option.couponRebate = orderInfo != null ? orderInfo.getDeductPrice() : 0;
        PayDummyActivity.start(fragment, 1, option);
    }


    @Override
    public boolean onBackPressed() {
        // The back key is always consumed. The negative button cancels the payment, while the
        // positive button only dismisses the dialog and keeps the user on this screen.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.mumu_sdk_pay_stop_confirm))
                .setNegativeButton(R.string.mumu_sdk_pay_stop_confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchActivity.finishWithResult(Const.PayResult.CANCELED);
                    }
                })
                .setPositiveButton(R.string.mumu_sdk_pay_stop_confirm_cancel, null)
                .show();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1: pay request, 2: coupon selection
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            launchActivity.onPayDone();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            couponController.handleCouponResult(data);
        }
    }

    private class CouponController {
        private void fetchCoupons() {
            // Each CouponController method first returns early when the fragment is detached or
            // there is no pay context.
            if (getActivity() == null || !isAdded() || launchActivity.payContext == null) {
                return;
            }
            // The server is asked only when no order is cached. Otherwise the views are redrawn
            // from the cached order, so a coupon chosen earlier survives a retry.
            if (launchActivity.payContext.getOrder() == null) {
                MumuApi.getInstance().getOrderCouponChoice(
                        DataManager.getInstance(getActivity()).getDeviceId(),
                        LoginManager.getToken(),
                        (int) Math.round(Double.valueOf(price)*100),
                        new CouponApiCallback(getActivity()) {
                            @Override
                            public void handleEnvelope(Object envelope) {
                                onEnvelope((CouponsChoiceEnvelope) envelope);
                            }

                            public void onEnvelope(@NonNull CouponsChoiceEnvelope envelope) {
                                if (isAdded()) {
                                    CouponsChoiceEnvelope.Order orderInfo = envelope.getOrderInfo();
                                    if (orderInfo != null) {
                                        // Records whether any coupon is usable on the order
                                        // itself; refreshCouponViews later reads this to choose
                                        // its prompt.
                                        orderInfo.setHasUsableCoupon(envelope.getUsableCount() > 0);
                                    }
                                    launchActivity.payContext.setOrder(envelope.getOrderInfo());
                                    refreshCouponViews();
                                }
                            }

                            @Override
                            public void handleErrorMessage(String message) {
                                if (isAdded()) {
                                    super.handleErrorMessage(message);
                                    // On error, the order is cleared so the row shows that no
                                    // coupon is available and the full price applies.
                                    launchActivity.payContext.setOrder(null);
                                    refreshCouponViews();
                                }
                            }
                        });
            } else {
                refreshCouponViews();
            }
        }

        private void openCouponSelect() {
            if (getActivity() == null || !isAdded() || launchActivity.payContext == null) {
                return;
            }
            // The coupon screen receives the price and the current order, and this fragment is set
            // as its target.
            Fragment fragment = CouponSelectFragment.newInstance(price, launchActivity.payContext.getOrder());
            fragment.setTargetFragment(PaymentFragment.this, 0);
            launchActivity.showFragmentAnimated(fragment,
                    R.anim.mumu_sdk_slide_in_right,
                    R.anim.mumu_sdk_slide_out_left,
                    true);
        }

        private void handleCouponResult(Intent data) {
            if (getActivity() == null || !isAdded() || launchActivity.payContext == null) {
                return;
            }
            // A missing extra or a value that is not an Order is ignored, which leaves the current
            // choice unchanged.
            final Serializable serializable = data.getSerializableExtra("select_coupon");
            if (serializable instanceof CouponsChoiceEnvelope.Order) {
                launchActivity.payContext.setOrder((CouponsChoiceEnvelope.Order) serializable);
                refreshCouponViews();
            }
        }

        private void refreshCouponViews() {
            if (getActivity() == null || !isAdded() || launchActivity.payContext == null) {
                return;
            }
            CouponsChoiceEnvelope.Order orderInfo = launchActivity.payContext.getOrder();
            // With no order, the full price is shown and the row says no coupon is available.
            if (orderInfo == null) {
                couponText.setText(String.valueOf(getString(R.string.mumu_sdk_coupon_no_available)));
                realPayText.setText(getString(R.string.mumu_sdk_pay_price, price));

                minPayNotice.setVisibility(View.GONE);
            } else if (orderInfo.getCouponId() == null) {
                boolean hasUsableCoupon = orderInfo.hasUsableCoupon();
                couponText.setText(hasUsableCoupon ? String.valueOf(getString(R.string.mumu_user_center_coupon_please_select)) : String.valueOf(getString(R.string.mumu_sdk_coupon_no_available)));
                realPayText.setText(getString(R.string.mumu_sdk_pay_price, price));

                minPayNotice.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(orderInfo.getCouponId())) {
                couponText.setText(String.valueOf(getString(R.string.mumu_user_center_coupon_please_select)));
                realPayText.setText(getString(R.string.mumu_sdk_pay_price, price));

                minPayNotice.setVisibility(View.GONE);
            } else {
                // Amounts are in hundredths, and the amount to pay is clamped to at least 1. For
                // example, shouldPay 0 with deductPrice 600 shows -6.0 on the coupon row and 0.01
                // to pay.
                int realPrice = orderInfo.getShouldPay() <= 0 ? 1 : orderInfo.getShouldPay();
                float deductPrice = orderInfo.getDeductPrice() <= 0 ? 0 : ((float) orderInfo.getDeductPrice()) / 100;
                couponText.setText(getString(R.string.mumu_sdk_pay_price_format, -deductPrice));
                realPayText.setText(getString(R.string.mumu_sdk_pay_price_format, ((float) realPrice) / 100));

                // The minimum-payment notice appears whenever the amount to pay is exactly 1,
                // including the clamped case.
                minPayNotice.setVisibility(realPrice == 1 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
