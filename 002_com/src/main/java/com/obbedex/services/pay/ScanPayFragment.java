/*
 * Drives a QR-code payment screen. On view creation it restores the pay channel, shows a loading
 * state and starts a payment through SDKApi, using the order held in launchActivity.payContext.
 * The SDK pay callback either delivers a QR link (code 4), which showQrCode turns into a bitmap,
 * or a result code, which onPayCallback maps to a result fragment or to finishing the activity.
 * The shared flag payContext.canQuery gates both SDK callbacks: startPay sets it to true and
 * cancelPay calls disableQuery on the context. The loading, loaded and error layouts are switched
 * together so that one of them is visible at a time.
 */
package com.obbedex.services.pay;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obbedex.services.R;
import com.obbedex.services.api.envelope.CouponsChoiceEnvelope;
import com.obbedex.services.core.BackHandler;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.LaunchFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.image.ImageLoader;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.AlertDialog;
import com.obbedex.services.view.TitleBarView;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKQrStatusCallBack;

import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanPayFragment extends LaunchFragment implements BackHandler {
    /**
     * Decides how the QR link is rendered and which title and name strings are shown. It is null
     * after the system recreates the fragment, until onCreateView reads it back from the
     * arguments.
     */
    private Const.PayChannel payChannel;

    private ImageView qrCodeView;
    private View loadingLayout;
    private View loadedLayout;
    private View errorLayout;
    private TextView msgView;
    /**
     * Background QR encoding task, used only for WEIXIN_QR_CODE. It is kept so that a newer
     * request or onDestroy can cancel it.
     */
    private AsyncTask<Void, Void, Bitmap> qrTask;

    /**
     * The channel is stored in a field and in the arguments bundle, so an instance must be
     * created through this factory.
     */
    public static ScanPayFragment newInstance(Const.PayChannel payChannel) {
        ScanPayFragment fragment = new ScanPayFragment();
        fragment.payChannel = payChannel;
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAY_CHANNEL, payChannel);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_PAY_CHANNEL = "pay_channel";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A recreated fragment comes through the no-arg constructor with the field unset, so the
        // channel is read back from the serialized arguments. It must be non-null from here on, or
        // getTitleId fails.
        if (payChannel == null && getArguments() != null) {
            payChannel = (Const.PayChannel) getArguments().getSerializable(ARG_PAY_CHANNEL);
        }
        View view = inflater.inflate(R.layout.mumu_sdk_fragment_scan_pay, container, false);

        TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBarView.showLogoTitle(getString(payChannel.getTitleId()));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPay();
            }
        });

        qrCodeView = (ImageView) view.findViewById(R.id.mumu_sdk_pay_qrcode);
        loadingLayout = view.findViewById(R.id.mumu_sdk_pay_qrcode_loading_layout);
        loadedLayout = view.findViewById(R.id.mumu_sdk_pay_qrcode_loaded_layout);
        errorLayout = view.findViewById(R.id.mumu_sdk_pay_qrcode_load_error_layout);
        msgView = (TextView) view.findViewById(R.id.mumu_sdk_pay_qrcode_msg);
        // The screen starts in the loading state, and showQrBitmap or showErrorState replaces it
        // once the SDK answers.
        loadingLayout.setVisibility(View.VISIBLE);
        loadedLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        // Payment starts each time the view is created, and the QR link arrives later through this
        // callback.
        startPay(payChannel, new Const.ResultCallback() {
            @Override
            public void onResult(String qrUrl) {
                showQrCode(qrUrl);
            }
        });
        return view;
    }

    /**
     * Throws if payContext is missing or invalid, or if there is no valid login, so onCreateView
     * fails in those cases. It logs into the SDK with the stored game uid and token, then builds
     * an SDKPayConfig with a product count of 1 and the server, role, custom data and notify URL
     * from the pay intent. Finally it pays the parsed price in CNY. Code 4 passes ext to callback
     * as the QR link, and every other code goes to onPayCallback.
     */
    public void startPay(final Const.PayChannel payChannel, final Const.ResultCallback callback) {
        if (launchActivity.payContext == null ||
            !launchActivity.payContext.isValid()) {
            throw new IllegalArgumentException("pay param is invalid");
        }

        PayRequest.PayIntentData payInfo = launchActivity.payContext.getPayInfo();
        CouponsChoiceEnvelope.Order couponOrder = launchActivity.payContext.getOrder();
        LoginInfo loginInfo = DataManager.getInstance(getActivity()).getValidLogin();
        if (loginInfo == null) {
            throw new RuntimeException("loginInfo should not be null in this step");
        }

        SDKApi.getInst().login(getActivity(), loginInfo.getGameUid(), loginInfo.matrixToken);
        SDKPayConfig sdkPayConfig = new SDKPayConfig();
        sdkPayConfig.setProductCount(1);
        sdkPayConfig.setServerId(payInfo.serverId);
        sdkPayConfig.setRoleId(payInfo.roleId);
        sdkPayConfig.setReserved(payInfo.customData);
        sdkPayConfig.setNotifyUrl(payInfo.callbackUrl);

        // 使用优惠券
        if (couponOrder != null && !TextUtils.isEmpty(couponOrder.getCouponId())) {
            // The coupon is sent as a one-element array, for example [{"user_coupon_id": id,
            // "coupon_rebate": deductPrice}]. If a put throws, the array is still set on the
            // config, possibly empty.
            JSONArray extra = new JSONArray();
            try {
                JSONObject attrs = new JSONObject();
                attrs.put("user_coupon_id", couponOrder.getCouponId());
                attrs.put("coupon_rebate", couponOrder.getDeductPrice());
                extra.put(attrs);
            } catch (Exception e) {
                // ignore
            }
            sdkPayConfig.setCoupons(extra);
        }

        // Set before pay, so that both the pay callback and the status query hook below are active
        // from the start.
        launchActivity.payContext.canQuery = true;
        SDKApi.getInst().pay(getActivity(),
                Const.toSdkChannel(payChannel),
                payInfo.orderId,
                Double.valueOf(payInfo.price),
                "CNY",
                payInfo.productId,
                payInfo.productName,
                sdkPayConfig,
                new SDKPayCallBack() {
                    @Override
                    public void payCallBack(int code, String msg, String ext) {
                        // Drops callbacks that arrive once canQuery is false, so a late result
                        // after cancelPay neither pushes a result fragment nor finishes the
                        // activity again.
                        if (!launchActivity.payContext.canQuery) {
                            return;
                        }

                        switch (code) {
                            case 4: // 二维码链接
                                Logger.debugInner("PAY_QR_CODE : " + ext);
                                callback.onResult(ext);
                                break;
                            default:
                                Logger.debugInner("other pay code: " + code);
                                onPayCallback(Const.toSdkChannel(payChannel), code, msg);
                                break;
                        }
                    }
                },
                new SDKQrStatusCallBack() {
                    @Override
                    public boolean canQueryStatus() {
                        // The SDK consults this hook about querying the QR payment status, and the
                        // answer is the shared canQuery flag.
                        Logger.debugInner("canQueryStatus : " + launchActivity.payContext.canQuery);
                        return launchActivity.payContext.canQuery;
                    }
                });
    }

    /**
     * Maps SDK result codes as follows: 1 pushes a SUCCESS result fragment, 0 pushes a FAILED one
     * carrying msg, 3 finishes with CANCELED and 2 finishes with PAYING. Any other code is only
     * logged and the screen stays as it is. The SDK channel is converted back with toPayChannel so
     * that the result fragment shows the same channel.
     */
    public void onPayCallback(SDKChannelEnum channel, int resultCode, String msg) {
        Logger.debugInner(String.format(Locale.getDefault(),
                "matrixSDK callback pay : [code : %d], [msg: %s]",
                resultCode, msg));

        Const.PayChannel payChannel = Const.toPayChannel(channel);
        switch (resultCode) {
            case 1: {
                launchActivity.pushFragment(PayResultFragment.newInstance(payChannel,
                        Const.PayResult.SUCCESS, msg));
                break;
            }
            case 0: {
                launchActivity.pushFragment(PayResultFragment.newInstance(payChannel,
                        Const.PayResult.FAILED, msg));
                break;
            }
            case 3: {
                launchActivity.finishWithResult(Const.PayResult.CANCELED);
                break;
            }
            case 2: {
                launchActivity.finishWithResult(Const.PayResult.PAYING);
                break;
            }
            default: {
                Logger.errorOuter("pay code not supported");
                break;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void showQrCode(final String qrCode) {
        // An empty link gives nothing to display, so the error layout is shown at once.
        if (TextUtils.isEmpty(qrCode)) {
            showErrorState();
        } else if (payChannel == Const.PayChannel.ALIPAY_QR_CODE) {
            new ImageLoader(getActivity()).load(qrCode, new ImageLoader.Callback() {
                @Override
                public void onSuccess(Bitmap result) {
                    showQrBitmap(result);
                }

                @Override
                public void onFailure() {
                    showErrorState();
                }
            });
        } else if (payChannel == Const.PayChannel.WEIXIN_QR_CODE) {
            final int qrSize = getActivity().getResources().getDimensionPixelSize(R.dimen.mumu_sdk_pay_qr_code_size);
            // Cancelling an earlier task stops its onPostExecute from running, so an older bitmap
            // cannot overwrite a newer one.
            if (qrTask != null) {
                qrTask.cancel(true);
            }
            qrTask = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    return generateBitmap(params);
                }

                @Override
                protected void onPostExecute(Bitmap bitMatrix) {
                    showResult(bitMatrix);
                }

                protected Bitmap generateBitmap(Void... params) {
                    Bitmap qrBitmap = null;
                    try {
                        Hashtable<EncodeHintType, String> hst = new Hashtable<>();
                        // The UTF-8 hint lets ZXing encode non-ASCII characters in the link.
                        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
                        BitMatrix matrix = new
                                QRCodeWriter().encode(qrCode,
                                BarcodeFormat.QR_CODE, qrSize, qrSize, hst);
                        // Each matrix cell becomes one pixel, black where the cell is set and
                        // white elsewhere. For example, qrSize 400 gives 160000 setPixel calls on
                        // the background thread.
                        qrBitmap = Bitmap.createBitmap(matrix.getWidth(),
                                matrix.getHeight(), Bitmap.Config.ARGB_8888);
                        for (int x = 0; x < qrSize; x++) {
                            for (int y = 0; y < qrSize; y++) {
                                qrBitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                            }
                        }
                    } catch (Exception e) {
                        Logger.errorOuter("生成二维码失败" + e.getMessage());
                        e.printStackTrace();
                        qrBitmap = null;
                    }
                    return qrBitmap;
                }

                protected void showResult(Bitmap bitMatrix) {
                    if (bitMatrix != null) {
                        showQrBitmap(bitMatrix);
                    } else {
                        showErrorState();
                    }
                }
            };
            qrTask.execute();
        } else {
            showErrorState();
        }
    }

    private void showErrorState() {
        loadingLayout.setVisibility(View.GONE);
        loadedLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showQrBitmap(Bitmap bitmap) {
        qrCodeView.setImageBitmap(bitmap);
        // The prompt string is filled in with the channel's display name.
        msgView.setText(getString(R.string.mumu_sdk_pay_scan_open_app, getString(payChannel.getNameId())));

        loadingLayout.setVisibility(View.GONE);
        loadedLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Calls disableQuery on payContext when it exists, then finishes with PAYING, the same result
     * as SDK code 2, not CANCELED.
     */
    private void cancelPay() {
        if (launchActivity.payContext != null) {
            launchActivity.payContext.disableQuery();
        }
        launchActivity.finishWithResult(Const.PayResult.PAYING);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onPostExecute from touching views after the fragment is destroyed.
        if(qrTask != null)
            qrTask.cancel(true);
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed. The screen closes only through the dialog's negative button,
        // which runs cancelPay, while the positive button has no listener and just closes the
        // dialog.
        new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.mumu_sdk_pay_stop_confirm))
            .setNegativeButton(R.string.mumu_sdk_pay_stop_confirm_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelPay();
                }
            })
            .setPositiveButton(R.string.mumu_sdk_pay_stop_confirm_cancel, null)
            .show();
        return true;
    }
}
