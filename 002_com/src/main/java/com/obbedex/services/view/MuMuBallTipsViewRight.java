/*
 * Tip bubble in the right-side layout that shows a message with an icon chosen by type and
 * forwards taps to a TipsClickListener. Construction always ends in the three-argument
 * constructor. That constructor inflates the right-side layout into this view, caches the text and
 * icon views, and wires the close and container clicks. The class also declares the listener
 * interface that MuMuBallTipsViewLeft reuses.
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

public class MuMuBallTipsViewRight extends LinearLayout {
    private ImageView icon;
    private LinearLayout container;
    private TextView contentText;
    private TipsClickListener clickListener;

    public boolean dismissable = true;

    public MuMuBallTipsViewRight(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.mumu_sdk_ball_tips_layout_right, this, true);
        final View closeText = findViewById(R.id.mumu_sdk_ball_view_tips_close);
        contentText = findViewById(R.id.mumu_sdk_ball_view_tips_content_text);
        icon = (ImageView) findViewById(R.id.mumu_sdk_tip_icon);


        // Close taps call onCloseClick and container taps call onContainerClick; the listener
        // field is checked on each tap, so a null listener makes both no-ops.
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

    public MuMuBallTipsViewRight(Context context) {
        this(context, null);
    }

    public MuMuBallTipsViewRight(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setClickListener(TipsClickListener listener) {
        clickListener = listener;
    }

    public void setContent(String text) {
        if (contentText != null) {
            contentText.setText(text);
        }
    }

    /**
     * Example: type 4 falls through to the coupon icon, type 2 picks the gift icon and type 7 the
     * notify icon, while type 0 or 8 changes nothing.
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

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface TipsClickListener {
        void onContainerClick();

        void onCloseClick();
    }


}
