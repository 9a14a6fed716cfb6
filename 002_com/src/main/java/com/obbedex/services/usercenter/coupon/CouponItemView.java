/*
 * Renders one coupon card from a CouponsEnvelope.Item and a Status. The expired and disabled
 * states share a greyed palette and background, while the status picks the right-hand icon:
 * select, unselect, expired or none. bindItem derives the status from the expiry time alone;
 * bindItemState lets a caller such as a list adapter pass an explicit state and an optional reason
 * text. Times in the item are Unix seconds, compared against a clock reading taken once when the
 * view is built and formatted as year.month.day in the default locale.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.envelope.CouponsEnvelope;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CouponItemView extends FrameLayout {
    private TextView titleView;
    private TextView valueView;
    private TextView minChargeView;
    private TextView usableGameView;
    private TextView usableChannelView;
    private TextView validView;
    private ImageView statusView;
    private TextView infoView;
    private TextView mobileOnlyView;
    private View leftView;
    private SimpleDateFormat dateFormat;
    /**
     * Captured once in the constructor, so a view kept on screen past a coupon's expiry keeps
     * showing it as valid until a new view is built.
     */
    private long nowSeconds;

    /**
     * NONE hides the status icon; EXPIRED and DISABLE both grey out the card.
     */
    public enum Status {
        NONE,
        SELECT,
        UN_SELECT,
        EXPIRED,
        DISABLE
    }

    public CouponItemView(@NonNull Context context) {
        this(context, null);
    }

    public CouponItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.nowSeconds = System.currentTimeMillis() / 1000;
        this.dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

        inflate(context, R.layout.mumu_sdk_coupon_item_normal, this);

        this.leftView = findViewById(R.id.mumu_uc_coupon_item_left);
        this.titleView = findViewById(R.id.mumu_uc_coupon_item_title);
        this.valueView = findViewById(R.id.mumu_uc_coupon_item_value);
        this.minChargeView = findViewById(R.id.mumu_uc_coupon_item_min_charge);
        this.usableGameView = findViewById(R.id.mumu_uc_coupon_item_usable_game);
        this.usableChannelView = findViewById(R.id.mumu_uc_coupon_item_usable_channel);
        this.validView = findViewById(R.id.mumu_uc_coupon_item_valid);
        this.statusView = findViewById(R.id.mumu_uc_coupon_item_status);
        this.infoView = findViewById(R.id.mumu_uc_coupon_item_info);
        this.mobileOnlyView = findViewById(R.id.mumu_uc_coupon_item_mobile_only);
    }

    public void bindItem(CouponsEnvelope.Item item) {
        // A coupon whose expiry equals the current second still counts as valid; only a strictly
        // later clock marks it EXPIRED.
        bindItemState(item, nowSeconds > item.getExpiredTime() ? Status.EXPIRED : Status.NONE, null);
    }

    public void bindItemState(CouponsEnvelope.Item item, Status status, String disableReason) {
        // SELECT and UN_SELECT keep the normal colours; only their icons differ.
        boolean disable = (status == Status.EXPIRED || status == Status.DISABLE);

        leftView.setBackgroundResource(disable ? R.drawable.mumu_sdk_coupon_item_left_disable_bg : R.drawable.mumu_sdk_coupon_item_left_enable_bg);

        // The value is divided by 100 using integer division, so a value of 1050 shows as "10" and
        // the remainder is dropped.
        valueView.setText(String.format(getString(R.string.mumu_sdk_coupon_par_value), String.valueOf(item.getValue() / 100)));
        valueView.setTextColor(disable ? getColor(R.color.mumu_sdk_global_white_50) : Color.WHITE);

        minChargeView.setText(item.getTypeDesc());
        minChargeView.setTextColor(disable ? getColor(R.color.mumu_sdk_global_white_50) : Color.WHITE);

        titleView.setText(item.getTitle());
        titleView.setTextColor(disable ? getColor(R.color.mumu_sdk_coupon_disable_text) : getColor(R.color.mumu_sdk_global_brand));

        usableGameView.setText(item.getUsableGame());
        usableGameView.setTextColor(disable ? getColor(R.color.mumu_sdk_coupon_disable_text) : getColor(R.color.mumu_sdk_global_black));

        usableChannelView.setText(item.getUsableChannel());
        usableChannelView.setTextColor(disable ? getColor(R.color.mumu_sdk_coupon_disable_text) : getColor(R.color.mumu_sdk_global_black));
        // The channel line collapses when the item has no channel text, so the card gets shorter
        // instead of leaving a blank row.
        usableChannelView.setVisibility(TextUtils.isEmpty(item.getUsableChannel()) ? GONE : VISIBLE);

        // The begin and expiry times are Unix seconds; formatTime scales them to milliseconds
        // before formatting.
        validView.setText(String.format(getString(R.string.mumu_sdk_coupon_valid_time), formatTime(item.getBeginUseTime()), formatTime(item.getExpiredTime())));
        validView.setTextColor(disable ? getColor(R.color.mumu_sdk_coupon_disable_text) : getColor(R.color.mumu_sdk_global_black));

        statusView.setVisibility(status == Status.NONE ? GONE : VISIBLE);
        switch (status) {
            case SELECT:
                statusView.setImageResource(R.drawable.mumu_sdk_coupon_select);
                break;
            case UN_SELECT:
                statusView.setImageResource(R.drawable.mumu_sdk_coupon_unselect);
                break;
            case EXPIRED:
                statusView.setImageResource(R.drawable.mumu_sdk_coupon_outdated);
                break;
            case DISABLE:
                // The status is not NONE here, so the icon view stays visible but draws nothing
                // and still takes its space.
                statusView.setImageBitmap(null);
                break;
        }

        infoView.setVisibility(TextUtils.isEmpty(disableReason) ? GONE : VISIBLE);
        // With a null or empty reason the info line is hidden; setText still runs, so text from a
        // previous bind is cleared as well.
        infoView.setText(disableReason);

        mobileOnlyView.setVisibility(item.isMobileOnly() ? VISIBLE : GONE);
        // The badge background only matters while the badge is visible, so it is set only for
        // mobile-only coupons.
        if (item.isMobileOnly()) {
            mobileOnlyView.setBackgroundResource(disable ? R.drawable.mumu_sdk_mobile_coupon_invalid : R.drawable.mumu_sdk_mobile_coupon);
        }
    }

    public String formatTime(long timestamp) {
        // For example, 1700000000 seconds becomes 1700000000000 ms; the multiplication is done on
        // a long, so it does not overflow.
        return dateFormat.format(new Date(timestamp * 1000));
    }

    public String getString(int id) {
        return getContext().getString(id);
    }

    public int getColor(int id) {
        // Uses the resource-only getColor(int), which ignores the current theme.
        return getResources().getColor(id);
    }
}
