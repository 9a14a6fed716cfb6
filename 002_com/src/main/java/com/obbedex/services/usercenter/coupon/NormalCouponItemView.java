/*
 * Shows one coupon as a list row. The constructor inflates a fixed layout into this FrameLayout
 * and caches its child views. `bind` then copies the coupon's value, type description, title,
 * usable game, validity range, status icon, optional info line and mobile-only badge into those
 * views. The one-argument `bind` works out the status from the expiry time and hands off to the
 * three-argument form, which does every view update.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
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

public class NormalCouponItemView extends FrameLayout {
    /**
     * This is taken once, in seconds, when the view is built. The short `bind` compares expiry
     * against this moment, not the time of binding, so a coupon that expires after the view was
     * created still binds as NONE.
     */
    private long createdTimeSeconds = System.currentTimeMillis() / 1000;

    private View leftPanel;
    private TextView titleText;
    private TextView valueText;
    private TextView minChargeText;
    private TextView usableGameText;
    private TextView usableChannelText;
    private TextView validText;
    private ImageView statusIcon;
    private TextView infoText;
    private TextView mobileOnlyText;

    /**
     * The pattern is fixed and the locale is the device default when the view is created.
     * `formatDate` uses this for both ends of the validity range.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

    public NormalCouponItemView(@NonNull Context context) {
        this(context, null);
    }

    public NormalCouponItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalCouponItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with `this` as root attaches the layout's children directly to this view. The
        // `findViewById` calls below search those children, so each id must exist in that layout.
        View.inflate(context, R.layout.mumu_sdk_new_coupon_item_normal, this);
        leftPanel = findViewById(R.id.mumu_uc_coupon_item_left);
        titleText = findViewById(R.id.mumu_uc_coupon_item_title);
        valueText = findViewById(R.id.mumu_uc_coupon_item_value);
        minChargeText = findViewById(R.id.mumu_uc_coupon_item_min_charge);
        usableGameText = findViewById(R.id.mumu_uc_coupon_item_usable_game);
        usableChannelText = findViewById(R.id.mumu_uc_coupon_item_usable_channel);
        validText = findViewById(R.id.mumu_uc_coupon_item_valid);
        statusIcon = findViewById(R.id.mumu_uc_coupon_item_status);
        infoText = findViewById(R.id.mumu_uc_coupon_item_info);
        mobileOnlyText = findViewById(R.id.mumu_uc_coupon_item_mobile_only);
    }

    /**
     * Example: for a view created at 1000 s, an expiry of 999 gives EXPIRED and shows the outdated
     * icon. An expiry of 1000 gives NONE and hides the icon. The info argument is null, so the
     * info line is hidden.
     */
    public void bind(CouponsEnvelope.Item coupon) {
        bind(coupon, createdTimeSeconds > coupon.getExpiredTime() ?
                        CouponItemView.Status.EXPIRED : CouponItemView.Status.NONE,
                null);
    }

    public void bind(CouponsEnvelope.Item coupon, CouponItemView.Status status, String info) {
        if (status == CouponItemView.Status.EXPIRED) {
        } else if (status == CouponItemView.Status.DISABLE) {
        }
        // The coupon value is divided by 100 and passed as a string argument to the par-value
        // format resource.
        valueText.setText(String.format(getTextById(R.string.mumu_sdk_new_coupon_par_value), String.valueOf(coupon.getValue() / 100)));
        minChargeText.setText(coupon.getTypeDesc());
        titleText.setText(coupon.getTitle());
        usableGameText.setText(coupon.getUsableGame());
        //渠道不显示
        //时间
        validText.setText(String.format(getTextById(R.string.mumu_sdk_coupon_valid_time), formatDate(coupon.getBeginUseTime()),
                formatDate(coupon.getExpiredTime())));


        // Only NONE hides the icon, and the switch below has no NONE case. DISABLE keeps the icon
        // visible but clears its image, so it shows blank.
        statusIcon.setVisibility(status == CouponItemView.Status.NONE ? GONE : VISIBLE);
        switch (status) {
            case SELECT:
                statusIcon.setImageResource(R.drawable.mumu_sdk_coupon_select);
                break;
            case UN_SELECT:
                statusIcon.setImageResource(R.drawable.mumu_sdk_coupon_unselect);
                break;
            case EXPIRED:
                statusIcon.setImageResource(R.drawable.mumu_sdk_coupon_outdated);
                break;
            case DISABLE:
                statusIcon.setImageBitmap(null);
                break;
        }
        // A null or empty info hides the line. `setText` still runs, so a recycled row's old text
        // is replaced.
        infoText.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);
        infoText.setText(info);
        // The badge is set in both directions, so a row bound again never keeps a previous
        // coupon's badge.
        mobileOnlyText.setVisibility(coupon.isMobileOnly() ? VISIBLE : GONE);
    }

    /**
     * The argument is epoch seconds, multiplied by 1000 into the milliseconds that Date expects.
     * The result is rendered in the default time zone.
     */
    public String formatDate(long time) {
        return dateFormat.format(new Date(time * 1000));
    }

    public String getTextById(int id) {
        return getContext().getString(id);
    }

}
