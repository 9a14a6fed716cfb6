/*
 * Runs the checkout screen for one purchase. It reads the user, product, price string and pay type
 * from the arguments, loads the server's pay methods and binds them onto PayMethodView rows
 * already in the layout, then fetches coupon choices. Tapping a row stores its channel and key in
 * fields and in host.payContext, then redraws the price, coupon and balance texts. The pay button
 * checks the pay password and coin balance, runs an anti-addiction limit check and dispatches to a
 * pay activity, a QR fragment or a coin confirm fragment, whose results come back through
 * onActivityResult and onPayResult.
 */
package com.obbedex.services.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.antiaddiction.AntiAddictionManager;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.CouponsChoiceEnvelope;
import com.obbedex.services.api.envelope.CouponsChoiceEnvelope.Order;
import com.obbedex.services.api.envelope.PayMethodEnvelope;
import com.obbedex.services.api.envelope.PayMethodEnvelope.PayMethod;
import com.obbedex.services.api.network.ApiErrorCallback;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.pay.PayRequest.PayIntentData;
import com.obbedex.services.usercenter.coupon.CouponSelectFragment;
import com.obbedex.services.usercenter.coupon.WebDialogFragment;
import com.obbedex.services.usercenter.paypsw.ChargeSuccessFragment;
import com.obbedex.services.usercenter.paypsw.ChargeSuccessPswGuideFragment;
import com.obbedex.services.usercenter.paypsw.coin.CoinPayConfirmFragment;
import com.obbedex.services.usercenter.paypsw.coin.PayPswSetGuideFragment;
import com.obbedex.services.usercenter.sdkcoinview.PayMethodView;
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.AlertDialog2;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;
import com.obbedex.services.view.ToastUtils;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Pay type 2 turns off coupon selection, drops the order from the pay request and sends success to
 * the charge-success screens; other pay types go through the coupon flow.
 */
public class GoodsInfoPayFragment extends FormFragment implements BackPressHandler {
    /**
     * Inner helper that shares this fragment's fields and host.payContext; it fetches, applies and
     * draws the coupon state.
     */
    private CouponController couponController2 = new CouponController();
    /**
     * Kept across onCreateView calls so a returning fragment reuses the same view tree instead of
     * inflating again.
     */
    private View rootView2;
    private View contentView;
    private LoadingView loadingView;
    private View retryView;
    private View emptyPayMethodsView;
    private LinearLayout payMethodContainer;
    private TextView couponLabel;
    private View couponContainer;
    private TextView couponNotifyText;
    private ImageView couponArrow;
    private TextView payAmountText;
    /**
     * Raw price text from the arguments. It is shown as is, and turned into an integer by
     * multiplying by 100 and rounding wherever a number is needed, e.g. "6.00" becomes 600.
     */
    private String price2;
    private TextView chargeText;
    private TextView balanceHint;
    /**
     * Balance from the last pay-method response, compared directly with the scaled price in
     * updateCoinPayState.
     */
    private int coinBalance;
    private TextView consumeNoticeText;
    private SDKChannelEnum selectedChannel;
    private String selectedMethodKey;
    /**
     * payState is 0 for non-coin channels, 1 for coin pay with enough balance and 2 for coin pay
     * without enough; the pay button refuses coin pay in state 2. payType2 defaults to 1 when the
     * argument is missing.
     */
    private int payState = 0, payType2;

    /**
     * Packs the four values under the keys that onCreateView reads back, so they survive fragment
     * recreation through the arguments bundle.
     */
    public static GoodsInfoPayFragment newInstance(final String userName, final String productName, final String price, final int payType) {
        final GoodsInfoPayFragment fragment = new GoodsInfoPayFragment();
        final Bundle args = new Bundle();
        args.putString("USER_NAME", userName);
        args.putString("PRODUCT_NAME", productName);
        args.putString("PRICE", price);
        args.putInt("PAY_TYPE", payType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets up the host, binds static texts and click handlers, then starts the first pay-method
     * load; coupons are fetched only after that load succeeds.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        host.setContainerSize(getResources().getDimensionPixelOffset(R.dimen.mumu_uc_dialog_width), getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_alert_width));
        final String userName = getArguments().getString("USER_NAME", "");
        final String productName = getArguments().getString("PRODUCT_NAME", "");
        price2 = getArguments().getString("PRICE", "");
        payType2 = getArguments().getInt("PAY_TYPE", 1);
        // Marks the host as paying and passes the pay type on as its layout mode before any view
        // is built.
        host.setPayStatus(Const.PayStatus.PAYING);
        host.setLayoutMode(payType2);
        // A view can have only one parent, so a reused root is detached first; endViewTransition
        // finishes any pending removal animation so removeView detaches it at once.
        if (rootView2 == null) {
            rootView2 = inflater.inflate(R.layout.mumu_sdk_fragment_goods_info_new_sdk_coin, container, false);
        } else {
            final ViewGroup parent = (ViewGroup) rootView2.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView2);
                parent.removeView(rootView2);
            }
        }

        final NewTitleBarView titleBar = (NewTitleBarView) rootView2.findViewById(R.id.mumu_sdk_title_bar_view);
        // The close button cancels straight away, unlike back, which asks for confirmation first.
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AnalyticsHelper.trackEvent("payment_cancel");
                host.completePay(Const.PayResult.CANCELED);
            }
        });

        final TextView nickName = (TextView) rootView2.findViewById(R.id.mumu_sdk_pay_nickname);
        nickName.setText(String.format(getString(R.string.mumu_user_center_id_goods_info_page), String.valueOf(UserDataManager.getInstance().getCurrentUserId())));
        final TextView tvId = (TextView) rootView2.findViewById(R.id.mumu_sdk_pay_id);
        // The account line is shown only when login info exists and reports a bound mobile;
        // otherwise the row is removed from layout.
        if (UserDataManager.getInstance().getLoginInfo() != null && UserDataManager.getInstance().getLoginInfo().isBindMobile()) {
            tvId.setText(String.format(getString(R.string.mumu_user_center_id_goods_info_id), userName));
        } else {
            tvId.setVisibility(View.GONE);
        }
        final TextView itemName = (TextView) rootView2.findViewById(R.id.mumu_sdk_pay_item_name);
        itemName.setText(productName);
        final TextView priceTxt = (TextView) rootView2.findViewById(R.id.mumu_sdk_pay_price);
        priceTxt.setText(getString(R.string.mumu_sdk_pay_price_origin, price2));

        contentView = rootView2.findViewById(R.id.mumu_sdk_goods_info_container);
        loadingView = (LoadingView) rootView2.findViewById(R.id.mumu_sdk_loading);
        retryView = rootView2.findViewById(R.id.mumu_sdk_retry_view);
        emptyPayMethodsView = rootView2.findViewById(R.id.mumu_sdk_empty_pay_methods_view);
        payMethodContainer = (LinearLayout) rootView2.findViewById(R.id.mumu_sdk_pay_methods_container);
        couponLabel = (TextView) rootView2.findViewById(R.id.mumu_sdk_pay_coupon);
        couponContainer = rootView2.findViewById(R.id.mumu_sdk_coupon_container);
        couponArrow = (ImageView) rootView2.findViewById(R.id.mumu_sdk_pay_coupon_arrow);
        couponNotifyText = (TextView) rootView2.findViewById(R.id.mumu_sdk_pay_coupon_notify);
        payAmountText = (TextView) rootView2.findViewById(R.id.mumu_sdk_pay_real_pay);
        chargeText = (TextView) rootView2.findViewById(R.id.mumu_sdk_total_price);
        balanceHint = (TextView) rootView2.findViewById(R.id.mumu_sdk_pay_tips);
        consumeNoticeText = (TextView) rootView2.findViewById(R.id.mumu_sdk_consume_notice);

        final View.OnClickListener onCouponClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Coupon picking is ignored for coin pay and for pay type 2, the same cases in
                // which refreshCouponDisplay greys out the arrow.
                if (selectedChannel != SDKChannelEnum.SDKCOINPAY && payType2 != 2) {
                    AnalyticsHelper.trackEvent("payment_coupon");
                    couponController2.openCouponSelect();
                }
            }
        };
        couponLabel.setOnClickListener(onCouponClick);
        couponNotifyText.setOnClickListener(onCouponClick);
        couponArrow.setOnClickListener(onCouponClick);

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Retry repeats the full load, which hides the retry view and shows the spinner
                // again.
                loadPayMethods();
            }
        });
        consumeNoticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The consume notice opens the FAQ page through openCouponList rather than a
                // coupon list.
                openCouponList();
            }
        });

        loadPayMethods();
        return rootView2;
    }

    /**
     * Fetches the screen-time FAQ URL from the API client, logs it and shows it in a web dialog
     * over the current activity.
     */
    private void openCouponList() {
        final String url = MumuApiClient.getInstance().getScreenTimeFaqUrl();
        Logger.debug(url);
        WebDialogFragment.show2(getActivity(), url);
    }

    /**
     * Shows only the spinner, then requests methods for this pay type. Both callbacks check
     * isAdded because the response can arrive after the fragment is detached. Rendering runs
     * before fetchCoupons so that the default method is already selected, and selectedChannel set,
     * when the coupon display is drawn.
     */
    private void loadPayMethods() {
        hideAllViews();
        loadingView.setVisibility(View.VISIBLE);
        MumuApiClient.getInstance().getPayMethods(payType2, new EnvelopeCallback<PayMethodEnvelope>(getActivity()) {
            @Override
            public void showError(final int code, final String msg) {
                if (isAdded()) {
                    hideAllViews();
                    retryView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(final PayMethodEnvelope envelope) {
                if (isAdded()) {
                    renderPayMethods(envelope);
                    couponController2.fetchCoupons();
                }
            }
        });
    }

    /**
     * Any of three cases ends in the empty view: a null envelope, a null or empty item list, or no
     * method that is both supported and enabled. Balance and the pay button are set up before the
     * list checks, so they are ready even if the list turns out empty.
     */
    private void renderPayMethods(final PayMethodEnvelope envelope) {
        if (envelope == null) {
            hideAllViews();
            emptyPayMethodsView.setVisibility(View.VISIBLE);
            return;
        }

        updateBalance(envelope);
        setupPayButton();

        final ArrayList<PayMethod> items = envelope.items;
        if (items == null || items.size() == 0) {
            hideAllViews();
            emptyPayMethodsView.setVisibility(View.VISIBLE);
            return;
        }

        // Filter supported methods
        final ArrayList<PayMethod> displayMethods = new ArrayList<>();
        for (final PayMethod payMethod : items) {
            // A method is kept only if its key is in SUPPORTED_PAY_METHOD and its enabled flag is
            // set; e.g. a disabled alipay entry never reaches the rows.
            if (PayMethodEnvelope.PayMethod.SUPPORTED_PAY_METHOD.contains(payMethod.key) && payMethod.enabled) {
                displayMethods.add(payMethod);
            }
        }

        if (displayMethods.size() == 0) {
            hideAllViews();
            emptyPayMethodsView.setVisibility(View.VISIBLE);
            return;
        }

        // Reuse existing views in container
        final int childCount = payMethodContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every row is hidden first so rows bound by an earlier load don't stay visible.
            payMethodContainer.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        // visibleIndex counts bound rows. A key that matches none of the branches below does not
        // advance it, so the next method is written into the same row.
        int visibleIndex = 0;
        for (final PayMethod payMethod : displayMethods) {
            if (visibleIndex >= childCount) {
                break;
            }

            final PayMethodView methodView = (PayMethodView) payMethodContainer.getChildAt(visibleIndex);
            methodView.setVisibility(View.VISIBLE);

            final ImageView logo = (ImageView) methodView.findViewById(R.id.mumu_sdk_pay_methods_icon);
            final TextView name = (TextView) methodView.findViewById(R.id.mumu_sdk_pay_methods_name);
            methodView.setLabel(payMethod.label);

            // Each branch stores the key on the row and ties it to one SDK channel; both alipay
            // keys share one icon and both weixin keys share another.
            if ("payment_alipay_app".equals(payMethod.key)) {
                methodView.setPayMethodKey(payMethod.key);
                logo.setImageResource(R.drawable.mumu_sdk_icon_pay_alipay_new);
                name.setText(payMethod.name);
                methodView.setOnClickListener(new PayMethodClickListener(SDKChannelEnum.ALIAPPPAY, payMethod.key));
                methodView.setVisibility(View.VISIBLE);
                visibleIndex++;
            } else if ("payment_alipay_qrcode".equals(payMethod.key)) {
                methodView.setPayMethodKey(payMethod.key);
                logo.setImageResource(R.drawable.mumu_sdk_icon_pay_alipay_new);
                name.setText(payMethod.name);
                methodView.setOnClickListener(new PayMethodClickListener(SDKChannelEnum.ALISUPERQRPAY, payMethod.key));
                methodView.setVisibility(View.VISIBLE);
                visibleIndex++;
            } else if ("payment_weixin_qrcode".equals(payMethod.key)) {
                methodView.setPayMethodKey(payMethod.key);
                logo.setImageResource(R.drawable.mumu_sdk_icon_pay_weixin_new);
                name.setText(payMethod.name);
                methodView.setOnClickListener(new PayMethodClickListener(SDKChannelEnum.WEIXINQRPAY, payMethod.key));
                methodView.setVisibility(View.VISIBLE);
                visibleIndex++;
            } else if ("payment_weixin_h5".equals(payMethod.key)) {
                methodView.setPayMethodKey(payMethod.key);
                logo.setImageResource(R.drawable.mumu_sdk_icon_pay_weixin_new);
                name.setText(payMethod.name);
                methodView.setOnClickListener(new PayMethodClickListener(SDKChannelEnum.WEIXINH5PAY, payMethod.key));
                methodView.setVisibility(View.VISIBLE);
                visibleIndex++;
            } else if ("payment_sdk_coin".equals(payMethod.key)) {
                methodView.setPayMethodKey(payMethod.key);
                logo.setImageResource(R.drawable.mumu_sdk_icon_pay_sdk_coin);
                name.setText(payMethod.name);
                methodView.setOnClickListener(new PayMethodClickListener(SDKChannelEnum.SDKCOINPAY, payMethod.key));
                methodView.setVisibility(View.VISIBLE);
                visibleIndex++;
            }
        }

        // Hide remaining views
        if (visibleIndex < childCount && visibleIndex > 0) {
            for (int i = visibleIndex; i < childCount; i++) {
                final View child = payMethodContainer.getChildAt(i);
                child.setVisibility(View.GONE);
            }
        }

        final String defaultMethodKey = envelope.defaultChoice;
        // A key saved in host.payContext extra data by an earlier tap takes priority over the
        // server default, so a reload restores the user's choice.
        selectPayMethod(host != null && host.payContext != null && !TextUtils.isEmpty(host.payContext.getExtraData()) ? host.payContext.getExtraData() : defaultMethodKey);
        // The final state shows exactly one view: content when a row was bound, otherwise the
        // empty view.
        if (visibleIndex == 0) {
            hideAllViews();
            emptyPayMethodsView.setVisibility(View.VISIBLE);
        } else {
            hideAllViews();
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects a row by simulating a tap. An empty key or an empty container selects nothing,
     * leaving selectedChannel unset, so the pay button ignores taps.
     */
    private void selectPayMethod(final String methodKey) {
        if (TextUtils.isEmpty(methodKey)) return;

        if (payMethodContainer == null || payMethodContainer.getChildCount() <= 0) return;

        for (int i = 0; i < payMethodContainer.getChildCount(); i++) {
            final PayMethodView child = (PayMethodView) payMethodContainer.getChildAt(i);
            if (TextUtils.equals(methodKey, child.getPayMethodKey())) {
                // performClick runs the row's PayMethodClickListener, the same path as a real tap,
                // and stops at the first row whose key matches.
                child.performClick();
                break;
            }
        }
    }

    /**
     * Only the coin balance is taken; it is skipped when the view tree doesn't exist yet.
     */
    private void updateBalance(final PayMethodEnvelope envelope) {
        if (envelope == null || rootView2 == null) return;
        coinBalance = envelope.coinBalance;
    }

    /**
     * Called on every successful load, so each call replaces the button's previous listener.
     */
    private void setupPayButton() {
        if (rootView2 == null) return;

        final MuMuLoadingButton payButton = (MuMuLoadingButton) rootView2.findViewById(R.id.mumu_sdk_input_button);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Nothing happens until a row has been selected.
                if (selectedMethodKey == null || selectedChannel == null) return;

                // Coin pay without a pay password opens the password guide instead of paying.
                if (needsSetPayPassword(selectedChannel)) {
                    host.showFragmentAnimatedNamed(PayPswSetGuideFragment.newInstance(), true, "PayPswSetGuideFragment");
                    return;
                }

                // State 2 comes from updateCoinPayState; in that state the button is also disabled
                // there.
                if (selectedChannel == SDKChannelEnum.SDKCOINPAY && payState == 2) {
                    ToastUtils.showToast(R.string.mumu_sdk_sdk_coin_toast_coin_no_enough);
                    AnalyticsHelper.trackEvent("not_sufficient_funds_with_coin");
                    return;
                }

                // The spinner covers the asynchronous limit check and is hidden in its callback
                // whatever the result.
                loadingView.startAnimation();
                loadingView.setVisibility(View.VISIBLE);

                // Requires host.payContext and its pay info to be set. The callback reads
                // selectedChannel when it runs, not when the button was tapped.
                AntiAddictionManager.instance.checkPayLimit(host.payContext.getPayInfo().price, getPayType(), new AntiAddictionManager.PayLimitCallback() {
                    @Override
                    public void onResult(final boolean allowed, final String msg) {
                        loadingView.setVisibility(View.INVISIBLE);
                        loadingView.stopAnimation();
                        if (allowed) {
                            dispatchPayChannel(selectedChannel);
                        } else {
                            AntiAddictionManager.instance.showLimitDialog(host, msg, false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reduces the pay type to two values: 2 stays 2 and anything else, e.g. 0 or 3, becomes 1.
     */
    private int getPayType() {
        return payType2 != 2 ? 1 : 2;
    }

    /**
     * True only for coin pay when user center info exists and reports no pay password; missing
     * info gives false, so payment goes ahead.
     */
    private boolean needsSetPayPassword(final SDKChannelEnum sdkChannel) {
        if (sdkChannel == SDKChannelEnum.SDKCOINPAY) {
            final UserCenterInfo coinInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
            if (coinInfo == null || coinInfo.isSetPayPsw()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the selected look on every PayMethodView row, skipping children of any other type.
     */
    private void deselectAllMethods() {
        final int childCount = payMethodContainer.getChildCount();
        if (childCount <= 0) return;
        for (int i = 0; i < childCount; i++) {
            final View child = payMethodContainer.getChildAt(i);
            if (child instanceof PayMethodView) {
                final PayMethodView payMethodView = (PayMethodView) child;
                payMethodView.deselect();
            }
        }
    }

    /**
     * Uses INVISIBLE so the views keep their layout space; callers then make exactly one of the
     * four state views visible.
     */
    private void hideAllViews() {
        contentView.setVisibility(View.INVISIBLE);
        emptyPayMethodsView.setVisibility(View.INVISIBLE);
        retryView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Throws IllegalArgumentException when the pay context is missing or invalid. The three key
     * names tell the pay activity which extras to return results under, and onActivityResult reads
     * the same names.
     */
    public void startPayActivity(final Fragment fromFragment, final int requestCode, final SDKChannelEnum sdkChannel, final String resultCodeKey,
            final String resultMsgKey, final String resultChannelKey) {
        if (host.payContext == null || !host.payContext.isValid()) {
            throw new IllegalArgumentException("pay param is invalid");
        }

        final PayIntentData payInfo = host.payContext.getPayInfo();
        final Order order = host.payContext.getOrder();
        Order orderParam = order;
        // Pay type 2 sends no order, so the coupon id is null and the rebate is 0.
        if (payType2 == 2) {
            orderParam = null;
        }

        final PayDummyActivity.Option option = new PayDummyActivity.Option();
        option.SDKChannel = sdkChannel;
        option.customData = payInfo.customData;
        option.serverId = payInfo.serverId;
        option.roleId = payInfo.roleId;
        option.callbackUrl = payInfo.callbackUrl;
        option.orderId = payInfo.orderId;
        option.price = payInfo.price;
        option.productId = payInfo.productId;
        option.productName = payInfo.productName;
        option.resultCodeKey = resultCodeKey;
        option.resultMsgKey = resultMsgKey;
        option.resultChannelKey = resultChannelKey;
        option.couponId = orderParam != null ? orderParam.getCouponId() : null;
        option.couponRebate = orderParam != null ? orderParam.getDeductPrice() : 0;
        option.payType = payType2;

        PayDummyActivity.start(fromFragment, requestCode, option);
    }

    /**
     * Always consumes back and asks first; only the negative button cancels the payment, while the
     * positive one just closes the dialog.
     */
    @Override
    public boolean onBackPressed() {
        new AlertDialog2.Builder(getActivity())
                .setTitle(getActivity().getString(R.string.mumu_sdk_pay_stop_confirm))
                .setNegativeButton(R.string.mumu_sdk_pay_stop_confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        host.completePay(Const.PayResult.CANCELED);
                    }
                })
                .setPositiveButton(R.string.mumu_sdk_pay_stop_confirm_cancel, null)
                .createAndShow();
        return true;
    }

    /**
     * Request 1 carries a pay result and request 2 a coupon result; other codes and non-OK results
     * are ignored. With RESULT_OK the intent is assumed to be non-null.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A missing code reads as -1, which onPayResult only logs.
            final int payResultCode = data.getIntExtra("pay_result_code", -1);
            final String payResultMsg = data.getStringExtra("pay_result_msg");
            final SDKChannelEnum channelEnum = (SDKChannelEnum) data.getSerializableExtra("pay_result_channel");
            onPayResult(channelEnum, payResultCode, payResultMsg);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            couponController2.handleCouponResult(data);
        }
    }

    /**
     * Maps the result code: 0 shows a failure screen and sets FAILED, 1 handles success, 2
     * completes as still paying, 3 completes as cancelled, and any other code is only logged.
     */
    public void onPayResult(final SDKChannelEnum sdkChannel, final int payResultCode, final String payResultMsg) {
        Logger.debug(String.format(Locale.getDefault(), "matrixSDK callback pay : [code : %d], [msg: %s]", payResultCode, payResultMsg));
        final Const.PayChannel channel = Const.toPayChannel(sdkChannel);
        switch (payResultCode) {
        case 0:
            host.pushFragment(PayResultFragment.newInstance(channel, Const.PayResult.FAILED, payResultMsg));
            host.setPayStatus(Const.PayStatus.FAILED);
            break;
        case 1:
            host.setPayStatus(Const.PayStatus.SUCCESS);
            // A successful coin purchase shows the plain charge-success screen when a pay password
            // is set, otherwise the screen that guides the user to set one.
            if (payType2 == 2) {
                final UserCenterInfo coinInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
                if (coinInfo != null && coinInfo.isSetPayPsw()) {
                    host.slideToFragment(ChargeSuccessFragment.newInstance(), true);
                } else {
                    host.slideToFragment(ChargeSuccessPswGuideFragment.newInstance(), true);
                }
            } else {
                host.pushFragment(PayResultFragment.newInstance(channel, Const.PayResult.SUCCESS, payResultMsg));
            }
            // 统计
            final HashMap<String, Object> params = new HashMap<>();
            // The order id is added only when present; the events are still sent without it.
            if (host.payContext != null && host.payContext.getPayInfo() != null && !TextUtils.isEmpty(host.payContext.getPayInfo().orderId)) {
                params.put("payment_order_id", host.payContext.getPayInfo().orderId);
            }
            // Only the alipay app channel and the two weixin app/H5 channels send a channel event;
            // QR and coin payments send none here.
            if (SDKChannelEnum.ALIAPPPAY.equals(sdkChannel)) {
                AnalyticsHelper.trackEventWithParams("payment_alipay_app", params);
            } else if (SDKChannelEnum.WEIXINAPPPAY.equals(sdkChannel) || SDKChannelEnum.WEIXINH5PAY.equals(sdkChannel)) {
                AnalyticsHelper.trackEventWithParams("payment_weixin_h5", params);
            }
            if (payType2 == 2) {
                AnalyticsHelper.trackEventWithParams("buy_coin_success", params);
            }
            break;
        case 2:
            host.completePay(Const.PayResult.PAYING);
            break;
        case 3:
            host.completePay(Const.PayResult.CANCELED);
            break;
        default:
            Logger.warn("pay code not supported");
        }
    }

    /**
     * Converts the price to an integer by multiplying by 100 and rounding, e.g. "0.015" gives
     * round(1.5) = 2; an unparsable price leaves 0. Coin pay gets the balance check, while other
     * channels reset payState, enable the button and redraw the coupon state.
     */
    private void refreshPayButton() {
        int price = 0;
        try {
            price = (int) Math.round(Double.parseDouble(price2) * 100);
        } catch (final Exception e) {
            // just ignore the exception
        }
        if (selectedChannel == SDKChannelEnum.SDKCOINPAY) {
            updateCoinPayState(price);
        } else {
            payState = 0;
            rootView2.findViewById(R.id.mumu_sdk_input_button).setEnabled(true);
            couponController2.refreshCouponDisplay();
        }
    }

    /**
     * Coin pay shows the scaled price as a coin amount and disables coupons. It is payable only if
     * the balance covers the price and is not zero: a balance of 500 against 600 gives state 2, a
     * balance of 600 gives state 1, and a balance of 0 against a price of 0 still gives state 2.
     */
    private void updateCoinPayState(final int price) {
        couponNotifyText.setText(String.valueOf(getResources().getString(R.string.mumu_sdk_coupon_no_available_with_sdk_coin)));
        couponController2.setCouponArrowState(true, true);
        payAmountText.setText(getString(R.string.mumu_sdk_custom_pay_platform_coin_has_coin_num, String.valueOf(price)));
        chargeText.setText(getString(R.string.mumu_sdk_custom_pay_platform_coin_has_coin_num, String.valueOf(price)));
        if (coinBalance >= price && coinBalance != 0) {
            rootView2.findViewById(R.id.mumu_sdk_input_button).setEnabled(true);
            // Clears the charge link that an earlier low-balance state may have set.
            chargeText.setOnClickListener(null);
            updateDiscountText(true, true, false, 0);
            payState = 1;
        } else {
            // With too little balance the charge text becomes a link. When host.resultMode2 is 0
            // it opens the wallet page and cancels the payment; otherwise it finishes with
            // CHARGE_SDK_COIN.
            chargeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AnalyticsHelper.trackEvent("charge_btn_clicked");
                    if (host.resultMode2 == 0) {
                        H5LaunchActivity.startUrl(chargeText.getContext(), SdkPreferences.getWalletUrl());
                        host.completePay(Const.PayResult.CANCELED);
                    } else {
                        host.finishWithResult(Const.PayResult.CHARGE_SDK_COIN);
                    }
                }
            });
            rootView2.findViewById(R.id.mumu_sdk_input_button).setEnabled(false);
            final SpannableString text = new SpannableString(getString(R.string.mumu_sdk_sdk_coin_no_enough));
            // The span runs from 0 to the full length, so the whole message is underlined.
            text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            chargeText.setText(text);
            updateDiscountText(true, false, false, 0);
            payState = 2;
        }
    }

    /**
     * The hint color is reset first so the tips color from an earlier coin state doesn't carry
     * over. For coin pay a false second flag shows the low-balance tip and a true one hides the
     * hint; for other pay the hint shows the discount only when the third flag is set.
     */
    private void updateDiscountText(final boolean hasCoinPayment, final boolean hasNoCoinTips, final boolean hasDiscount, final float discount) {
        balanceHint.setTextColor(getResources().getColor(R.color.mumu_sdk_notice_color));
        if (hasCoinPayment) {
            if (!hasNoCoinTips) {
                balanceHint.setText(getString(R.string.mumu_sdk_sdk_coin_no_enough_tips));
                balanceHint.setTextColor(getResources().getColor(R.color.mumu_sdk_global_tips));
                balanceHint.setVisibility(View.VISIBLE);
            } else {
                balanceHint.setText("");
                balanceHint.setVisibility(View.GONE);
            }
        } else {
            if (hasDiscount) {
                balanceHint.setText(getString(R.string.mumu_sdk_pay_price_total_after_deduct_price, discount));
                balanceHint.setVisibility(View.VISIBLE);
            } else {
                balanceHint.setText("");
                balanceHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The two app/H5 channels open the pay activity with request 1, QR channels push
     * QrPayFragment, and coin pay opens the confirm screen with the scaled price. If the price
     * can't be parsed, coin pay does nothing, and unlisted channels are ignored.
     */
    private void dispatchPayChannel(final SDKChannelEnum selectedChannel) {
        switch (selectedChannel) {
        case ALIAPPPAY:
        case WEIXINH5PAY:
            startPayActivity(this, 1, selectedChannel, "pay_result_code", "pay_result_msg", "pay_result_channel");
            break;
        case ALISUPERQRPAY:
        case WEIXINQRPAY:
            final Const.PayChannel payChannel = Const.toPayChannel(selectedChannel);
            host.pushFragment(QrPayFragment.newInstance(payChannel, payType2));
            break;
        case SDKCOINPAY:
            try {
                final int price = (int) Math.round(Double.parseDouble(price2) * 100);
                host.slideToFragment(CoinPayConfirmFragment.newInstance(price, host.payContext.getPayInfo().productName), true);
            } catch (final Exception ignored) {
            }
            break;
        default:
            break;
        }
    }

    /**
     * One listener per bound row, holding that row's channel and server key.
     */
    private class PayMethodClickListener implements View.OnClickListener {
        private SDKChannelEnum channel;
        private String methodKey;

        PayMethodClickListener(final SDKChannelEnum channel, final String methodKey) {
            super();
            this.channel = channel;
            this.methodKey = methodKey;
        }

        @Override
        public void onClick(final View v) {
            // The order matters: only one row shows as selected, the key is saved for later
            // reloads, and the fields are set before refreshPayButton reads them.
            deselectAllMethods();
            ((PayMethodView) v).select();
            if (host != null && host.payContext != null) {
                host.payContext.setExtraData(methodKey);
            }
            selectedChannel = channel;
            selectedMethodKey = methodKey;
            refreshPayButton();
        }
    }

    private class CouponController {
        /**
         * Asks the server only when payContext has no order yet; a cached order is just redrawn.
         * The request sends the scaled price, e.g. "12.5" becomes 1250. Both callbacks return
         * early if the fragment has been detached.
         */
        private void fetchCoupons() {
            if (host.payContext != null) {
                if (host.payContext.getOrder() == null) {
                    MumuApiClient.getInstance().getCouponsChoice((int) Math.round(Double.valueOf(price2) * 100), payType2, new ApiErrorCallback(getActivity()) {
                        @Override
                        public void onResult(final Object object) {
                            handleCoupons((CouponsChoiceEnvelope) object);
                        }

                        public void handleCoupons(final CouponsChoiceEnvelope object) {
                            if (!isAdded()) {
                                return;
                            }

                            final Order orderInfo = object.getOrderInfo();
                            if (orderInfo != null) {
                                // Marks the order as having a usable coupon when the usable count
                                // is above 0; the order, which may be null, is stored either way.
                                orderInfo.setHasUsableCoupon(object.getUsableCount() > 0);
                            }
                            host.payContext.setOrder(object.getOrderInfo());
                            refreshCouponDisplay();
                        }

                        @Override
                        public void onError(final String msg) {
                            if (!isAdded()) {
                                return;
                            }
                            super.onError(msg);
                            // On error the order is cleared so the display falls back to the
                            // no-coupon state.
                            host.payContext.setOrder((Order) null);
                            refreshCouponDisplay();
                        }
                    });
                } else {
                    refreshCouponDisplay();
                }
            }
        }

        /**
         * Passes the price and current order to the coupon picker and sets this fragment as its
         * target.
         */
        private void openCouponSelect() {
            if (host.payContext != null) {
                final Fragment couponSelectFragment = CouponSelectFragment.newInstance(price2, host.payContext.getOrder());
                couponSelectFragment.setTargetFragment(GoodsInfoPayFragment.this, 0);
                host.showFragmentAnimated(couponSelectFragment, R.anim.mumu_sdk_slide_in_right, R.anim.mumu_sdk_slide_out_left, true);
            }
        }

        /**
         * Only an Order stored under "select_coupon" replaces the current order; any other extra
         * leaves the order and display as they are.
         */
        private void handleCouponResult(final Intent data) {
            if (host.payContext != null) {
                final Serializable extra = data.getSerializableExtra("select_coupon");
                if (extra instanceof Order) {
                    host.payContext.setOrder((Order) extra);
                    refreshCouponDisplay();
                }
            }
        }

        /**
         * Draws one of four states: coin pay, an order with no coupon, an order with an empty
         * coupon id, an order with a coupon applied, or the fallback when there is no order or the
         * pay type is 2. Does nothing without a pay context.
         */
        private void refreshCouponDisplay() {
            if (host.payContext != null) {
                final Order order = host.payContext.getOrder();
                if (selectedChannel == SDKChannelEnum.SDKCOINPAY) {
                    try {
                        final int price = (int) Math.round(Double.parseDouble(price2) * 100);
                        updateCoinPayState(price);
                    } catch (final Exception ignored) {
                    }
                } else if (order != null && payType2 != 2) {
                    // A null coupon id shows either a select prompt or "none available", and greys
                    // the arrow when no coupon is usable; the original price is shown.
                    if (order.getCouponId() == null) {
                        couponNotifyText.setText(order.hasUsableCoupon() ? getString(R.string.mumu_user_center_coupon_please_select) : getString(R.string.mumu_sdk_coupon_no_available));
                        setCouponArrowState(!order.hasUsableCoupon(), true);
                        updateDiscountText(false, false, false, 0);
                        payAmountText.setText(getString(R.string.mumu_sdk_pay_price_final, price2));
                        chargeText.setText(getString(R.string.mumu_sdk_pay_price_final, price2));
                    } else if (TextUtils.isEmpty(order.getCouponId())) {
                        couponNotifyText.setText(getResources().getString(R.string.mumu_user_center_coupon_please_select));
                        setCouponArrowState(false, true);
                        updateDiscountText(false, false, false, 0);
                        payAmountText.setText(getString(R.string.mumu_sdk_pay_price_final, price2));
                        chargeText.setText(getString(R.string.mumu_sdk_pay_price_final, price2));
                    } else {
                        // The local int hides the price2 field in this branch; amounts are in
                        // hundredths, with a payable amount of 0 or less raised to 1. E.g.
                        // shouldPay 900 and deductPrice 300 show 9.0 to pay and -3.0 on the coupon
                        // line.
                        final int price2 = order.getShouldPay() <= 0 ? 1 : order.getShouldPay();
                        final float discount = order.getDeductPrice() <= 0 ? 0 : order.getDeductPrice() / 100.0f;
                        setCouponArrowState(false, true);
                        payAmountText.setText(getString(R.string.mumu_sdk_pay_price_format_new, price2 / 100.0f));
                        chargeText.setText(getString(R.string.mumu_sdk_pay_price_format_new, price2 / 100.0f));
                        couponNotifyText.setText(getString(R.string.mumu_sdk_pay_price_format_new, -discount));
                        if (discount > 0) {
                            updateDiscountText(false, false, true, discount);
                        } else {
                            updateDiscountText(false, false, false, 0);
                        }
                    }
                } else {
                    // Shows the original price with coupons disabled. For pay type 2 with payCoin
                    // above 0, the label shows payCoin and freeCoin when freeCoin is positive;
                    // otherwise the whole coupon row is hidden.
                    couponNotifyText.setText(String.valueOf(getResources().getString(R.string.mumu_sdk_coupon_no_available)));
                    setCouponArrowState(true, true);
                    updateDiscountText(false, false, false, 0);
                    payAmountText.setText(getString(R.string.mumu_sdk_pay_price_final, price2));
                    chargeText.setText(getString(R.string.mumu_sdk_pay_price_final, price2));
                    if (payType2 == 2 && host != null && host.payContext != null && host.payContext.getPayInfo() != null) {
                        if (host.payContext.getPayInfo().payCoin > 0) {
                            if (host.payContext.getPayInfo().freeCoin > 0) {
                                couponLabel.setText(getString(R.string.mumu_sdk_coin_charge_content_discounts, host.payContext.getPayInfo().payCoin,
                                        host.payContext.getPayInfo().freeCoin));
                                couponLabel.setTextColor(couponLabel.getResources().getColor(R.color.mumu_sdk_global_tips));
                                couponNotifyText.setVisibility(View.GONE);
                                couponArrow.setVisibility(View.GONE);
                            } else {
                                couponContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Disabled means grey notify text and a hidden arrow; enabled means white text and a
         * visible arrow.
         */
        private void setCouponArrowState(final boolean disable, final boolean total) {
            if (disable) {
                couponNotifyText.setTextColor(getContext().getResources().getColor(R.color.mumu_sdk_global_dis_enable));
                couponArrow.setVisibility(View.GONE);
            } else {
                couponNotifyText.setTextColor(getContext().getResources().getColor(R.color.mumu_sdk_global_white));
                couponArrow.setVisibility(View.VISIBLE);
            }
        }
    }
}
