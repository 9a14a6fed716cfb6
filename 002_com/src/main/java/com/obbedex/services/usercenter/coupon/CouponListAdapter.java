/*
 * Adapts a list of coupons to rows for a list widget, drawing each row as a CouponItemView or,
 * when built with useNoneLayout, as a NormalCouponItemView. In simple mode a row shows only its
 * expiry-based state; otherwise its state comes from expiry, per-coupon disable reasons and the
 * one selected id. setItems, addItem and setSelectedId each notify the list of the change, while
 * setReasons only replaces the reason map.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.obbedex.services.api.envelope.CouponsChoiceListEnvelope;
import com.obbedex.services.api.envelope.CouponsEnvelope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponListAdapter extends BaseAdapter {
    private List<CouponsEnvelope.Item> items = new ArrayList<>();
    /**
     * Read once at construction, so every row's expiry check uses this same instant.
     */
    private long nowSeconds;
    /**
     * Never null: the constructor and setSelectedId store "" in place of null or empty, so the
     * equals call in getView cannot throw.
     */
    private String selectedId;
    private Context context;
    /**
     * Maps a coupon id to the reason that coupon cannot be used; any id present here marks that
     * coupon DISABLE.
     */
    private Map<String, String> reasonMap;
    private boolean simpleMode = false;
    /**
     * Fixed in the constructor; it chooses which row view class getView builds.
     */
    private boolean useNoneLayout = false;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    CouponListAdapter(Context context, boolean useNoneLayout) {
        super();
        this.selectedId = "";
        this.context = context;
        this.nowSeconds = System.currentTimeMillis() / 1000;
        this.reasonMap = new HashMap<>();
        this.useNoneLayout = useNoneLayout;
    }

    /**
     * Once simple mode is enabled, no call turns it off.
     */
    public void enableSimpleMode() {
        this.simpleMode = true;
    }

    public void setReasons(@Nullable ArrayList<CouponsChoiceListEnvelope.Reason> reasons) {
        // Replaces the map rather than merging; a repeated coupon id keeps the last reason given.
        // No notify call follows, so rows change on the next setItems, addItem or setSelectedId.
        this.reasonMap.clear();
        if (reasons != null) {
            for (CouponsChoiceListEnvelope.Reason reason : reasons) {
                this.reasonMap.put(reason.getCouponId(), reason.getReason());
            }
        }
    }

    public boolean hasReason(String id) {
        return this.reasonMap.containsKey(id);
    }

    public void setItems(List<CouponsEnvelope.Item> items) {
        this.items.clear();
        // A null list just empties the adapter.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        super.notifyDataSetChanged();
    }

    public void addItem(CouponsEnvelope.Item item) {
        // Inserts at position 0, so a newly added coupon appears at the top.
        this.items.add(0, item);
        super.notifyDataSetChanged();
    }

    public void setSelectedId(String id) {
        this.selectedId = TextUtils.isEmpty(id) ? "" : id;
        super.notifyDataSetChanged();
    }

    public String getSelectedId() {
        return this.selectedId;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    public CouponsEnvelope.Item getItemAt(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponsEnvelope.Item item = getItemAt(position);
        FrameLayout layout;
        if (useNoneLayout) {
            NormalCouponItemView normalCouponItemView;
            if (parent instanceof CouponItemView) {
                normalCouponItemView = ((NormalCouponItemView) parent);
            } else {
                normalCouponItemView = new NormalCouponItemView(context);
            }
            if (simpleMode) {
                normalCouponItemView.bind(item);
            } else {
                // Precedence: expired beats a disable reason, which beats selection. For example,
                // an expired coupon that also has a reason shows EXPIRED, yet its reason text is
                // still passed on and shown.
                normalCouponItemView.bind(item,
                        (nowSeconds > item.getExpiredTime() ? CouponItemView.Status.EXPIRED
                                : (this.hasReason(item.getId()) ? CouponItemView.Status.DISABLE
                                : (selectedId.equals(item.getId()) ? CouponItemView.Status.SELECT : CouponItemView.Status.UN_SELECT))),
                        reasonMap.get(item.getId()));
            }
            layout = normalCouponItemView;
        } else {
            CouponItemView couponItemView;
            if (parent instanceof CouponItemView) {
                couponItemView = ((CouponItemView) parent);
            } else {
                couponItemView = new CouponItemView(context);
            }
            if (simpleMode) {
                couponItemView.bindItem(item);
            } else {
                // Same state choice as the branch above, applied to a CouponItemView.
                couponItemView.bindItemState(item,
                        (nowSeconds > item.getExpiredTime() ? CouponItemView.Status.EXPIRED
                                : (this.hasReason(item.getId()) ? CouponItemView.Status.DISABLE
                                : (selectedId.equals(item.getId()) ? CouponItemView.Status.SELECT : CouponItemView.Status.UN_SELECT))),
                        reasonMap.get(item.getId()));
            }
            layout = couponItemView;
        }
        return layout;
    }
}
