/*
 * Renders one coupon row. The constructor inflates a fixed layout and caches its child views, and
 * bind or bindWithStatus fill those views from a coupon item. bind works out the status itself by
 * comparing the item's expiry with the moment this view was created, then delegates to
 * bindWithStatus with no source label. Callers that manage selection call bindWithStatus directly
 * with their own status and optional source text.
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

import com.obbedex.services.api.envelope.CouponsEnvelope;
import com.obbedex.services.util.ResourceIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CouponItemLayout extends FrameLayout {
    private View container;
    private TextView valueView, typeView, titleView, gameView, dateView, channelView;
    private TextView sourceView;
    private ImageView statusIcon;
    private TextView mobileOnlyView;

    /**
     * Creation time in epoch seconds, captured once in the constructor. bind compares expiry times
     * against this fixed value rather than reading the current clock on each call.
     */
    private long createdAtSeconds;

    /**
     * Pattern used for both ends of the validity range, formatted in the device's default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

    public CouponItemLayout(@NonNull Context context) {
        this(context, null);
    }

    public CouponItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createdAtSeconds = System.currentTimeMillis() / 1000;

        // Inflates into this FrameLayout itself, so each findViewById below searches the inflated
        // children; every lookup must come after this call.
        inflate(context, ResourceIds.LayoutRes.couponItem, this);
        container = findViewById(ResourceIds.IdRes2.couponContainer);
        titleView = (TextView)findViewById(ResourceIds.IdRes2.couponTitle);
        valueView = (TextView)findViewById(ResourceIds.IdRes2.couponValue);
        typeView = (TextView)findViewById(ResourceIds.IdRes2.couponType);
        gameView = (TextView)findViewById(ResourceIds.IdRes2.couponGame);
        channelView = (TextView)findViewById(ResourceIds.IdRes2.couponChannel);
        dateView = (TextView)findViewById(ResourceIds.IdRes2.couponDate);

        statusIcon = (ImageView)findViewById(ResourceIds.IdRes2.couponStatus);
        sourceView = (TextView) findViewById(ResourceIds.IdRes2.couponSource);
        mobileOnlyView = (TextView)findViewById(ResourceIds.IdRes2.couponMobileOnly);
    }

    public void bind(CouponsEnvelope.Item item) {
        // Expired only when the creation second is strictly after the expiry time; equal values
        // still give NONE, which hides the status icon.
        CouponItemView.Status status = createdAtSeconds > item.getExpiredTime() ? CouponItemView.Status.EXPIRED : CouponItemView.Status.NONE;
        bindWithStatus(item, status, null);
    }

    public void bindWithStatus(CouponsEnvelope.Item item, CouponItemView.Status status, String source) {

        // The value is integer-divided by 100 before formatting, so 1250 becomes "12" and any
        // remainder is dropped.
        valueView.setText(String.format(resolveString(ResourceIds.StringRes.couponValueFormat), String.valueOf(item.getValue() / 100)));
        typeView.setText(item.getTypeDesc());
        titleView.setText(item.getTitle());
        gameView.setText(item.getUsableGame());

        // Both timestamps are epoch seconds and are converted by formatDate before filling the
        // localized range template.
        dateView.setText(String.format(resolveString(ResourceIds.StringRes.couponDateRangeFormat), formatDate(item.getBeginUseTime()), formatDate(item.getExpiredTime())));

        // The icon is visible for every status except NONE; DISABLE keeps it visible but clears
        // its image.
        statusIcon.setVisibility(status == CouponItemView.Status.NONE ? View.GONE : View.VISIBLE);
        switch (status) {
            case NONE:
                break;
            case SELECT:
                statusIcon.setImageResource(ResourceIds.DrawableRes.couponSelected);
                break;
            case UN_SELECT:
                statusIcon.setImageResource(ResourceIds.DrawableRes.couponUnselected);
                break;
            case EXPIRED:
                statusIcon.setImageResource(ResourceIds.DrawableRes.couponExpired);
                break;
            case DISABLE:
                statusIcon.setImageBitmap(null);
                break;
        }

        // A null or empty source, which bind always passes, hides the source line.
        sourceView.setVisibility(TextUtils.isEmpty(source) ? View.GONE : View.VISIBLE);
        sourceView.setText(source);
        mobileOnlyView.setVisibility(item.isMobileOnly() ? View.VISIBLE : View.GONE);
    }

    public String formatDate(long ts) {
        // Input is in seconds; multiplying by 1000 gives the milliseconds that Date expects.
        return dateFormat.format(new Date(ts * 1000));
    }

    public String resolveString(int resId) {
        return getContext().getString(resId);
    }
}
