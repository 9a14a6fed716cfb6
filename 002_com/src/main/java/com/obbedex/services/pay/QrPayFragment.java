/*
 * Runs a scan-to-pay checkout: it hands the current pay request to the payment SDK, receives a QR
 * code link back, shows it as an image, then reacts to the final pay code. onCreateView shows the
 * loading state and calls startPay. The SDK callback delivers pay code 4 with the link to
 * onQrCodeUrl, and other codes go to onPayCallback, which routes to result or charge-success
 * pages. The host's payContext.canQuery flag is shared state: startPay turns it on, onCancelPay
 * turns it off, and the pay callback and the SDK status polling both stop acting once it is false.
 */
package com.obbedex.services.pay;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.envelope.CouponsChoiceEnvelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.data.image.ImageLoader;
import com.obbedex.services.usercenter.paypsw.ChargeSuccessFragment;
import com.obbedex.services.usercenter.paypsw.ChargeSuccessPswGuideFragment;
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.AlertDialog2;
import com.obbedex.services.view.NewTitleBarView;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKQrStatusCallBack;
import com.netease.ntunisdk.matrixsdk.base.utils.ImageUtils;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

// 扫码支付
public class QrPayFragment extends FormFragment implements BackPressHandler {

    /**
     * Set directly by newInstance and restored from the arguments in onCreateView if lost. It
     * decides how the QR link is turned into an image.
     */
    private Const.PayChannel payChannel;
    /**
     * Read from the arguments in startPay. The value 2 selects product type "point", skips
     * coupons, and leads to the charge-success pages instead of the result page.
     */
    private int payType;

    private View loadingLayout;
    private View loadedLayout;
    private View loadErrorLayout;
    private ImageView qrCodeImage;
    private TextView msgView;

    /**
     * Holds only the latest WEIXIN_QR_CODE render task; a new link cancels the previous one, and
     * onDestroy cancels it too.
     */
    private AsyncTask<Void, Void, Bitmap> qrTask;

    public static QrPayFragment newInstance(Const.PayChannel channel, int payType) {
        QrPayFragment fragment = new QrPayFragment();
        Bundle args = new Bundle();
        args.putInt("PAY_TYPE", payType);
        args.putSerializable("PAY_CHANNEL", channel);
        fragment.setArguments(args);
        fragment.payChannel = channel;
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("PAY_QR_CODE", ": enter into pay page");
        if (payChannel == null && getArguments() != null) {
            payChannel = (Const.PayChannel) getArguments().getSerializable("PAY_CHANNEL");
        }

        View root = inflater.inflate(R.layout.mumu_sdk_fragment_scan_pay, container, false);
        NewTitleBarView titleBar = (NewTitleBarView) root.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBar.hideConsumeNotice();
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelPay();
            }
        });
        TextView payNameView = (TextView) root.findViewById(R.id.mumu_sdk_pay_style_name);
        payNameView.setText(getString(payChannel.getTitleId()));

        qrCodeImage = (ImageView) root.findViewById(R.id.mumu_sdk_pay_qrcode);
        loadingLayout = root.findViewById(R.id.mumu_sdk_pay_qrcode_loading_layout);
        loadedLayout = root.findViewById(R.id.mumu_sdk_pay_qrcode_loaded_layout);
        loadErrorLayout = root.findViewById(R.id.mumu_sdk_pay_qrcode_load_error_layout);
        msgView = (TextView) root.findViewById(R.id.mumu_sdk_pay_qrcode_msg);
        // Starts in the loading state. Exactly one of the three layouts is visible at a time,
        // switched by showQrBitmap or showLoadError.
        loadingLayout.setVisibility(View.VISIBLE);
        loadedLayout.setVisibility(View.GONE);
        loadErrorLayout.setVisibility(View.GONE);

        // This callback fires only for pay code 4 and carries the QR link.
        startPay(payChannel, new Const.ResultCallback() {
            @Override
            public void onResult(String qrCodeUrl) {
                onQrCodeUrl(qrCodeUrl);
            }
        });
        return root;
    }


    public void startPay(final Const.PayChannel channel,
                         final Const.ResultCallback callback) {
        // Preconditions: a valid pay request and a logged-in user. If either is missing this
        // throws, and the exception propagates out of onCreateView.
        if (host.payContext == null || !host.payContext.isValid()) {
            throw new IllegalArgumentException("pay param is invalid");
        }
        PayRequest.PayIntentData payData = host.payContext.getPayInfo();
        CouponsChoiceEnvelope.Order order = host.payContext.getOrder();

        if (getArguments() != null) {
            payType = getArguments().getInt("PAY_TYPE");
        }

        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
        if (loginInfo == null) {
            throw new RuntimeException("loginInfo should not be null in this step");
        }

        SDKApi sdkapi = SDKApi.getInst();
        // The SDK session is logged in with the current game uid and token on each pay attempt,
        // before the order is sent.
        sdkapi.login(getActivity(), loginInfo.getGameUid(), loginInfo.matrixToken);
        SDKPayConfig sdkc = new SDKPayConfig();

        // 数量固定为1
        sdkc.setProductCount(1);
        sdkc.setServerId(payData.serverId);
        sdkc.setRoleId(payData.roleId);
        sdkc.setReserved(payData.customData);
        sdkc.setNotifyUrl(payData.callbackUrl);
        sdkc.setProductType(getProductType(payType));

        // Coupons are attached only for non-point purchases that have a chosen order with a coupon
        // id. The array holds one object with the user coupon id and the deducted amount; if
        // building it throws, the empty array is still set.
        if (payType != 2 && order != null && !TextUtils.isEmpty(order.getCouponId())) {
            JSONArray arrayCoupons = new JSONArray();
            try {
                JSONObject couponData = new JSONObject();
                couponData.put("user_coupon_id", order.getCouponId());
                couponData.put("coupon_rebate", order.getDeductPrice());
                arrayCoupons.put(couponData);
            } catch (Exception ex) {
                // no impl
            }
            sdkc.setCoupons(arrayCoupons);

        }

        // 调用后开始查询结果
        host.payContext.canQuery = true;

        Log.d("PAY_QR_CODE ", ": call pay func");
        // The price is converted with Double.valueOf and sent in CNY, so it must be a numeric
        // string; isValid only checks that it is non-empty. Results come back through two
        // callbacks: payCallBack for the QR link and final codes, and canQueryStatus, which the
        // SDK polls to learn whether to keep checking.
        sdkapi.pay(getActivity(), Const.toSdkChannel(channel), payData.orderId, Double.valueOf(payData.price), "CNY",
                payData.productId, payData.productName,
                sdkc, new SDKPayCallBack() {
                    @Override
                    public void payCallBack(int payCode, String msg, String data) {
                        Log.d("PAY_QR_CODE", " : payCallBack  = " + host.payContext.canQuery);
                        // Once a cancel has cleared canQuery, late SDK callbacks are dropped, so a
                        // result that arrives after the user has left pushes no pages.
                        if (!host.payContext.canQuery) {
                            return;
                        }
                        if (payCode == 4 /* QRCode */) {
                            Log.d("PAY_QR_CODE", " : " + data);
                            callback.onResult(data);
                        } else {
                            Logger.d("other pay code: " + payCode);
                            // The SDK channel is passed along and mapped back to a PayChannel
                            // inside onPayCallback.
                            onPayCallback(Const.toSdkChannel(channel), payCode, msg);
                        }
                    }
                }, new SDKQrStatusCallBack() {
                    @Override
                    public boolean canQueryStatus() {
                        Logger.d("canQueryStatus : " + host.payContext.canQuery);
                        return host.payContext.canQuery;
                    }
                });
    }


    /**
     * Maps the SDK's final codes: 1 is success, 0 failure, 2 still paying and 3 canceled. Any
     * other code is only logged.
     */
    public void onPayCallback(SDKChannelEnum payChannel, int code, String msg) {
        Logger.d(String.format(Locale.getDefault(), "matrixSDK callback pay : [code : %d], [msg: %s]", code, msg));
        Const.PayChannel channel = Const.toPayChannel(payChannel);
        switch (code) {
            case 1: {
                host.setPayStatus(Const.PayStatus.SUCCESS);
                // Point purchases (payType 2) go to a charge-success page. It is the plain one if
                // the user has set a pay password, otherwise one that guides setting it.
                if (payType == 2) {  // 网易币充值
                    HashMap<String, Object> paySuccessMap = new HashMap<>();
                    if (host.payContext != null &&
                            host.payContext.getPayInfo() != null &&
                            !TextUtils.isEmpty(host.payContext.getPayInfo().orderId)) {
                        paySuccessMap.put("payment_order_id", host.payContext.getPayInfo().orderId);
                    }
                    AnalyticsHelper.trackEventWithParams("buy_coin_success", paySuccessMap);
                    UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
                    if (userCenterInfo != null && userCenterInfo.isSetPayPsw()) {
                        host.slideToFragment(ChargeSuccessFragment.newInstance(), true);
                    } else {
                        host.slideToFragment(ChargeSuccessPswGuideFragment.newInstance(), true);
                    }
                } else {
                    host.pushFragment(PayResultFragment.newInstance(channel, Const.PayResult.SUCCESS, msg));
                }

                // Analytics use this.payChannel, the field, not the SDK-enum parameter also named
                // payChannel. Channels other than the two QR ones send no event.
                HashMap<String, Object> paramsMap = new HashMap<>();
                if (host.payContext != null && host.payContext.getPayInfo() != null) {
                    paramsMap.put("payment_order_id", host.payContext.getPayInfo().orderId);
                }
                if (this.payChannel == Const.PayChannel.ALIPAY_QR_CODE) {
                    AnalyticsHelper.trackEventWithParams("payment_alipay_qrcode", paramsMap);
                } else if (this.payChannel == Const.PayChannel.WEIXIN_QR_CODE) {
                    AnalyticsHelper.trackEventWithParams("payment_weixin_qrcode", paramsMap);
                }

                break;
            }
            case 0: {
                host.pushFragment(PayResultFragment.newInstance(channel, Const.PayResult.FAILED, msg));
                host.setPayStatus(Const.PayStatus.FAILED);
                break;
            }
            case 2: {
                // Codes 2 and 3 end the flow through completePay, without a result page.
                host.completePay(Const.PayResult.PAYING);
                break;
            }
            case 3: {
                host.completePay(Const.PayResult.CANCELED);
                break;
            }
            default: {
                Logger.warn("pay code not supported");
            }
        }

    }

    @SuppressLint("StaticFieldLeak")
    private void onQrCodeUrl(final String url) {
        Log.d("PAY_QR_CODE", " : onGetQrCodeUrl  = " + url + "    mPayChannel = " + payChannel);
        // An empty link shows the error layout instead of a QR image.
        if (TextUtils.isEmpty(url)) {
            showLoadError();
            return;
        }
        // For ALIPAY_QR_CODE the link is downloaded as an image. For WEIXIN_QR_CODE the link text
        // itself is encoded into a square QR bitmap off the main thread. Any other channel shows
        // the error layout.
        if (payChannel == Const.PayChannel.ALIPAY_QR_CODE) {
            new ImageLoader(getActivity()).load(url, new ImageLoader.Callback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    AnalyticsHelper.trackEvent("payment_qrcoe_ali");
                    showQrBitmap(bitmap);
                }

                @Override
                public void onFailure() {
                    showLoadError();
                }
            });

        } else if (payChannel == Const.PayChannel.WEIXIN_QR_CODE) {
            // Side length in pixels from resources, used for both width and height.
            final int size = host.getResources().getDimensionPixelSize(R.dimen.mumu_sdk_pay_qr_code_size);
            // Cancels an earlier render so an older bitmap cannot overwrite this one.
            if (qrTask != null) {
                qrTask.cancel(true);
            }
            Log.d("PAY_QR_CODE", " : start Get QrCodeUrl  start");
            qrTask = new AsyncTask<Void, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Void... params) {
                    return createQrBitmap(params);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    onQrBitmapReady(bitmap);
                }

                protected Bitmap createQrBitmap(Void... voids) {
                    return ImageUtils.createQRBitmapFromStr(url, size, size);
                }

                protected void onQrBitmapReady(Bitmap bitmap) {
                    Log.d("PAY_QR_CODE", " : start Get QrCodeUrl  end");
                    // A null bitmap means encoding failed, so the error layout is shown.
                    if (bitmap != null) {
                        AnalyticsHelper.trackEvent("payment_qrcoe_wechat");
                        showQrBitmap(bitmap);
                    } else {
                        showLoadError();
                    }
                }
            };
            qrTask.execute();

        } else {
            showLoadError();
        }
    }

    private String getProductType(int payType) {
        if (payType == 2) {
            return "point";
        } else {
            return "";
        }
    }

    private void showLoadError() {
        loadingLayout.setVisibility(View.GONE);
        loadedLayout.setVisibility(View.GONE);
        loadErrorLayout.setVisibility(View.VISIBLE);
    }

    private void showQrBitmap(Bitmap bitmap) {
        qrCodeImage.setImageBitmap(bitmap);
        // The hint text names the app for this channel through getNameId.
        msgView.setText(getString(R.string.mumu_sdk_pay_scan_open_app, getString(payChannel.getNameId())));
        loadingLayout.setVisibility(View.GONE);
        loadedLayout.setVisibility(View.VISIBLE);
        loadErrorLayout.setVisibility(View.GONE);
    }

    private void onCancelPay() {
        // Stops both the callback handling and the SDK status polling, then reports PAYING rather
        // than CANCELED to the host.
        if (host.payContext != null) host.payContext.disableQuery();
        host.completePay(Const.PayResult.PAYING);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with true keeps onPostExecute from running, so the views of a destroyed
        // fragment are not touched.
        if (qrTask != null) {
            qrTask.cancel(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back does not leave at once; it asks for confirmation first. The negative button stops
        // the payment through onCancelPay, the positive button just closes the dialog, and
        // returning true consumes the key.
        new AlertDialog2.Builder(getActivity())
                .setTitle(getString(R.string.mumu_sdk_pay_stop_confirm))
                .setNegativeButton(R.string.mumu_sdk_pay_stop_confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancelPay();
                    }
                })
                .setPositiveButton(R.string.mumu_sdk_pay_stop_confirm_cancel, null).createAndShow();
        return true;
    }

}
