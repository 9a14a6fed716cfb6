/*
 * Base for the pay password guide screens; each subclass fixes the icon, message and offerPsw
 * through the constructor and decides what leave does. One shared listener calls leave from the
 * title bar's close button and from the leaving button, and back presses call it too.
 */
package com.obbedex.services.usercenter.paypsw;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.usercenter.IdentifyUserFragment;
import com.obbedex.services.view.NewTitleBarView;

/**
 * The pay password guide screen: an icon (none when 0), a message, and either one button that
 * leaves or a "set now" button that opens the pay password flow beside a "later" one that leaves.
 * Close, back and "later" all take {@link #leave()}.
 */
public abstract class PswGuideFragment extends FormFragment implements BackPressHandler {

    private final int icon;
    private final int message;
    /**
     * False gives a single button that leaves; true gives "set now" and "later".
     */
    private final boolean offerPsw;

    protected PswGuideFragment(int icon, int message, boolean offerPsw) {
        this.icon = icon;
        this.message = message;
        this.offerPsw = offerPsw;
    }

    protected abstract void leave();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mumu_sdk_pay_psw_guide, container, false);
        View.OnClickListener leave = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        };
        NewTitleBarView titleBar = (NewTitleBarView) root.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBar.hideConsumeNotice();
        titleBar.setCloseClickListener(leave);
        ImageView iconView = (ImageView) root.findViewById(R.id.mumu_sdk_pay_result_icon);
        // 0 means no icon, so the view is hidden instead of loaded.
        if (icon == 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageResource(icon);
        }
        ((TextView) root.findViewById(R.id.mumu_sdk_pay_result_msg)).setText(message);
        TextView first = (TextView) root.findViewById(R.id.mumu_sdk_input_button_1);
        TextView later = (TextView) root.findViewById(R.id.mumu_sdk_input_button_2);
        // Single-button case: the first button leaves and the second is hidden.
        if (!offerPsw) {
            first.setText(R.string.mumu_sdk_pay_return_game);
            first.setOnClickListener(leave);
            later.setVisibility(View.GONE);
            return root;
        }
        first.setText(R.string.mumu_sdk_pay_psw_set_now);
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pay password flow with the goods-info tag and the flag false; the coin
                // confirm screen's link passes true.
                IdentifyUserFragment.openPayPswFlow(host, "fragment_tag_goods_info", false);
            }
        });
        later.setText(R.string.mumu_sdk_pay_psw_set_later);
        later.setOnClickListener(leave);
        return root;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press, so only leave decides where the user goes.
        leave();
        return true;
    }
}
