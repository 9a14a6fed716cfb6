/*
 * Tip bubble in the left-side layout that shows a text message with a type-dependent icon and
 * reports taps on its close control and its body to one listener. The constructors chain to the
 * three-argument one, which inflates the layout into this view and wires both click handlers. The
 * listener type is the interface nested in MuMuBallTipsViewRight, so both tip views share one
 * callback contract.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.R;

public class MuMuBallTipsViewLeft extends LinearLayout {
    private ImageView icon;
    private LinearLayout container;
    private TextView contentText;
    private MuMuBallTipsViewRight.TipsClickListener clickListener;

    public boolean dismissable = true;

    public MuMuBallTipsViewLeft(
            final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.mumu_sdk_ball_tips_layout_left, this, true);
        final View closeText = findViewById(R.id.mumu_sdk_ball_view_tips_close);
        contentText = findViewById(R.id.mumu_sdk_ball_view_tips_content_text);
        icon = findViewById(R.id.mumu_sdk_tip_icon);


        // The listener is read at click time, so it may be set or replaced after construction;
        // with none set, taps do nothing.
        closeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onCloseClick();
                }
            }
        });
        container = findViewById(R.id.mumu_sdk_ball_tips_container);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onContainerClick();
                }
            }
        });
    }

    public MuMuBallTipsViewLeft(Context context) {
        this(context, null);
    }

    public MuMuBallTipsViewLeft(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setClickListener(MuMuBallTipsViewRight.TipsClickListener listener) {
        clickListener = listener;
    }

    public void setContent(String text) {
        // Ignores the call if the content view was not found in the inflated layout.
        if (contentText != null) {
            contentText.setText(text);
        }
    }

    /**
     * Types 1 and 3 to 6 show the coupon icon, 2 the gift icon and 7 the notify icon; any other
     * value leaves the current icon as it is.
     */
    public void setIconByType(int type) {
        switch (type) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
                icon.setImageResource(R.drawable.mumu_sdk_tip_icon_coupon);
                break;
            case 2:
                icon.setImageResource(R.drawable.mumu_sdk_tip_icon_gift);
                break;
            case 7:
                icon.setImageResource(R.drawable.mumu_sdk_tip_icon_notify);
                break;
        }
    }
}
