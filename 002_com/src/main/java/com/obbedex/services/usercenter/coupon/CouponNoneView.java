/*
 * A clickable frame holding a single text item for the choice of using no coupon. The layout is
 * inflated into the frame itself, and a tap anywhere on the frame calls the listener given to
 * setListener, if there is one. setSelect switches the text between two pairs of color and
 * background.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.R;

public class CouponNoneView extends FrameLayout {

    private NoneClickListener listener;

    private TextView textView;

    public interface NoneClickListener {
        void onNoneClicked();
    }

    public CouponNoneView(@NonNull Context context) {
        this(context, null);
    }

    public CouponNoneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponNoneView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passing this as the root attaches the inflated layout directly to the frame, so
        // findViewById finds the text among the frame's children.
        View.inflate(context, R.layout.mumu_sdk_coupon_item_none, this);

        textView = (TextView) findViewById(R.id.mumu_sdk_coupon_item_none);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (listener != null) {
                    listener.onNoneClicked();
                }
            }
        });
    }

    public CouponNoneView setListener(NoneClickListener listener) {
        this.listener = listener;
        // Returns the view so it can be built and wired in one expression.
        return this;
    }

    /**
     * Only the text view's look changes; the selection is not stored, so the caller has to call
     * this again each time the selection changes.
     */
    public void setSelect(boolean select) {
        if (select) {
            textView.setTextColor(getResources().getColor(R.color.mumu_sdk_coupon_none_text));
            textView.setBackgroundResource(R.drawable.mumu_sdk_coupon_none_bg);
        } else {
            textView.setBackgroundResource(R.drawable.mumu_sdk_coupon_none_select_bg);
            textView.setTextColor(Color.WHITE);
        }
    }
}
