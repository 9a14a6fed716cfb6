/*
 * Shows a coupon-code input with an exchange button and redeems the typed code through the API
 * client. A text watcher enables the button only while the trimmed input is non-blank. Both a
 * button click and an Enter key press call exchange with the trimmed text. exchange clears the
 * field, shows a progress dialog and sends the request; on success it hands the returned coupon to
 * the registered listener and shows a success toast, and on failure the base callback reports the
 * message before the dialog closes.
 */
package com.obbedex.services.usercenter.coupon;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.CouponsEnvelope;
import com.obbedex.services.api.envelope.CouponsExchangeEnvelope;
import com.obbedex.services.api.network.ApiErrorCallback;
import com.obbedex.services.view.ProgressDialog;
import com.obbedex.services.view.ToastUtils;

public class CouponExchangeView extends FrameLayout {
    /**
     * Callback for the host, fired with the coupon returned by a successful exchange.
     */
    public interface OnCouponExchangedListener {
        void onCouponExchanged(@NonNull CouponsEnvelope.Item item);
    }

    private EditText codeInput;
    private TextView exchangeButton;
    /**
     * Optional; when it is null a successful exchange still shows the toast, but no one receives
     * the new coupon.
     */
    private OnCouponExchangedListener exchangeListener;

    public CouponExchangeView(@NonNull Context context) {
        this(context, null);
    }

    public CouponExchangeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponExchangeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout into this view itself, so the two findViewById calls below must come
        // after it.
        View.inflate(context, R.layout.mumu_sdk_coupon_item_exchange, this);
        codeInput = findViewById(R.id.mumu_uc_coupon_exchange_code);
        exchangeButton = findViewById(R.id.mumu_uc_coupon_exchange_btn);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean enable;
                // Whitespace-only input such as "   " trims to length 0 and keeps the button
                // disabled.
                if (s != null && s.toString().trim().length() > 0) {
                    enable = true;
                } else {
                    enable = false;
                }
                exchangeButton.setEnabled(enable);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a real Enter key event counts; an editor action delivered with a null
                // KeyEvent does not start an exchange.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL)) {
                    exchange(codeInput.getText().toString().trim());
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });


        exchangeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exchange(codeInput.getText().toString().trim());
            }
        });
    }

    private void exchange(String code) {
        // Created before the request so that both callbacks below can dismiss it.
        final ProgressDialog progressDialog = ProgressDialog.create(getActivity());

        // The field is cleared before the request, so after a failure the user must type the code
        // again; clearing also disables the button through the text watcher.
        codeInput.setText("");

        MumuApiClient.getInstance().exchangeCoupons(code, new ApiErrorCallback(getActivity()) {
            @Override
            public void onSuccess(Object data) {
                handleExchanged(((CouponsExchangeEnvelope) data));
            }

            public void handleExchanged(CouponsExchangeEnvelope exchangeEnvelope) {
                progressDialog.dismiss();
                // A success with no coupon body, or with no listener set, still dismisses the
                // dialog and shows the toast.
                if (exchangeEnvelope.getInfo() != null && exchangeListener != null) {
                    exchangeListener.onCouponExchanged(exchangeEnvelope.getInfo());
                }
                ToastUtils.makeToast(CouponExchangeView.this.getContext(), CouponExchangeView.this.getContext().getString(R.string.mumu_sdk_coupon_success_exchange), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String errorMsg) {
                // Lets the base callback report the error first, then closes the progress dialog.
                super.onFailure(errorMsg);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Returns this so the setter can be chained after construction.
     */
    @UiThread
    public CouponExchangeView setExchangeListener(OnCouponExchangedListener exchangeListener) {
        this.exchangeListener = exchangeListener;
        return this;
    }

    public Activity getActivity() {
        // Assumes the context is an Activity; any other non-null context makes this cast throw
        // ClassCastException.
        return getContext() != null ? (Activity) getContext() : null;
    }
}
