/*
 * Shows a tappable "no coupon" option whose look switches between a selected and an unselected
 * state. The whole view forwards clicks to an optional listener, and setSelect swaps the text
 * colour and background of its single label.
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

public class NoneCouponView extends FrameLayout {
    public interface OnNoneClickListener {
        void onNoneClick();
    }

    private OnNoneClickListener listener;

    private TextView textView;

    public NoneCouponView(@NonNull Context context) {
        this(context, null);
    }

    public NoneCouponView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoneCouponView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.mumu_sdk_coupon_item_none, this);

        this.textView = (TextView) findViewById(R.id.mumu_sdk_coupon_item_none);

        // The listener sits on the whole frame, so a tap anywhere in it counts; with no listener
        // set, a tap does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoneClick();
                }
            }
        });
    }

    /**
     * Returns this so the setter can be chained after construction.
     */
    public NoneCouponView setListener(OnNoneClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void setSelect(boolean isSelect) {
        // Only the label changes; the frame keeps its own background in both states.
        if (isSelect) {
            this.textView.setTextColor(getResources().getColor(R.color.mumu_sdk_coupon_none_text));
            this.textView.setBackgroundResource(R.drawable.mumu_sdk_coupon_none_bg);
        } else {
            this.textView.setBackgroundResource(R.drawable.mumu_sdk_coupon_none_select_bg);
            this.textView.setTextColor(Color.WHITE);
        }
    }
}
