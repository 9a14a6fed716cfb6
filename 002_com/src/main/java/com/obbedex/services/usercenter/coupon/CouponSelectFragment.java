/*
 * Lets the user pick a coupon for one purchase and hands the chosen CouponsChoiceEnvelope.Order
 * back to the target fragment. newInstance packs the price string and the current order into the
 * arguments. onCreateView builds the list, a "no coupon" header row and a two-tab group.
 * onActivityCreated converts the price to cents, restores the order, attaches the adapter and
 * calls loadCoupons, which splits the server reply into usable and unusable lists by whether the
 * adapter holds a reason for each id. tabType decides which list is shown and clickable; taps on
 * usable items set selectedItem and clear defaultSelect, and the set button, the header and back
 * all end in finishWithResult, which pops the back stack.
 */
package com.obbedex.services.usercenter.coupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.CouponsChoiceEnvelope;
import com.obbedex.services.api.envelope.CouponsChoiceListEnvelope;
import com.obbedex.services.api.envelope.CouponsEnvelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.LoadingView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 代金券选择<br/><br/>
 */
public class CouponSelectFragment extends FormFragment implements BackPressHandler {

    private LoadingView loadingView;
    private ListView listView;
    private TextView placeHolder;
    private Button setButton;
    private NoneCouponView headerView;
    private RadioGroup tabGroup;

    // 当前选择的代金券
    private CouponsChoiceEnvelope.Order selectedOrder = new CouponsChoiceEnvelope.Order();
    /**
     * Price in cents, set from the argument string in onActivityCreated; createEmptyOrder copies
     * it into shouldPay, so it must be set before any empty order is built.
     */
    private int price = 0;
    /**
     * Created in onActivityCreated, so it is still null while onCreateView runs.
     */
    private CouponListAdapter couponAdapter;
    /**
     * While this is true, the set button keeps a usable preselected order by closing without
     * sending a result.
     */
    private boolean defaultSelect = true;
    private int tabType;//1=可以使用,2=不可使用
    /**
     * Filled by onSuccess from one server reply and emptied by clearLists before each refill or on
     * failure; getItem indexes into whichever list matches tabType.
     */
    private ArrayList<CouponsEnvelope.Item> usableCoupons = new ArrayList<>();
    private ArrayList<CouponsEnvelope.Item> unusableCoupons = new ArrayList<>();
    // 当前选中的代金券
    private CouponsEnvelope.Item selectedItem;

    /**
     * 代金券选择的 Fragment
     *
     * @param price            价格
     * @param selectedCouponId 当前选定的代金券，无则传 null
     */
    public static CouponSelectFragment newInstance(@NonNull String price, CouponsChoiceEnvelope.Order selectedCouponId) {
        // Both values travel in the arguments bundle, which the framework keeps when it recreates
        // the fragment; a null order makes onActivityCreated start from an empty one.
        CouponSelectFragment fragment = new CouponSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("select_coupon", selectedCouponId);
        bundle.putString("select_price", price);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mumu_sdk_coupon_select, container, false);
        view.findViewById(R.id.mumu_sdk_coupon_selected_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without a result leaves the caller's order as it was.
                finishWithResult(false);
            }
        });

        listView = (ListView) view.findViewById(R.id.mumu_uc_coupon_select_list);
        placeHolder = (TextView) view.findViewById(R.id.mumu_uc_coupon_select_place_holder);
        setButton = (Button) view.findViewById(R.id.mumu_sdk_coupon_set_btn);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //已有可使用的已选代金券
                if (selectedOrder != null && !TextUtils.isEmpty(selectedOrder.getCouponId()) && !couponAdapter.hasReason(selectedOrder.getCouponId())) {
                    if (defaultSelect) {//使用默认值，选择用券时没有手动选择代金券
                        // No result is sent, so the caller keeps the order it passed in.
                        finishWithResult(false);
                    } else {//手动设置或者取消代金券
                        if (selectedItem != null && !TextUtils.isEmpty(selectedItem.getId()) && !couponAdapter.hasReason(selectedItem.getId())) {//有代金券可以使用
                            // Worked example: price 1000 with coupon value 300 gives shouldPay 700
                            // and deduct 300; value 1500 gives -500, so the branch below charges 1
                            // cent and deducts 999 while par stays 1500.
                            int shouldPay = price - selectedItem.getValue();
                            int canUseCouponAmount = selectedItem.getValue();//代金券代金金额
                            int couponValue = selectedItem.getValue();//代金券面值
                            if (shouldPay <= 0) {//代金券金额不小于价格，只需要付一分钱
                                shouldPay = 1;
                                canUseCouponAmount = price - 1;
                            }
                            // Writes into the current order object, which came either from the
                            // arguments or from createEmptyOrder.
                            selectedOrder.setCouponId(selectedItem.getId());
                            selectedOrder.setDeductPrice(canUseCouponAmount);
                            selectedOrder.setCouponPar(couponValue);
                            selectedOrder.setShouldPay(shouldPay);
                            finishWithResult(true);
                        } else if (!defaultSelect && selectedItem == null) {//满足，关闭时，没有选择代金券(没有代金券可以选择，进来就点取消或者有代金券可以使用，点击了取消)
                            selectedOrder = createEmptyOrder();
                            finishWithResult(true);
                        } else {
                            finishWithResult(false);
                        }
                    }
                } else {//当前没有可使用的已选代金券
                    // Same pricing as the manual branch above; here any tapped usable coupon is
                    // returned whatever defaultSelect holds.
                    if (selectedItem != null && !TextUtils.isEmpty(selectedItem.getId()) && !couponAdapter.hasReason(selectedItem.getId())) {//有代金券可以使用
                        int shouldPay = price - selectedItem.getValue();
                        int canUseCouponAmount = selectedItem.getValue();//代金券代金金额
                        int couponValue = selectedItem.getValue();//代金券面值
                        if (shouldPay <= 0) {//代金券金额不小于价格，只需要付一分钱
                            shouldPay = 1;
                            canUseCouponAmount = price - 1;
                        }
                        selectedOrder.setCouponId(selectedItem.getId());
                        selectedOrder.setDeductPrice(canUseCouponAmount);
                        selectedOrder.setCouponPar(couponValue);
                        selectedOrder.setShouldPay(shouldPay);
                        finishWithResult(true);
                    } else {  //关闭时，没有选择代金券(没有代金券可以选择，进来就点取消或者有代金券可以使用，点击了取消)
                        // With no usable choice, the caller's order is left unchanged.
                        finishWithResult(false);
                    }
                }
            }
        });

        loadingView = (LoadingView) view.findViewById(R.id.mumu_uc_coupon_select_loading);
        listView.setCacheColorHint(Color.WHITE);
        // Older ListView versions refuse addHeaderView while an adapter is set, so the adapter is
        // cleared first.
        listView.setAdapter(null);
        // The field can still hold a header from an earlier view of this fragment; that header is
        // removed before a new one is built.
        if (null != headerView) {
            listView.removeHeaderView(headerView);
        }
        headerView = new NoneCouponView(getActivity())
                .setListener(new NoneCouponView.OnNoneClickListener() {
                    @Override
                    public void onNoneClick() {
                        // Picking "none" returns an empty order at once, with shouldPay equal to
                        // the full price.
                        selectedOrder = createEmptyOrder();
                        if (null != couponAdapter) {
                            couponAdapter.setSelectedId(selectedOrder.getCouponId());
                        }
                        // Because the id is now empty, this unmarks the header.
                        headerView.setSelect(!TextUtils.isEmpty(selectedOrder.getCouponId()));
                        finishWithResult(true);
                    }
                });
        // The header is added as not selectable, so taps on it reach only its own listener.
        // Positions in onItemClick still count it, which is why the item click handler subtracts
        // the header count.
        listView.addHeaderView(headerView, null, false);
        tabGroup = (RadioGroup) view.findViewById(R.id.mumu_sdk_coupon_selected_tab);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Every tab is reset to normal weight, then the checked one is made bold.
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    RadioButton rb = (RadioButton) group.getChildAt(i);
                    rb.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                RadioButton checkRb = (RadioButton) group.findViewById(checkedId);
                checkRb.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                if (checkedId == R.id.mumu_sdk_coupon_can_used) {
                    Log.d("TAG", "onCheckedChanged: 1");
                    tabType = 1;
                    // Tab 1 shows usable coupons and tab 2 shows unusable ones. An empty list is
                    // not pushed to the adapter; updateLayout hides the list in that case.
                    if (null != usableCoupons && usableCoupons.size() > 0) {
                        couponAdapter.setItems(usableCoupons);
                    }
                } else if (checkedId == R.id.mumu_sdk_coupon_can_dis_used) {
                    Log.d("TAG", "onCheckedChanged: 2");
                    tabType = 2;
                    if (null != unusableCoupons && unusableCoupons.size() > 0) {
                        couponAdapter.setItems(unusableCoupons);
                    }
                }
                updateLayout();
            }
        });
        // Checking the first tab fires the listener above. On first creation that happens before
        // the adapter exists, and the adapter is not reached because both lists are still empty.
        View rb = tabGroup.getChildAt(0);
        if (rb instanceof RadioButton) {
            ((RadioButton) rb).setChecked(true);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //价格以分作为单位
        price = (int) Math.round(Double.valueOf(getArguments().getString("select_price", "0")) * 100);
        // 如果没有给定的代金券，则创建一个空的
        Serializable serializable = getArguments().getSerializable("select_coupon");
        if (serializable instanceof CouponsChoiceEnvelope.Order) {
            selectedOrder = (CouponsChoiceEnvelope.Order) serializable;
        } else {
            selectedOrder = createEmptyOrder();
        }
        couponAdapter = new CouponListAdapter(getActivity(), true);
        couponAdapter.setSelectedId(selectedOrder.getCouponId());
        headerView.setSelect(!TextUtils.isEmpty(selectedOrder.getCouponId()));
        listView.setAdapter(couponAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is cleared only for taps on a usable coupon, which move the set button to
                // the manual path.
                CouponsEnvelope.Item item = getItem(position - listView.getHeaderViewsCount());
                // Taps on the unusable tab, and taps on positions past the current list, are
                // ignored.
                if (item == null || tabType != 1) {
                    return;
                }
                defaultSelect = false;//标识不使用默认值了
                // 再次点击已选中的代金券则取消选择
                if (!TextUtils.isEmpty(couponAdapter.getSelectedId()) && !TextUtils.isEmpty(item.getId()) && item.getId().equals(couponAdapter.getSelectedId())) {
                    couponAdapter.setSelectedId("");
                    selectedItem = null;
                } else {
                    couponAdapter.setSelectedId(item.getId());
                    selectedItem = item;
                }
            }
        });
        loadCoupons();
    }

    /**
     * Picks from the list that matches tabType; returns null for any other tab value or for a
     * position at or past the list size.
     */
    private CouponsEnvelope.Item getItem(int position) {
        if (tabType == 1 && null != usableCoupons && usableCoupons.size() > 0 && usableCoupons.size() > position) {
            return usableCoupons.get(position);
        } else if (tabType == 2 && null != unusableCoupons && unusableCoupons.size() > 0 && unusableCoupons.size() > position) {
            return unusableCoupons.get(position);
        }
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Back closes without sending a result.
        finishWithResult(false);
        return true;
    }

    /**
     * A result is sent only when ok is true and a target fragment is set. It goes straight to the
     * target's onActivityResult with request code 2, RESULT_OK, the order and the price in cents.
     * The back stack is popped in every case.
     */
    private void finishWithResult(boolean ok) {
        // 仅在确认选择时回传结果
        if (ok && null != getTargetFragment()) {
            Intent data = new Intent();
            data.putExtra("select_coupon", selectedOrder);
            data.putExtra("select_price", price);
            getTargetFragment().onActivityResult(2, Activity.RESULT_OK, data);
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Builds an order with an empty coupon id, no deduction and no par; shouldPay is the full
     * price in cents, so price must already be set.
     */
    private CouponsChoiceEnvelope.Order createEmptyOrder() {
        CouponsChoiceEnvelope.Order o = new CouponsChoiceEnvelope.Order();
        o.setCouponId("");
        o.setShouldPay(price);
        o.setDeductPrice(0);
        o.setCouponPar(0);
        return o;
    }

    private void loadCoupons() {
        setLoading(true);
        // Sends the price in cents and the current coupon id, which is empty when no coupon was
        // given.
        MumuApiClient.getInstance().getCouponsChoiceList(price, selectedOrder.getCouponId(), new EnvelopeCallback<CouponsChoiceListEnvelope>(getActivity()) {
            @Override
            public void showError(int errorCode, String errorMessage) {
                // The reply can arrive after the fragment has left its activity, when getActivity
                // returns null.
                if (!CouponSelectFragment.this.isAdded()) {
                    return;
                }
                // 加载失败时移除头部视图
                if (0 < listView.getHeaderViewsCount() && null != headerView) {
                    listView.removeHeaderView(headerView);
                }
                Toast.makeText(CouponSelectFragment.this.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                setLoading(false);
                clearLists();
                updateLayout();
            }

            @Override
            public void onSuccess(CouponsChoiceListEnvelope body) {
                if (!CouponSelectFragment.this.isAdded()) {
                    return;
                }
                setLoading(false);
                clearLists();
                ArrayList<CouponsEnvelope.Item> coupons = body.getCoupons();
                // Reasons are set first because hasReason decides the split below: a coupon with a
                // reason goes to the unusable tab.
                couponAdapter.setReasons(body.getReasons());
                if (null != coupons && !coupons.isEmpty()) {
                    for (int idx = 0; idx < coupons.size(); idx++) {
                        CouponsEnvelope.Item item = coupons.get(idx);
                        //判断是否带有不可使用理由
                        if (couponAdapter.hasReason(item.getId())) {
                            unusableCoupons.add(item);
                        } else {
                            usableCoupons.add(item);
                        }
                    }
                    // Detaching and re-attaching the adapter makes the list rebuild its rows for
                    // the new data.
                    listView.setAdapter(null);
                    listView.setAdapter(couponAdapter);
                }
                // Pushes the list for the current tab, then updateLayout sizes the list and shows
                // or hides it.
                refreshList();
                updateLayout();
            }
        });
    }

    private void clearLists() {
        usableCoupons.clear();
        unusableCoupons.clear();
    }

    private void refreshList() {
        // An empty list leaves the adapter's previous items in place; updateLayout then hides the
        // list.
        if (tabType == 1 && null != usableCoupons && usableCoupons.size() > 0) {
            couponAdapter.setItems(usableCoupons);
        } else if (tabType == 2 && null != unusableCoupons && unusableCoupons.size() > 0) {
            couponAdapter.setItems(unusableCoupons);
        }
    }

    private void setLoading(boolean loading) {
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the tab row's space while loading, so the layout does not shift when
            // the tabs return.
            tabGroup.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            tabGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the list margins, the set button and the placeholder from the list for the current tab.
     * The button shows only on tab 1 when it has items; tab 2 always hides it and uses its own
     * bottom margin. With tabType still 0, or with an empty list, only the placeholder shows.
     */
    private void updateLayout() {
        boolean isEmpty = true;
        if (tabType == 1) {
            if (null != usableCoupons && usableCoupons.size() != 0) {
                isEmpty = false;
                setButton.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                params.setMargins(0, listView.getResources().getDimensionPixelSize(R.dimen.mumu_sdk_coupon_selected_page_list_margin_top),
                        listView.getResources().getDimensionPixelSize(R.dimen.mumu_sdk_coupon_selected_page_list_margin_right),
                        listView.getResources().getDimensionPixelSize(R.dimen.mumu_sdk_coupon_selected_page_list_margin_bottom_no_empty));
                listView.setLayoutParams(params);
            } else {
                setButton.setVisibility(View.GONE);
            }
        } else if (tabType == 2) {
            setButton.setVisibility(View.GONE);
            if (null != unusableCoupons && unusableCoupons.size() != 0) {
                isEmpty = false;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                params.setMargins(0, listView.getResources().getDimensionPixelSize(R.dimen.mumu_sdk_coupon_selected_page_list_margin_top),
                        listView.getResources().getDimensionPixelSize(R.dimen.mumu_sdk_coupon_selected_page_list_margin_right),
                        listView.getResources().getDimensionPixelSize(R.dimen.mumu_sdk_coupon_selected_page_list_margin_bottom_dis_usable_no_empty));
                listView.setLayoutParams(params);
            }
        }
        placeHolder.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

}
