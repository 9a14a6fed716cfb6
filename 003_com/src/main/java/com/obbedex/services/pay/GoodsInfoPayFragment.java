/*
 * Runs a goods payment screen that shows the buyer, product and price, loads the available pay
 * methods from the server, and lets the user pick a method and a coupon before paying.
 * onCreateView reads the arguments, wires listeners and calls loadPayMethods. A successful load
 * fills fixed PayMethodView slots, preselects a method, then asks CouponController for coupons.
 * Clicking a method stores its channel and key in fields and in host.payContext, and
 * refreshPayButton recomputes payState and the price, coupon and balance texts. The pay button
 * runs its checks, then dispatchPayChannel, whose results come back through onActivityResult and
 * onPayResult; host.payContext holds the order and the last chosen method key across all of these.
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

import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.antiaddiction.AntiAddictionManager;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.CouponsChoiceEnvelope;
import com.obbedex.services.api.envelope.PayMethodEnvelope;
import com.obbedex.services.api.network.JsonCallback;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.pay.PayIntentData;
import com.obbedex.services.usercenter.coupon.CouponSelectFragment;
import com.obbedex.services.usercenter.coupon.UrlOpener;
import com.obbedex.services.usercenter.sdkcoinview.PayMethodView;
import com.obbedex.services.usercenter.wallet.BuyCoinFragment;
import com.obbedex.services.usercenter.wallet.SetPayPswFragment;
import com.obbedex.services.usercenter.wallet.pay.CoinRechargeFragment;
import com.obbedex.services.usercenter.wallet.pay.PayPswSetGuideFragment;
import com.obbedex.services.util.AnalyticsUtils;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.Logger2;
import com.obbedex.services.util.ResourceIds;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuDialog;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;
import com.obbedex.services.view.ToastUtil;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements BackPressHandler so a back press asks for confirmation instead of leaving at once;
 * every view field below is looked up again on each onCreateView call.
 */
public class GoodsInfoPayFragment extends FormFragment implements BackPressHandler {

    /**
     * Kept across onCreateView calls so a recreated view reuses the same inflated layout and its
     * current state.
     */
    private View rootView;

    /**
     * Content, empty, error and loading views are mutually exclusive: callers run hideAllViews and
     * then make exactly one of them visible.
     */
    private View contentView;
    private View emptyView;
    private View errorView;
    private LoadingView loadingView2;

    /**
     * payAmountText and chargeText get the same amount text in every branch; chargeText also turns
     * into an underlined charge link when the coin balance is short.
     */
    private TextView payAmountText;
    private TextView chargeText;
    /**
     * Shows either the coin shortage warning or the coupon discount; its text, colour and
     * visibility are set only through updateDiscountText.
     */
    private TextView balanceHint;

    /**
     * Every child is cast to PayMethodView in renderPayMethods and selectPayMethod, so the layout
     * must hold only such views here.
     */
    private LinearLayout payMethodContainer;

    private TextView couponLabel;
    private View couponContainer;
    private ImageView couponArrow;
    private TextView couponNotifyText;
    private TextView consumeNoticeText;

    /**
     * Set only by PayMethodClickListener; both stay null until a method is clicked or preselected,
     * and the pay button does nothing while either is null.
     */
    private String selectedMethodKey;
    private SDKChannelEnum selectedChannel;

    /**
     * Server-reported balance, compared against the price multiplied by 100 in updateCoinPayState.
     */
    private int coinBalance;

    /**
     * Inner helper that reads and writes this fragment's fields and host.payContext; every one of
     * its paths ends in refreshCouponDisplay.
     */
    private CouponController couponController = new CouponController();

    /**
     * Read from arguments with default 1; the value 2 turns off coupon selection, drops the order
     * from the pay option and sends a successful payment to the pay password or coin fragments.
     */
    private int payType;

    /**
     * Kept as the string passed in; code that needs an integer parses it and multiplies by 100, so
     * "6.5" becomes 650.
     */
    private String price;

    // 0: no coin payment selected, 1: coin balance is enough, 2: coin balance is not enough
    private int payState = 0;

    /**
     * Packs the four values under the Bundle keys that onCreateView reads back, so the values
     * survive fragment re-creation by the system.
     */
    public static GoodsInfoPayFragment newInstance(String userName, String productName, String price, int payType) {
        GoodsInfoPayFragment fragment = new GoodsInfoPayFragment();
        Bundle args = new Bundle();
        args.putString("USER_NAME", userName);
        args.putString("PRODUCT_NAME", productName);
        args.putString("PRICE", price);
        args.putInt("PAY_TYPE", payType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sizes the host container before any view work; host comes from FormFragment.
        host.setContainerSize(
                getResources().getDimensionPixelOffset(ResourceIds.DimenRes.payContainerWidth),
                getResources().getDimensionPixelOffset(ResourceIds.DimenRes.payContainerHeight));
        // Missing arguments fall back to empty strings, and a missing pay type falls back to 1.
        String userName = getArguments().getString("USER_NAME", "");
        String productName = getArguments().getString("PRODUCT_NAME", "");
        price = getArguments().getString("PRICE", "");
        payType = getArguments().getInt("PAY_TYPE", 1);
        // The pay status becomes PAYING as soon as the view is built, before any pay method has
        // loaded.
        host.setPayStatus(Const.PayStatus.PAYING);
        host.setLayoutMode(payType);
        // Inflates only the first time; on later calls the kept view may still sit in its old
        // parent, and returning a view that already has a parent makes Android throw, so it is
        // detached first, ending any pending transition.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutRes.goodsInfoPay, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        NewTitleBarView titleBarView = (NewTitleBarView) rootView.findViewById(ResourceIds.IdRes2.titleBar);
        // The title bar close button cancels right away with no confirm dialog, unlike
        // handleBackPress.
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent("payment_cancel");
                host.completePay(Const.PayResult.CANCELED);
            }
        });
        TextView userIdText = (TextView) rootView.findViewById(ResourceIds.IdRes2.userId);
        userIdText.setText(String.format(getString(ResourceIds.StringRes.userIdFormat), String.valueOf(UserDataManager.getInstance().getUserId())));
        final TextView phoneText = (TextView) rootView.findViewById(ResourceIds.IdRes2.userName);
        // The user name line appears only when user info exists and a mobile is bound; otherwise
        // it is hidden and the userName argument goes unused.
        if (UserDataManager.getInstance().getUserInfo() != null && UserDataManager.getInstance().getUserInfo().isBindMobile()) {
            phoneText.setText(String.format(getString(ResourceIds.StringRes.userNameFormat), userName));
        } else {
            phoneText.setVisibility(View.GONE);
        }
        TextView productNameText = (TextView) rootView.findViewById(ResourceIds.IdRes2.productName);
        productNameText.setText(productName);
        TextView payPrice = (TextView) rootView.findViewById(ResourceIds.IdRes2.payPrice);
        payPrice.setText(getString(ResourceIds.StringRes.goodsPriceFormat, price));

        contentView = rootView.findViewById(ResourceIds.IdRes2.content);
        loadingView2 = (LoadingView) rootView.findViewById(ResourceIds.IdRes2.loading);
        errorView = rootView.findViewById(ResourceIds.IdRes2.error);
        emptyView = rootView.findViewById(ResourceIds.IdRes2.empty);
        payMethodContainer = (LinearLayout) rootView.findViewById(ResourceIds.IdRes2.payMethodContainer);
        couponLabel = (TextView) rootView.findViewById(ResourceIds.IdRes2.couponLabel);
        couponContainer = rootView.findViewById(ResourceIds.IdRes2.couponContainer);
        couponArrow = (ImageView) rootView.findViewById(ResourceIds.IdRes2.couponArrow);
        couponNotifyText = (TextView) rootView.findViewById(ResourceIds.IdRes2.couponNotify);
        payAmountText = (TextView) rootView.findViewById(ResourceIds.IdRes2.payAmount);
        chargeText = (TextView) rootView.findViewById(ResourceIds.IdRes2.charge);
        balanceHint = (TextView) rootView.findViewById(ResourceIds.IdRes2.balanceHint);
        consumeNoticeText = (TextView) rootView.findViewById(ResourceIds.IdRes2.consumeNotice);

        // One listener shared by the coupon label, note and arrow; it does nothing while coin pay
        // is selected or payType is 2, where coupons don't apply.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedChannel != SDKChannelEnum.SDKCOINPAY && payType != 2) {
                    AnalyticsUtils.trackEvent("payment_coupon");
                    couponController.openCouponSelect();
                }
            }
        };
        couponLabel.setOnClickListener(onClickListener);
        couponNotifyText.setOnClickListener(onClickListener);
        couponArrow.setOnClickListener(onClickListener);
        // Tapping the error view retries the whole load, which shows the loading view again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPayMethods();
            }
        });

        // Opens the FAQ page through openCouponList.
        consumeNoticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCouponList();
            }
        });
        // Runs on every onCreateView, including a reused rootView, so the method list is always
        // refetched.
        loadPayMethods();
        return rootView;
    }

    /**
     * Takes the URL from getScreenTimeFaqUrl, logs it and opens it with the current activity.
     */
    private void openCouponList() {
        String url = MumuApiClient.getInstance().getScreenTimeFaqUrl();
        Logger2.debug(url);
        UrlOpener.open(getActivity(), url);
    }

    /**
     * Shows only the loading view, requests pay methods for payType, and on failure shows the
     * tappable error view; on success it renders and only then fetches coupons, because
     * refreshCouponDisplay reads selectedChannel, which the preselection inside renderPayMethods
     * sets.
     */
    private void loadPayMethods() {
        hideAllViews();
        loadingView2.setVisibility(View.VISIBLE);

        MumuApiClient.getInstance().getPayMethods(payType, new EnvelopeCallback<PayMethodEnvelope>(getActivity()) {

            @Override
            public void showError(int code, String error) {
                // The response can arrive after the fragment is detached, when getString and
                // resource lookups would throw, so late callbacks are dropped.
                if (!isAdded()) {
                    return;
                }
                hideAllViews();

                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(PayMethodEnvelope data) {
                if (!isAdded()) {
                    return;
                }
                renderPayMethods(data);
                couponController.fetchCoupons();
            }
        });
    }

    /**
     * A null envelope shows the empty view. The balance is stored before the preselection below,
     * so coin state is computed with the new balance. The pay button listener is attached even if
     * the list later turns out empty.
     */
    private void renderPayMethods(final PayMethodEnvelope data) {
        if (data == null) {
            hideAllViews();
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // Must run before selectPayMethod triggers updateCoinPayState.
        updateBalance(data);

        setupPayButton();

        ArrayList<PayMethodEnvelope.PayMethod> payMethods = data.items;
        if (payMethods == null || payMethods.size() == 0) {
            hideAllViews();
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        // Filter out the unsupported pay method first.
        ArrayList<PayMethodEnvelope.PayMethod> supportedPayMethods = new ArrayList<>();
        // Keeps only methods whose key is in SUPPORTED_PAY_METHOD and that are enabled; for
        // example, a supported but disabled method is dropped.
        for (PayMethodEnvelope.PayMethod payMethod : payMethods) {
            if (PayMethodEnvelope.PayMethod.SUPPORTED_PAY_METHOD.contains(payMethod.key) && payMethod.enabled) {
                supportedPayMethods.add(payMethod);
            }
        }
        if (supportedPayMethods.size() == 0) {
            hideAllViews();
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        // Hide the method views first, then show them one by one as they are filled
        int childCount = payMethodContainer.getChildCount();
        for (int index = 0; index < childCount; index++) {
            payMethodContainer.getChildAt(index).setVisibility(View.INVISIBLE);
        }

        // Counts filled slots; it grows only when a key matches one of the five branches below, so
        // an unmatched supported key doesn't use up a slot and the next method reuses that view.
        int payMethodIndex = 0;
        for (PayMethodEnvelope.PayMethod payMethod : supportedPayMethods) {
            // Methods beyond the number of child views are dropped.
            if (payMethodIndex >= childCount) {
                break; // prevent out of bounds
            }
            // The slot is shown before its key is checked; if the key matches no branch it stays
            // shown but unclaimed, and the trailing loop hides it when it is past the last filled
            // slot.
            PayMethodView container = (PayMethodView) payMethodContainer.getChildAt(payMethodIndex);
            container.setVisibility(View.VISIBLE);
            ImageView icon = (ImageView) container.findViewById(ResourceIds.IdRes2.payMethodIcon);
            TextView name = (TextView) container.findViewById(ResourceIds.IdRes2.payMethodName);

            container.setLabel(payMethod.label);
            // Each branch stores the key on the view, sets icon and name, and binds a click
            // listener with one channel: payment_alipay_app to ALIAPPPAY, payment_alipay_qrcode to
            // ALISUPERQRPAY, payment_weixin_qrcode to WEIXINQRPAY, payment_weixin_h5 to
            // WEIXINH5PAY, payment_sdk_coin to SDKCOINPAY.
            if ("payment_alipay_app".equals(payMethod.key)) {
                container.setPayMethodKey(payMethod.key);
                icon.setImageResource(ResourceIds.DrawableRes.alipayIcon);
                name.setText(payMethod.name);
                container.setOnClickListener(new PayMethodClickListener(SDKChannelEnum.ALIAPPPAY, payMethod.key));
                container.setVisibility(View.VISIBLE);
                payMethodIndex++;
            } else if ("payment_alipay_qrcode".equals(payMethod.key)) {
                container.setPayMethodKey(payMethod.key);
                icon.setImageResource(ResourceIds.DrawableRes.alipayIcon);
                name.setText(payMethod.name);
                container.setOnClickListener(new PayMethodClickListener(SDKChannelEnum.ALISUPERQRPAY, payMethod.key));
                container.setVisibility(View.VISIBLE);
                payMethodIndex++;
            } else if ("payment_weixin_qrcode".equals(payMethod.key)) {
                container.setPayMethodKey(payMethod.key);
                icon.setImageResource(ResourceIds.DrawableRes.weixinIcon);
                name.setText(payMethod.name);
                container.setOnClickListener(new PayMethodClickListener(SDKChannelEnum.WEIXINQRPAY, payMethod.key));
                container.setVisibility(View.VISIBLE);
                payMethodIndex++;
            } else if ("payment_weixin_h5".equals(payMethod.key)) {
                container.setPayMethodKey(payMethod.key);
                icon.setImageResource(ResourceIds.DrawableRes.weixinIcon);
                name.setText(payMethod.name);
                container.setOnClickListener(new PayMethodClickListener(SDKChannelEnum.WEIXINH5PAY, payMethod.key));
                container.setVisibility(View.VISIBLE);
                payMethodIndex++;
            } else if ("payment_sdk_coin".equals(payMethod.key)) {
                container.setPayMethodKey(payMethod.key);
                icon.setImageResource(ResourceIds.DrawableRes.sdkCoinIcon);
                name.setText(payMethod.name);
                container.setOnClickListener(new PayMethodClickListener(SDKChannelEnum.SDKCOINPAY, payMethod.key));
                container.setVisibility(View.VISIBLE);
                payMethodIndex++;
            }
        }
        // when fewer pay methods are used than the layout holds, hide the extra views
        if (payMethodIndex < childCount && payMethodIndex > 0) {
            for (int index = payMethodIndex; index < childCount; index++) {
                PayMethodView container = (PayMethodView) payMethodContainer.getChildAt(index);
                container.setVisibility(View.GONE);
            }
        }
        // The method key saved in payContext extra data by an earlier click wins over the server
        // default, so coming back to this screen keeps the user's last pick.
        String selectedPayMethod = data.defaultChoice; // Default choice from the server.
        // Prefer the pay method kept in the pay context
        if (host != null && host.payContext != null && host.payContext.getExtraData() != null &&
                !TextUtils.isEmpty(host.payContext.getExtraData())) {
            selectedPayMethod = host.payContext.getExtraData();
        }
        // Must run after the slots hold their keys, because it matches on getPayMethodKey and
        // clicks the match.
        selectPayMethod(selectedPayMethod); // After the pay methods shows

        // The content view appears only if at least one slot was filled.
        if (payMethodIndex != 0) {
            hideAllViews();
            contentView.setVisibility(View.VISIBLE);
        } else {
            hideAllViews();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clicks the first slot whose stored key equals the choice, so the PayMethodClickListener
     * updates the selection exactly as a user tap would; with no match nothing is selected and the
     * pay button stays inert.
     */
    private void selectPayMethod(String defaultChoice) {
        if (TextUtils.isEmpty(defaultChoice) || payMethodContainer == null || payMethodContainer.getChildCount() <= 0) {
            return;
        }
        for (int index = 0; index < payMethodContainer.getChildCount(); index++) {
            PayMethodView methodView = (PayMethodView) payMethodContainer.getChildAt(index);
            if (TextUtils.equals(defaultChoice, methodView.getPayMethodKey())) {
                methodView.performClick(); // simulate click.
                break;
            }
        }
    }

    /**
     * Only stores the balance; it skips null data and a missing root view.
     */
    private void updateBalance(PayMethodEnvelope data) {
        if (data == null) {
            return;
        }
        if (rootView == null) {
            return;
        }
        coinBalance = data.coinBalance;

    }

    /**
     * The listener reads the selected fields at click time. Checks run in order: no selection does
     * nothing, coin pay without a pay password opens the guide, coin pay with payState 2 shows a
     * toast, and otherwise anti-addiction verification runs before dispatch.
     */
    private void setupPayButton() {
        if (rootView == null) {
            return;
        }

        MuMuLoadingButton payButton = (MuMuLoadingButton) rootView.findViewById(ResourceIds.IdRes2.payButton);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedMethodKey == null || selectedChannel == null) {
                    return;
                }

                if (needsSetPayPassword(selectedChannel)) {
                    host.showFragmentAnimatedNamed(PayPswSetGuideFragment.create(), true, "PayPswSetGuideFragment");
                    return;
                }

                if (selectedChannel == SDKChannelEnum.SDKCOINPAY && payState == 2) {
                    ToastUtil.show(ResourceIds.StringRes.coinNotEnough);
                    AnalyticsUtils.trackEvent("not_sufficient_funds_with_coin");
                    return;
                }

                loadingView2.startAnimation();
                loadingView2.setVisibility(View.VISIBLE);
                // Verification uses the price in host.payContext's pay info rather than the price
                // argument; host.payContext is not null-checked here.
                AntiAddictionManager.instance.verifyPayment(host.payContext.getPayInfo().price, getPayType(), new AntiAddictionManager.Callback() {
                    @Override
                    public void onResult(boolean success, String msg) {
                        // The loading view is hidden for both outcomes; only success dispatches
                        // the selected channel, which is read when the callback runs.
                        loadingView2.setVisibility(View.INVISIBLE);
                        loadingView2.stopAnimation();

                        if (success) {
                            dispatchPayChannel(selectedChannel);
                        } else {
                            AntiAddictionManager.instance.showDialog(host, msg, false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Any value other than 2 maps to 1; for example 0 or 3 both give 1.
     */
    private int getPayType() {
        return payType != 2 ? 1 : 2;
    }

    /**
     * True only for coin pay when user center info exists and has no pay password; missing info
     * gives false, so payment goes on.
     */
    private boolean needsSetPayPassword(SDKChannelEnum sdkce) {
        if (sdkce == SDKChannelEnum.SDKCOINPAY) {
            int userId = UserDataManager.getInstance().getUserId();
            UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(userId);
            if (userCenterInfo != null && (!userCenterInfo.isSetPayPsw())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike renderPayMethods, this checks the type before casting, so it skips children that are
     * not PayMethodView.
     */
    private void deselectAllMethods() {
        int childCount = payMethodContainer.getChildCount();
        if (childCount > 0) {
            for (int index = 0; index < childCount; index++) {
                View v = payMethodContainer.getChildAt(index);
                if (v instanceof PayMethodView) {
                    PayMethodView methodView = (PayMethodView) v;
                    methodView.deselect();
                }
            }
        }
    }

    /**
     * INVISIBLE keeps each view's layout space, so switching states does not shift the layout.
     */
    private void hideAllViews() {
        contentView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        loadingView2.setVisibility(View.INVISIBLE);
    }

    /**
     * Throws IllegalArgumentException when payContext is missing or invalid. It copies the pay
     * info into a PayDummyActivity option along with the extra names the result intent will use,
     * which must match the ones onActivityResult reads.
     */
    public void startPayActivity(Fragment fromFragment, int requestCode, SDKChannelEnum sdkChannel,
                                 String resultCodeKey, String resultMsgKey, String resultChannelKey) {
        if (host.payContext == null || !host.payContext.isValid()) {
            throw new IllegalArgumentException("pay param is invalid");
        }
        PayIntentData payInfo = host.payContext.getPayInfo();
        CouponsChoiceEnvelope.Order order = host.payContext.getOrder();
        // For payType 2 the order is dropped, so no coupon is sent.
        if (payType == 2) {
            order = null;
        }
        PayDummyActivity.Option payOption = new PayDummyActivity.Option();
        payOption.SDKChannel = sdkChannel;
        payOption.customData = payInfo.customData;
        payOption.serverId = payInfo.serverId;
        payOption.roleId = payInfo.roleId;
        payOption.callbackUrl = payInfo.callbackUrl;
        payOption.orderId = payInfo.orderId;
        payOption.price = payInfo.price;
        payOption.productId = payInfo.productId;
        payOption.productName = payInfo.productName;
        payOption.resultCodeKey = resultCodeKey;
        payOption.resultMsgKey = resultMsgKey;
        payOption.resultChannelKey = resultChannelKey;
        // Without an order, the coupon id is null and the rebate is 0.
        payOption.couponId = order != null ? order.getCouponId() : null;
        payOption.couponRebate = order != null ? order.getDeductPrice() : 0;
        payOption.payType = payType;
        PayDummyActivity.start(fromFragment, requestCode, payOption);
    }

    /**
     * Always consumes the back press; only the positive button completes the payment as CANCELED.
     */
    @Override
    public boolean handleBackPress() {
        new MuMuDialog.DialogBuilder(getActivity())
                .setTitle(getActivity().getString(ResourceIds.StringRes.cancelPayConfirm))
                .setPositiveButton(ResourceIds.StringRes.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        host.completePay(Const.PayResult.CANCELED);
                    }
                })
                .setNegativeButton(ResourceIds.StringRes.cancel, null).show();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one dispatchPayChannel passes to startPayActivity; a missing
        // result code reads as -1 and reaches the default branch of onPayResult. Request code 2
        // goes to the coupon controller, and any other code or a non-OK result is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int code = data.getIntExtra("pay_result_code", -1);
            String msg = data.getStringExtra("pay_result_msg");

            SDKChannelEnum channel = (SDKChannelEnum) data.getSerializableExtra("pay_result_channel");
            onPayResult(channel, code, msg);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            couponController.handleCouponResult(data);
        }
    }

    /**
     * Codes: 0 shows a failed result page and sets FAILED, 1 is success, 2 completes as PAYING, 3
     * completes as CANCELED, and any other code is only logged.
     */
    public void onPayResult(SDKChannelEnum channel, int code, String msg) {
        Logger2.debug(String.format(Locale.getDefault(), "matrixSDK callback pay : [code : %d], [msg: %s]", code, msg));
        final Const.PayChannel payChannel = Const.toPayChannel(channel);
        switch (code) {
            case 0:
                host.pushFragment(PayResultFragment.newInstance(payChannel, Const.PayResult.FAILED, msg));
                host.setPayStatus(Const.PayStatus.FAILED);
                break;
            case 1: {
                host.setPayStatus(Const.PayStatus.SUCCESS);
                // For payType 2, a user who already has a pay password is sent to
                // SetPayPswFragment and any other user to BuyCoinFragment; other pay types show
                // the success result page.
                if (payType == 2) {
                    int userId = UserDataManager.getInstance().getUserId();
                    UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(userId);
                    if (userCenterInfo != null && userCenterInfo.isSetPayPsw()) {
                        host.showFragmentAnimated(SetPayPswFragment.create(), true);
                    } else {
                        host.showFragmentAnimated(BuyCoinFragment.create(), true);
                    }
                } else {
                    host.pushFragment(PayResultFragment.newInstance(payChannel, Const.PayResult.SUCCESS, msg));
                }
                HashMap<String, Object> paramsMap = new HashMap<>();
                // The order id is added only when it is non-empty, so events may carry an empty
                // map.
                if (host.payContext != null && host.payContext.getPayInfo() != null && !TextUtils.isEmpty(host.payContext.getPayInfo().orderId)) {
                    paramsMap.put("payment_order_id", host.payContext.getPayInfo().orderId);
                }
                // Only ALIAPPPAY, WEIXINAPPPAY and WEIXINH5PAY send a channel event; QR and coin
                // channels send none here.
                if (SDKChannelEnum.ALIAPPPAY.equals(channel)) {
                    AnalyticsUtils.trackEventWithParams("payment_alipay_app", paramsMap);
                } else if (SDKChannelEnum.WEIXINAPPPAY.equals(channel) || SDKChannelEnum.WEIXINH5PAY.equals(channel)) {
                    AnalyticsUtils.trackEventWithParams("payment_weixin_h5", paramsMap);
                }

                if (payType == 2) {
                    AnalyticsUtils.trackEventWithParams("buy_coin_success", paramsMap);
                }
            }
            break;
            case 2:
                host.completePay(Const.PayResult.PAYING);
                break;
            case 3:
                host.completePay(Const.PayResult.CANCELED);
                break;
            default:
                Logger2.warn("pay code not supported");
                break;
        }
    }

    /**
     * One listener per slot, holding that slot's channel and key; it is attached only to
     * PayMethodView slots, which makes the cast in onClick hold.
     */
    private class PayMethodClickListener implements View.OnClickListener {
        private SDKChannelEnum channel;
        private String methodKey;

        PayMethodClickListener(SDKChannelEnum sdkChannel, String methodKey) {
            this.channel = sdkChannel;
            this.methodKey = methodKey;
        }

        @Override
        public void onClick(View v) {
            // Clears every slot's selection before marking the clicked one, so only one slot stays
            // selected.
            deselectAllMethods();
            ((PayMethodView) v).select();
            if (host != null && host.payContext != null) {
                // Saving the key lets renderPayMethods reselect this method on a later render.
                host.payContext.setExtraData(methodKey);
            }
            selectedChannel = channel; // Register the selected sdk channel
            selectedMethodKey = methodKey; // Register the selected pay method
            refreshPayButton();
        }
    }

    /**
     * The price is parsed to an integer hundredfold, so "12.00" gives 1200; a parse failure leaves
     * 0. Coin pay recomputes the coin state; any other channel resets payState to 0, enables the
     * button and redraws the coupon area.
     */
    private void refreshPayButton() {
        int price1 = 0;
        try {
            price1 = (int) (Double.parseDouble(price) * 100);
        } catch (Exception ignored) {

        }
        if (selectedChannel == SDKChannelEnum.SDKCOINPAY) {
            updateCoinPayState(price1);
        } else {
            payState = 0;
            MuMuLoadingButton payButton = (MuMuLoadingButton) rootView.findViewById(ResourceIds.IdRes2.payButton);
            payButton.setEnabled(true);
            couponController.refreshCouponDisplay();
        }
    }

    /**
     * Coupons are marked as not usable with coins and both amount texts show the hundredfold
     * price. With price "6" (600) and balance 500, the balance is short: the charge link appears,
     * the button is disabled, payState becomes 2 and a warning shows. With balance 600 it suffices
     * and payState is 1; a zero balance is always short.
     */
    private void updateCoinPayState(int price) {
        couponNotifyText.setText(String.valueOf(getString(ResourceIds.StringRes.couponNotForCoin)));
        couponController.setCouponArrowState(true, true);
        payAmountText.setText(getString(ResourceIds.StringRes.coinAmountFormat, String.valueOf(price)));
        chargeText.setText(getString(ResourceIds.StringRes.coinAmountFormat, String.valueOf(price)));
        if (coinBalance < price || coinBalance == 0) {
            chargeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.trackEvent("charge_btn_clicked");
                    // resultMode 0 opens the wallet page and cancels this payment; any other mode
                    // finishes with CHARGE_SDK_COIN.
                    if (host.resultMode == 0) {
                        H5LaunchActivity.startUrl(chargeText.getContext(), SdkPreferences.getWalletUrl());
                        host.completePay(Const.PayResult.CANCELED);
                    } else {
                        host.finishWithResult(Const.PayResult.CHARGE_SDK_COIN);
                    }
                }
            });
            MuMuLoadingButton payButton = (MuMuLoadingButton) rootView.findViewById(ResourceIds.IdRes2.payButton);
            payButton.setEnabled(false);
            SpannableString spannableString = new SpannableString(getString(ResourceIds.StringRes.chargeCoin));
            UnderlineSpan underlineSpan = new UnderlineSpan();
            spannableString.setSpan(underlineSpan, 0, spannableString.length(), 0);
            // Replaces the amount set just above with the underlined charge text.
            chargeText.setText(spannableString);
            payState = 2;
            updateDiscountText(true, false, false, 0.0f);
        } else {
            chargeText.setOnClickListener(null);
            MuMuLoadingButton payButton = (MuMuLoadingButton) rootView.findViewById(ResourceIds.IdRes2.payButton);
            payButton.setEnabled(true);
            updateDiscountText(true, true, false, 0.0f);
            payState = 1;
        }
    }

    /**
     * The colour is reset first so the warning colour from an earlier call doesn't linger. With
     * coin pay, the second flag (passed true by updateCoinPayState when the balance suffices)
     * hides the hint and false shows the warning; without coin pay, hasCoupon shows the discount,
     * for example 1.5.
     */
    private void updateDiscountText(boolean isUseCoin, boolean hasUseCoupon, boolean hasCoupon, float discount) {
        balanceHint.setTextColor(getResources().getColor(ResourceIds.ColorRes.normalHintText));
        if (isUseCoin) {
            if (hasUseCoupon) {
                balanceHint.setText("");
                balanceHint.setVisibility(View.GONE);
            } else {
                balanceHint.setText(getString(ResourceIds.StringRes.coinBalanceNotEnough));
                balanceHint.setTextColor(getResources().getColor(ResourceIds.ColorRes.warningText));
                balanceHint.setVisibility(View.VISIBLE);
            }
        } else {
            if (hasCoupon) {
                balanceHint.setText(getString(ResourceIds.StringRes.discountFormat, discount));
                balanceHint.setVisibility(View.VISIBLE);
            } else {
                balanceHint.setText("");
                balanceHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ALIAPPPAY and WEIXINH5PAY start PayDummyActivity with request code 1, QR channels push
     * QrCodePayFragment, and coin pay opens CoinRechargeFragment with the hundredfold price. A
     * price parse failure there is swallowed, and channels without a case do nothing.
     */
    private void dispatchPayChannel(SDKChannelEnum channel) {
        switch (channel) {
            case ALIAPPPAY:
            case WEIXINH5PAY:
                startPayActivity(this, 1, channel,
                        "pay_result_code", "pay_result_msg", "pay_result_channel");
                break;
            case ALISUPERQRPAY:
            case WEIXINQRPAY:
                host.pushFragment(QrCodePayFragment.newInstance(Const.toPayChannel(channel), payType));
                break;
            case SDKCOINPAY:
                try {
                    int price1 = (int) (Double.parseDouble(price) * 100);
                    host.showFragmentAnimated(CoinRechargeFragment.create(price1, host.payContext.getPayInfo().productName), true);
                } catch (Exception ignored) {
                }
                break;
        }
    }

    private class CouponController {

        /**
         * An order already in payContext, such as one set by coupon selection, skips the network
         * and only redraws. Otherwise coupons are requested for the hundredfold price and payType.
         */
        private void fetchCoupons() {
            if (host.payContext == null) {
                return;
            }
            if (host.payContext.getOrder() != null) {
                refreshCouponDisplay();
                return;
            }
            MumuApiClient.getInstance().getCouponsChoice((int) (Double.valueOf(price) * 100),
                    payType, new JsonCallback(getActivity()) {
                        @Override
                        public void onResponse(Object data) {
                            handleCouponsChoice((CouponsChoiceEnvelope) data);
                        }

                        public void handleCouponsChoice(CouponsChoiceEnvelope envelope) {
                            if (!isAdded()) {
                                return;
                            }

                            CouponsChoiceEnvelope.Order order = envelope.getOrderInfo();
                            if (order != null) {
                                // The order records whether any usable coupon exists, which picks
                                // the "select" or "none" note later.
                                order.setHasUsableCoupon(envelope.getUsableCount() > 0);
                            }
                            // The stored order may be null, and refreshCouponDisplay treats that
                            // as no coupon.
                            host.payContext.setOrder(envelope.getOrderInfo());
                            refreshCouponDisplay();
                        }

                        @Override
                        public void onError(String error) {
                            if (!isAdded()) {
                                return;
                            }
                            super.onError(error);
                            // On failure the order is cleared, so the display falls back to the
                            // full price with no coupon.
                            host.payContext.setOrder((CouponsChoiceEnvelope.Order) null);
                            refreshCouponDisplay();
                        }
                    });
        }

        /**
         * Passes the price and current order to the selection screen and sets this fragment as its
         * target so the chosen order can come back.
         */
        private void openCouponSelect() {
            if (host.payContext == null) {
                return;
            }
            Fragment fragment = CouponSelectFragment.newInstance(price, host.payContext.getOrder());
            fragment.setTargetFragment(GoodsInfoPayFragment.this, 0);
            host.replaceFragment(fragment,
                    ResourceIds.AnimRes.fragmentEnter,
                    ResourceIds.AnimRes.fragmentExit, true);
        }

        /**
         * Only an Order extra is accepted; anything else leaves the current order unchanged.
         */
        private void handleCouponResult(Intent data) {
            if (host.payContext == null) {
                return;
            }
            Serializable serializable = data.getSerializableExtra("select_coupon");
            if (serializable instanceof CouponsChoiceEnvelope.Order) {
                CouponsChoiceEnvelope.Order order = (CouponsChoiceEnvelope.Order) serializable;
                host.payContext.setOrder(order);
                refreshCouponDisplay();
            }
        }

        /**
         * Coin pay hands off to updateCoinPayState. Otherwise there are four cases: no order or
         * payType 2, an order with a null coupon id, an empty coupon id, and an applied coupon.
         */
        private void refreshCouponDisplay() {
            if (host.payContext == null) {
                return;
            }
            CouponsChoiceEnvelope.Order order = host.payContext.getOrder();
            if (selectedChannel == SDKChannelEnum.SDKCOINPAY) {
                try {
                    int price1 = (int) (Double.parseDouble(price) * 100);
                    updateCoinPayState(price1);
                } catch (Exception ignored) {

                }
            } else {
                if (order == null || payType == 2) {
                    couponNotifyText.setText(String.valueOf(getString(ResourceIds.StringRes.noCoupon)));
                    setCouponArrowState(true, true);
                    updateDiscountText(false, false, false, 0.0f);
                    payAmountText.setText(getString(ResourceIds.StringRes.payAmountFormat, price));
                    chargeText.setText(getString(ResourceIds.StringRes.payAmountFormat, price));
                    // For payType 2 with a promotion price above 0, a positive promotion coin
                    // shows the promotion in warning colour and hides the note and arrow;
                    // otherwise the whole coupon area is hidden, and nothing in this file shows it
                    // again.
                    if (payType == 2) {
                        if (host != null && host.payContext != null && host.payContext.getPayInfo() != null &&
                                host.payContext.getPayInfo().promotionPrice > 0) {
                            int price1 = host.payContext.getPayInfo().promotionPrice;
                            int coin = host.payContext.getPayInfo().promotionCoin;
                            if (coin > 0) {
                                couponLabel.setText(getString(ResourceIds.StringRes.coinPromotionFormat, price1, coin));
                                couponLabel.setTextColor(couponLabel.getResources().getColor(ResourceIds.ColorRes.warningText));
                                couponNotifyText.setVisibility(View.GONE);
                                couponArrow.setVisibility(View.GONE);
                            } else {
                                couponContainer.setVisibility(View.GONE);
                            }
                        }

                    }
                } else if (order.getCouponId() == null) {
                    // The arrow and the "select" note appear only when a usable coupon exists.
                    couponNotifyText.setText(order.hasUsableCoupon() ?
                                            String.valueOf(getString(ResourceIds.StringRes.selectCoupon)) :
                                            String.valueOf(getString(ResourceIds.StringRes.noCoupon)));
                    setCouponArrowState(!order.hasUsableCoupon(), true);
                    updateDiscountText(false, false, false, 0.0f);
                    payAmountText.setText(getString(ResourceIds.StringRes.payAmountFormat, price));
                    chargeText.setText(getString(ResourceIds.StringRes.payAmountFormat, price));
                } else if (TextUtils.isEmpty(order.getCouponId())){
                    couponNotifyText.setText(String.valueOf(getString(ResourceIds.StringRes.selectCoupon)));
                    setCouponArrowState(false, true);
                    updateDiscountText(false, false, false, 0.0f);
                    payAmountText.setText(getString(ResourceIds.StringRes.payAmountFormat, price));
                    chargeText.setText(getString(ResourceIds.StringRes.payAmountFormat, price));
                } else {
                    // A non-positive amount is raised to 1. For example shouldPay 450 and
                    // deduction 150 show 4.5 to pay, -1.5 in the note and a 1.5 discount;
                    // shouldPay 0 shows 0.01.
                    int shouldPay = order.getShouldPay();
                    shouldPay = shouldPay > 0 ? shouldPay : 1;
                    float discount = order.getDeductPrice() > 0 ? order.getDeductPrice() / 100f : 0.0F;
                    setCouponArrowState(false, true);
                    payAmountText.setText(getString(ResourceIds.StringRes.payAmountFloatFormat, shouldPay / 100f));
                    chargeText.setText(getString(ResourceIds.StringRes.payAmountFloatFormat, shouldPay / 100f));
                    couponNotifyText.setText(getString(ResourceIds.StringRes.payAmountFloatFormat, -discount));
                    if (discount > 0) {
                        updateDiscountText(false, false, true, discount);
                    } else {
                        updateDiscountText(false, false, false, 0.0f);
                    }
                }
            }
        }

        /**
         * true greys the note and removes the arrow, and false uses the coupon colour and shows
         * the arrow; getContext() requires the fragment to be attached.
         */
        private void setCouponArrowState(boolean isHiddenImage, boolean enabled) {
            if (isHiddenImage) {
                couponNotifyText.setTextColor(getContext().getResources().getColor(ResourceIds.ColorRes.disabledText));
                couponArrow.setVisibility(View.GONE);
            } else {
                couponNotifyText.setTextColor(getContext().getResources().getColor(ResourceIds.ColorRes.couponText));
                couponArrow.setVisibility(View.VISIBLE);
            }

        }
    }
}
