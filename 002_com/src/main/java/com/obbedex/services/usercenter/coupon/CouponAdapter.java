/*
 * Feeds coupon items to a list and draws each row as a CouponItemView. In plain mode a row shows
 * only the coupon. Otherwise each row gets a status worked out from its expiry time, the reason
 * map and the selected id, along with any reason text. setItems, addItem and setSelectedId redraw
 * the list at once, while setReasons only changes the map that the next redraw reads.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbedex.services.api.envelope.CouponsChoiceListEnvelope;
import com.obbedex.services.api.envelope.CouponsEnvelope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    /**
     * When true, getView skips the status logic and binds the bare item; nothing here turns it
     * back off.
     */
    private boolean plainMode = false;

    private List<CouponsEnvelope.Item> items = new ArrayList<>();
    /**
     * Never null, because setSelectedId maps null to empty, so the equals call in getView cannot
     * throw.
     */
    private String selectedId = "";
    /**
     * Maps a coupon id to its reason text; an id present here marks that coupon as unusable.
     */
    private Map<String, String> reasons = new HashMap<>();

    /**
     * Read once in seconds when the adapter is built, so expiry is judged against that moment and
     * not against the time of each redraw.
     */
    private long nowSeconds;

    CouponAdapter(Context context) {
        nowSeconds = System.currentTimeMillis() / 1000;
        this.context = context;
    }

    public void setPlainMode() {
        this.plainMode = true;
    }

    public void setReasons(@Nullable ArrayList<CouponsChoiceListEnvelope.Reason> reasons) {
        this.reasons.clear();
        if (reasons != null) {
            for (CouponsChoiceListEnvelope.Reason reason : reasons) {
                // If a coupon id repeats, only its last reason is kept.
                this.reasons.put(reason.getCouponId(), reason.getReason());
            }
        }
    }

    public boolean hasReason(String id) {
        return reasons.containsKey(id);
    }

    public void setItems(List<CouponsEnvelope.Item> items) {
        this.items.clear();
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not show here; a null argument leaves the list empty.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        super.notifyDataSetChanged();
    }

    public void addItem(CouponsEnvelope.Item item) {
        // New coupons go to the top of the list.
        this.items.add(0, item);
        super.notifyDataSetChanged();
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = TextUtils.isEmpty(selectedId) ? "" : selectedId;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CouponsEnvelope.Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponsEnvelope.Item item = getItem(position);
        CouponItemView itemView;
        if (parent != null && parent instanceof CouponItemView) {
            itemView = (CouponItemView) parent;
        } else {
            itemView = new CouponItemView(context);
        }

        if (plainMode) {
            itemView.bindItem(item);
        } else {
            // The checks run in order: expiry beats a reason, and a reason beats selection. With
            // nowSeconds at 1001, an item expiring at 1000 is EXPIRED even if it is selected; one
            // expiring at 2000 that has a reason is DISABLE. The reason text is null for ids not
            // in the map.
            itemView.bindItemState(item,
                    nowSeconds > item.getExpiredTime() ? CouponItemView.Status.EXPIRED :
                        hasReason(item.getId()) ? CouponItemView.Status.DISABLE :
                        selectedId.equals(item.getId()) ? CouponItemView.Status.SELECT :
                                CouponItemView.Status.UN_SELECT,
                    reasons.get(item.getId())
            );
        }
        return itemView;
    }
}
