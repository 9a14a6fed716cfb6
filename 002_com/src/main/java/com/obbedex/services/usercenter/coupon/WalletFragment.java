/*
 * Shows a wallet page with two tabs, one for buying coins and one for coupons. `onCreateView`
 * inflates the layout once and caches it in `rootView`. On later calls it detaches the cached view
 * from its old parent and returns it again. `onActivityCreated` builds the coupon adapter and
 * requests the wallet config. The config reply decides which tabs appear and which one gets a
 * programmatic click. A tab click swaps the panels and reloads that tab's data. Coin loads store
 * `rate` and `customChoiceId`, which the custom-amount tile later reads. A fixed choice creates an
 * order and starts payment.
 */
package com.obbedex.services.usercenter.coupon;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.CoinChoicesEnvelope;
import com.obbedex.services.api.envelope.CouponsEnvelope;
import com.obbedex.services.api.envelope.SdkCoinRechargeOrderEnvelope;
import com.obbedex.services.api.envelope.WalletConfigEnvelope;
import com.obbedex.services.api.network.ApiErrorCallback;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.image.ImageLoader;
import com.obbedex.services.usercenter.bill.BillFragments;
import com.obbedex.services.usercenter.recharge.CoinRechargePageFactory;
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLinearListView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class WalletFragment extends FormFragment {
    /**
     * Comes from the arguments on every `onCreateView`. Expected values include "wallet",
     * "coin_recharge" and "coupon", and it steers which tab opens.
     */
    private String tabChoice;
    /**
     * Overwritten on each successful coin-choice load. The custom tile reads it when clicked.
     */
    private int rate;
    private int customChoiceId;
    private View rootView;
    // 顶部tab选择栏
    private View walletTab;
    private View coinTab;
    private View coinRedDot;
    private View couponTab;
    private View couponRedDot;
    private View coinLoading;
    private LoadingView couponLoading;
    private LoadingView loadingView;
    // 角币面板
    private View coinPanel;
    private TextView balanceText;
    private TextView rateText;
    private CoinChoiceAdapter coinChoiceAdapter;
    private GridView choicesGrid;
    private CoinChoiceListener choiceListener;
    // 折扣券面板
    private View placeHolder;
    private View couponPanel;
    private CouponExchangeView exchangeView;
    private MuMuLinearListView couponList;
    private CouponListAdapter couponAdapter;

    /**
     * Only the tab choice goes into the arguments. `onCreateView` reads it back, so the fragment
     * should be built here for `getArguments` to be non-null.
     */
    public static WalletFragment newInstance(String tabChoice) {
        Bundle args = new Bundle();
        args.putString("config_tab_choice", tabChoice);
        WalletFragment fragment = new WalletFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host container size is set on every view creation, including when the cached view is
        // reused.
        host.setContainerSize(getResources().getDimensionPixelOffset(R.dimen.mumu_uc_dialog_width),
                getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_pay_diaolog_height));
        // The view hierarchy is built only once per fragment instance. All listeners and field
        // lookups below run only on that first pass.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_wallet_display, container, false);
            TitleBarView titleBarView = rootView.findViewById(R.id.title_bar_view);
            titleBarView.setCloseClickListener(new View.OnClickListener() {//关闭
                @Override
                public void onClick(View view) {
                    // The dialog closes only when `host.handlePayStatus()` returns false.
                    if (!host.handlePayStatus()) {
                        host.closeActivity2();
                    }
                }
            });
            //标题及返回键
            titleBarView.showBackTitle(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.goBack();
                }
            }, getString(R.string.mumu_user_center_wallet_title));
            //标题大小
            titleBarView.setBackTextSize(host.getResources().getDimension(R.dimen.mumu_sdk_subtitle_text_large));
            //账单
            titleBarView.setSubTitle(getString(R.string.mumu_sdk_wallet_bill), true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.slideToFragment(BillFragments.newInstance(), true);
                }
            });
            walletTab = rootView.findViewById(R.id.mumu_sdk_wallet_tab);
            // 角币tab
            coinTab = rootView.findViewById(R.id.mumu_sdk_wallet_tab_coin);
            coinRedDot = rootView.findViewById(R.id.mumu_sdk_wallet_tab_coin_red_dot);
            // 折扣券
            couponTab = rootView.findViewById(R.id.mumu_sdk_wallet_tab_coupon);
            couponRedDot = rootView.findViewById(R.id.mumu_sdk_wallet_tab_coupon_red_dot);

            loadingView = rootView.findViewById(R.id.mumu_sdk_display_loading);

            // Each coin tab click reselects the tab, swaps panels and requests the coin choices
            // again, so returning to the tab refreshes the balance.
            coinTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    coinTab.setSelected(true);
                    couponTab.setSelected(false);
                    coinPanel.setVisibility(View.VISIBLE);
                    couponPanel.setVisibility(View.GONE);

                    loadCoinChoices();
                }
            });

            // The coupon tab does the same for its panel and also records an analytics event
            // before reloading the coupon list.
            couponTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.trackEvent("coupon_clicked");
                    coinTab.setSelected(false);
                    couponTab.setSelected(true);
                    coinPanel.setVisibility(View.GONE);
                    couponPanel.setVisibility(View.VISIBLE);

                    loadCoupons();
                }
            });
            // These panels are looked up after the tab listeners are attached. That is fine
            // because the listeners only read them when clicked.
            coinPanel = rootView.findViewById(R.id.mumu_sdk_display_coin);
            couponPanel = rootView.findViewById(R.id.mumu_sdk_display_coupon);

            coinPanel.findViewById(R.id.mumu_uc_coin_notice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPage(MumuApiClient.getInstance().getCoinIntroUrl());
                }
            });
            coinLoading = coinPanel.findViewById(R.id.mumu_uc_coin_loading);
            balanceText = coinPanel.findViewById(R.id.mumu_sdk_coin_balance);
            rateText = coinPanel.findViewById(R.id.mumu_sdk_wallet_rate);
            choicesGrid = coinPanel.findViewById(R.id.mumu_sdk_coin_choices);
            // One listener instance is shared by every `CoinChoiceAdapter` created by later loads.
            choiceListener = new CoinChoiceListener() {
                @Override
                public void onChoiceSelected(final CoinChoicesEnvelope.CoinChoiceItem item) {
                    // A null item is ignored. Otherwise a recharge order is created from the
                    // item's price, coins and choice id.
                    if (item != null) {
                        HashMap<String, Object> evParams = new HashMap<>();
                        evParams.put("coin_level_id", item.choiceId);
                        AnalyticsHelper.trackEventWithParams("coin_level_clicked", evParams);
                        MumuApiClient.getInstance().createSdkCoinRechargeOrder(item.price, item.coins, item.getChoiceId(),
                                new EnvelopeCallback<SdkCoinRechargeOrderEnvelope>(host) {
                                    @Override
                                    public void showError(int errorCode, String message) {
                                        // Both callbacks check `isAdded`, so replies that arrive
                                        // after the fragment has left its activity do nothing.
                                        if (isAdded()) {
                                            ToastUtils.showToast(message);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(SdkCoinRechargeOrderEnvelope rechargeOrderEnvelope) {
                                        if (isAdded()) {
                                            HashMap<String, Object> evParams = new HashMap<>();
                                            evParams.put("by_coin_product_id", rechargeOrderEnvelope.data.productId);
                                            evParams.put("by_coin_product_name", rechargeOrderEnvelope.data.productName);
                                            evParams.put("by_coin_product_price", rechargeOrderEnvelope.data.productPrice);
                                            AnalyticsHelper.trackEventWithParams("by_coin_pay_page", evParams);
                                            // Payment starts with the order id, product id, name,
                                            // price and notify URL taken from the order reply.
                                            LaunchActivity.startPayment(host, rechargeOrderEnvelope.data.orderId,
                                                    String.valueOf(rechargeOrderEnvelope.data.productId), rechargeOrderEnvelope.data.productName,
                                                    String.valueOf(rechargeOrderEnvelope.data.productPrice), rechargeOrderEnvelope.data.notify_url,
                                                    null, "", "", 2);
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onCustomSelected(int rate) {
                    HashMap<String, Object> evParams = new HashMap<>();
                    evParams.put("coin_level_id", customChoiceId);
                    AnalyticsHelper.trackEventWithParams("coin_level_clicked", evParams);
                    host.slideToFragment(CoinRechargePageFactory.newInstance(rate, customChoiceId), true);
                }
            };

            couponPanel.findViewById(R.id.mumu_uc_coupon_notice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPage(MumuApiClient.getInstance().getCouponFaqUrl());
                }
            });
            exchangeView = couponPanel.findViewById(R.id.mumu_uc_coupon_exchange_view);
            couponList = couponPanel.findViewById(R.id.mumu_uc_coupon_list);
            placeHolder = couponPanel.findViewById(R.id.mumu_uc_coupon_place_holder);
            couponLoading = couponPanel.findViewById(R.id.mumu_uc_coupon_loading);

            // The exchange listener uses `couponAdapter`, which is only assigned in
            // `onActivityCreated`. An exchange therefore relies on that having run. The new coupon
            // is appended and the placeholder is hidden once the list is no longer empty.
            exchangeView.setExchangeListener(new CouponExchangeView.OnCouponExchangedListener() {
                @Override
                public void onCouponExchanged(@NonNull CouponsEnvelope.Item item) {
                    couponAdapter.addItem(item);
                    placeHolder.setVisibility(couponAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                    couponList.refresh();
                }
            });
        } else {
            // 复用已创建的视图，先从旧的父布局中移除
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // Adding a view that still has a parent throws IllegalStateException. Any pending
            // disappearing transition on the old parent is ended first so that `removeView` really
            // detaches the view.
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        // `getArguments` is assumed non-null, which holds when the fragment comes from
        // `newInstance`.
        tabChoice = getArguments().getString("config_tab_choice");
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new adapter is made on each call and replaces the previous one on the list. Its old
        // coupons are dropped until the next load.
        couponAdapter = new CouponListAdapter(getContext(), false);
        couponAdapter.enableSimpleMode();
        couponList.setAdapter(couponAdapter);
        // load config
        loadWalletConfig();
    }

    private void loadWalletConfig() {
        // Loading starts and the tabs and panels are hidden before the request. The config reply
        // then reveals only what it enables.
        resetViews();

        MumuApiClient.getInstance().getWalletConfig(new EnvelopeCallback<WalletConfigEnvelope>(getActivity()) {

            @Override
            public void showError(int errorCode, String message) {
                if (isAdded()) {
                    ToastUtils.showToast(message);
                    hideLoading();
                }
            }

            @Override
            public void onSuccess(WalletConfigEnvelope data) {
                // The `isAdded` guard drops replies for a detached fragment. Loading is stopped on
                // success and on error.
                if (isAdded()) {
                    showWalletConfig(data);
                    hideLoading();
                }
            }
        });
    }

    private void showWalletConfig(WalletConfigEnvelope data) {
        // A null envelope means no config. In that case all three tab views are forced visible and
        // the coin tab opens.
        if (data != null) {
            // Tabs and red dots are only ever turned visible here, never hidden. If `data.data` is
            // null, no tab is revealed and `walletTab` stays INVISIBLE from `resetViews`, but the
            // NONE branch below still clicks a tab.
            if (data.data != null && data.data.coin != null && data.data.coin.enabled) {
                walletTab.setVisibility(View.VISIBLE);
                coinTab.setVisibility(View.VISIBLE);
                if (data.data.coin.unReadCount > 0) {
                    coinRedDot.setVisibility(View.VISIBLE);
                }
            }
            if (data.data != null && data.data.coupon != null && data.data.coupon.enabled) {
                walletTab.setVisibility(View.VISIBLE);
                couponTab.setVisibility(View.VISIBLE);
                if (data.data.coupon.unReadCount > 0) {
                    couponRedDot.setVisibility(View.VISIBLE);
                }
            }

            // Order of precedence: a tab the server marks as selected wins if the tab choice
            // allows it. Then the tab choice itself is used, then the coin tab, or the coupon tab
            // while the coin tab is hidden. Example: with tab choice "coupon" and only coin marked
            // selected, the result is "NONE" and the coupon tab opens.
            String choice = selectDefaultTab(data);
            if ("coin_recharge".equals(choice)) {
                coinTab.performClick();
            } else if ("coupon".equals(choice)) {
                couponTab.performClick();
            } else if ("NONE".equals(choice)) {
                // When no server-selected tab applies, the requested tab is clicked even if it was
                // not made visible above.
                if ("coupon".equals(tabChoice)) {
                    couponTab.performClick();
                } else if ("coin_recharge".equals(tabChoice)) {
                    coinTab.performClick();
                } else if (coinTab.getVisibility() != View.VISIBLE && couponTab.getVisibility() == View.VISIBLE) {
                    couponTab.performClick();
                } else {
                    coinTab.performClick();
                }
            }
        } else {
            walletTab.setVisibility(View.VISIBLE);
            coinTab.setVisibility(View.VISIBLE);
            couponTab.setVisibility(View.VISIBLE);
            coinTab.performClick();
        }
    }

    /**
     * A flag holds only when the server marks the tab selected, the tab choice is "wallet" or
     * names that tab, and the tab is visible. Coin wins a tie. Example: with tab choice "wallet"
     * and both tabs selected and visible, the result is "coin_recharge".
     */
    private String selectDefaultTab(WalletConfigEnvelope data) {
        boolean coinFlag = data.data != null && data.data.coin != null && data.data.coin.isSelected
                && ("wallet".equals(tabChoice) ||
                "coin_recharge".equals(tabChoice))
                && coinTab.getVisibility() == View.VISIBLE;

        boolean couponFlag = data.data != null && data.data.coupon != null && data.data.coupon.isSelected
                && ("wallet".equals(tabChoice) ||
                "coupon".equals(tabChoice))
                && couponTab.getVisibility() == View.VISIBLE;
        if (coinFlag && couponFlag) {
            return "coin_recharge";
        } else if (coinFlag) {
            // 勾选默认选中
            return "coin_recharge";
        } else if (couponFlag) {
            return "coupon";
        }
        return "NONE";
    }

    private void resetViews() {
        loadingView.startAnimation();
        // INVISIBLE keeps the tab bar's space in the layout while the config loads.
        walletTab.setVisibility(View.INVISIBLE);
        coinPanel.setVisibility(View.GONE);
        couponPanel.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingView.stopAnimation();
    }

    // 接口
    private void loadCoinChoices() {
        // The red dot is cleared as soon as the request is sent, whatever the outcome.
        coinRedDot.setVisibility(View.GONE);
        MumuApiClient.getInstance().getWalletCoinChoices(new ApiErrorCallback(getActivity()) {

            @Override
            public void handleEnvelope(Object result) {
                onCoinChoicesLoaded((CoinChoicesEnvelope) result);
            }

            // `result.data` is read without a null check. A new adapter is built on each success,
            // and `rate` and `customChoiceId` are stored for the custom tile.
            public void onCoinChoicesLoaded(CoinChoicesEnvelope result) {
                super.handleEnvelope(result);

                coinLoading.setVisibility(View.GONE);
                rate = result.data.rate;
                customChoiceId = result.data.customChoiceId;
                balanceText.setText(String.valueOf(result.data.balance));
                coinChoiceAdapter = new CoinChoiceAdapter(result.data.choices, result.data.rate, choiceListener);
                choicesGrid.setAdapter(coinChoiceAdapter);
            }

            @Override
            public void onError(String error) {
                super.onError(error);

                coinLoading.setVisibility(View.GONE);
            }
        });
    }

    private void loadCoupons() {
        couponRedDot.setVisibility(View.GONE);
        MumuApiClient.getInstance().getCoupons(new ApiErrorCallback(getActivity()) {

            @Override
            public void handleEnvelope(Object result) {
                onCouponsLoaded((CouponsEnvelope) result);
            }

            public void onCouponsLoaded(CouponsEnvelope result) {
                // The items are set whatever the result code. The placeholder shows unless the
                // code is 0 and the list is non-empty. Example: code 0 with an empty list still
                // shows the placeholder.
                couponAdapter.setItems(result.getCoupons());
                placeHolder.setVisibility(result.getCode() == 0 && result.getCoupons() != null
                        && !result.getCoupons().isEmpty() ? View.GONE : View.VISIBLE);
                couponList.refresh();
                couponLoading.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                super.onError(error);

                // On failure the list keeps its previous items but the placeholder is shown over
                // it.
                placeHolder.setVisibility(View.VISIBLE);
                couponLoading.setVisibility(View.GONE);
            }
        });
    }

    private void openPage(String url) {
        Logger.d(url);
        WebDialogFragment.show2(getActivity(), url);
    }

    /**
     * Shows the server's choices followed by one extra custom-amount tile, so the count is always
     * the number of choices plus one.
     */
    private class CoinChoiceAdapter extends BaseAdapter {
        private ArrayList<CoinChoicesEnvelope.CoinChoiceItem> choices;
        private ImageLoader imageLoader;
        private ImageLoader.DisplayOptions imageOptions;
        private CoinChoiceListener listener;

        public CoinChoiceAdapter(ArrayList<CoinChoicesEnvelope.CoinChoiceItem> choices, long rate, CoinChoiceListener listener) {
            this.choices = choices;
            this.listener = listener;
            imageLoader = new ImageLoader(getActivity());
            imageOptions = new ImageLoader.DisplayOptions().setCacheOnDisk(true).setCacheInMemory(true);
        }

        @Override
        public int getCount() {
            // 最后一项为自定义金额
            return choices.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // The final position has no envelope item, so the string "custom" stands in for it.
            return i < choices.size() ? choices.get(i) : "custom";
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Row views are recycled. Both branches below set each child's visibility and replace
            // the click listener, so no recycled row keeps another position's state.
            if (view == null) {
                view = View.inflate(getContext(), R.layout.mumu_sdk_coin_choice_item, null);
            }

            TextView price = view.findViewById(R.id.mumu_sdk_coin_choice_price);
            TextView coins = view.findViewById(R.id.mumu_sdk_coin_choice_coins);
            TextView custom = view.findViewById(R.id.mumu_sdk_coin_choice_custom);
            View normal = view.findViewById(R.id.mumu_sdk_coin_choice_normal);
            final ImageView activityIv = view.findViewById(R.id.mumu_sdk_coin_choice_activity_iv);

            if (i < choices.size()) {
                normal.setVisibility(View.VISIBLE);
                custom.setVisibility(View.INVISIBLE);
                final CoinChoicesEnvelope.CoinChoiceItem item = choices.get(i);
                price.setText(String.format("%s元", item.price));
                coins.setText(String.format("%s%s", item.coins, getString(R.string.mumu_sdk_coin_unit)));
                // An item with a label gets its image shown through the disk- and memory-caching
                // loader. Otherwise the image view is removed from layout.
                if (!TextUtils.isEmpty(item.label)) {
                    activityIv.setVisibility(View.VISIBLE);
                    imageLoader.display(item.label, activityIv, imageOptions);
                } else {
                    activityIv.setVisibility(View.GONE);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onChoiceSelected(item);
                    }
                });
            } else {
                normal.setVisibility(View.INVISIBLE);
                custom.setVisibility(View.VISIBLE);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // `rate` here resolves to the fragment field, since the constructor
                        // parameter is out of scope. Its value is read at click time.
                        listener.onCustomSelected(rate);
                    }
                });
            }
            return view;
        }
    }

    /**
     * Separates the two kinds of tile click so the fragment handles fixed choices and the custom
     * amount differently.
     */
    private interface CoinChoiceListener {
        void onChoiceSelected(CoinChoicesEnvelope.CoinChoiceItem choiceItem);

        void onCustomSelected(int rate);
    }
}
