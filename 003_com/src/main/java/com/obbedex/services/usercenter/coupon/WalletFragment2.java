/*
 * Hosts a two-tab wallet screen, with one tab for buying coins and one for coupons. onCreateView
 * builds and caches the view tree once and wires every click handler. onActivityCreated then
 * attaches the coupon adapter and calls loadWallet, which fetches the wallet config, reveals the
 * enabled tabs and selects a default one by simulating a click. Each tab click swaps the visible
 * panel and refetches that panel's data, so loadCoinChoices or loadCoupons runs on every
 * selection. Picking a coin package creates an order on the server and opens payment, while the
 * extra last grid cell leads to a custom-amount page using the rate and id stored by the last coin
 * fetch.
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

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.CoinChoicesEnvelope;
import com.obbedex.services.api.envelope.CouponsEnvelope;
import com.obbedex.services.api.envelope.SdkCoinRechargeOrderEnvelope;
import com.obbedex.services.api.envelope.WalletConfigEnvelope;
import com.obbedex.services.api.network.JsonCallback;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.image.ImageLoader;
import com.obbedex.services.usercenter.bill.BillFragments;
import com.obbedex.services.usercenter.recharge.CoinRechargePageFactory;
import com.obbedex.services.util.AnalyticsUtils;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.Logger;
import com.obbedex.services.util.ResourceIds;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLinearListView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class WalletFragment2 extends FormFragment {
    /**
     * Read again in each onCreateView; the values compared against it are "wallet",
     * "coin_recharge" and "coupon".
     */
    private String tabChoice; // config_tab_choice, the tab item to select
    private View rootView;
    private View coinTab;
    private View couponTab;
    private View coinUnreadDot;
    private View couponUnreadDot;
    private View coinPanel;
    private View couponPanel;
    private View coinLoading;
    private LoadingView pageLoading;
    private View tabsLayout;
    private TextView balanceView;
    private TextView coinTipView;
    private MuMuLinearListView couponList;
    private LoadingView couponLoading;
    private View couponEmptyView;
    private CouponListAdapter couponAdapter;
    private GridView coinGrid;
    private CoinChoiceAdapter coinChoiceAdapter;
    private CouponExchangeView couponExchangeView;
    /**
     * Rate and custom-choice id from the most recent coin choices response. Both stay 0 until
     * loadCoinChoices succeeds, and the custom grid cell and the recharge page read them.
     */
    private int coinRate;
    private int customChoiceId;

    private CoinChoiceListener coinChoiceListener;

    /**
     * Connects grid cells to purchase actions: either a preset package or the trailing
     * custom-amount cell.
     */
    private interface CoinChoiceListener {
        void onChoiceClick(CoinChoicesEnvelope.CoinChoiceItem choiceItem);

        void onCustomAmountClick(int coinRate);
    }

    /**
     * Stores the requested tab in the arguments so it survives fragment recreation and is read
     * back in onCreateView.
     */
    public static WalletFragment2 newInstance(String tabChoice) {
        Bundle bundle = new Bundle();
        bundle.putString("config_tab_choice", tabChoice);

        WalletFragment2 fragment = new WalletFragment2();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resizes the host container on every view creation, including when the cached tree is
        // reused.
        host.setContainerSize(getResources().getDimensionPixelOffset(ResourceIds.DimenRes.walletContainerWidth), getResources().getDimensionPixelOffset(ResourceIds.DimenRes.walletContainerHeight));
        // The view tree is built once and kept in rootView; later calls reuse it with its
        // listeners and loaded content intact.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutRes.walletFragment, container, false);
            TitleBarView titleBarView = (TitleBarView)rootView.findViewById(ResourceIds.IdRes2.titleBar);
            titleBarView.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // handlePayStatus gets the first chance to consume the close; only a false
                    // result closes the activity.
                    if(!host.handlePayStatus()) {
                        host.closeActivity2();
                    }
                }
            });
            titleBarView.showBackTitle(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.goBack();
                }
            }, getString(ResourceIds.StringRes.walletTitle));
            titleBarView.setBackTextSize(host.getResources().getDimension(ResourceIds.DimenRes.titleBackTextSize));
            titleBarView.setSubTitle(getString(ResourceIds.StringRes.billTitle), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.slideToFragment(BillFragments.newInstance(), true);
                }
            });
            tabsLayout = rootView.findViewById(ResourceIds.IdRes2.walletTabs);
            coinTab = rootView.findViewById(ResourceIds.IdRes2.coinTab);
            coinUnreadDot = rootView.findViewById(ResourceIds.IdRes2.coinTabUnread);
            couponTab = rootView.findViewById(ResourceIds.IdRes2.couponTab);
            couponUnreadDot = rootView.findViewById(ResourceIds.IdRes2.couponTabUnread);
            pageLoading = (LoadingView)rootView.findViewById(ResourceIds.IdRes2.walletLoading);
            // applyWalletConfig also triggers these handlers through performClick, so they are the
            // single path for switching panels and loading panel data.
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
            couponTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.trackEvent("coupon_clicked");

                    coinTab.setSelected(false);
                    couponTab.setSelected(true);
                    coinPanel.setVisibility(View.GONE);
                    couponPanel.setVisibility(View.VISIBLE);

                    loadCoupons();
                }
            });
            // The tab handlers above read these panels; they can only run on a click, which comes
            // after this assignment.
            coinPanel = rootView.findViewById(ResourceIds.IdRes2.coinPanel);
            couponPanel = rootView.findViewById(ResourceIds.IdRes2.couponPanel);
            View coinFaqView = coinPanel.findViewById(ResourceIds.IdRes2.coinFaq);
            coinFaqView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(MumuApiClient.getInstance().getCoinIntroUrl());
                }
            });
            coinLoading = coinPanel.findViewById(ResourceIds.IdRes2.coinLoading);
            balanceView = (TextView)coinPanel.findViewById(ResourceIds.IdRes2.coinBalance);
            coinTipView = (TextView)coinPanel.findViewById(ResourceIds.IdRes2.coinTip);
            coinGrid = (GridView)coinPanel.findViewById(ResourceIds.IdRes2.coinChoiceGrid);

            // Created before any adapter exists and handed to each CoinChoiceAdapter built in
            // loadCoinChoices.
            coinChoiceListener = new CoinChoiceListener() {
                @Override
                public void onChoiceClick(final CoinChoicesEnvelope.CoinChoiceItem choiceItem) {
                    if (choiceItem != null) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("coin_level_id", choiceItem.choiceId);
                        AnalyticsUtils.trackEventWithParams("coin_level_clicked", params);

                        // The server creates the order, and only its response carries the order id
                        // and product details needed to open payment.
                        MumuApiClient.getInstance().createSdkCoinRechargeOrder(choiceItem.price, choiceItem.coins, choiceItem.getChoiceId(), new EnvelopeCallback<SdkCoinRechargeOrderEnvelope>(host) {
                            @Override
                            public void showError(int errCode, String errMsg) {
                                if (isAdded()) {
                                    ToastUtils.showToast(errMsg);
                                }
                            }

                            @Override
                            public void onSuccess(SdkCoinRechargeOrderEnvelope envelope) {
                                // Skips all work when the response arrives after the fragment has
                                // been detached from its activity.
                                if (isAdded()) {
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("by_coin_product_id", envelope.data.productId);
                                    params.put("by_coin_product_name", envelope.data.productName);
                                    params.put("by_coin_product_price", envelope.data.productPrice);
                                    AnalyticsUtils.trackEventWithParams("by_coin_pay_page", params);

                                    LaunchActivity.startPayment(
                                            host, envelope.data.orderId,
                                            String.valueOf(envelope.data.productId),
                                            envelope.data.productName, String.valueOf(envelope.data.productPrice),
                                            envelope.data.notify_url, null, "", "",
                                            2);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCustomAmountClick(int coinRate) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("coin_level_id", customChoiceId);
                    AnalyticsUtils.trackEventWithParams("coin_level_clicked", params);

                    host.slideToFragment(CoinRechargePageFactory.newInstance(coinRate, customChoiceId), true);
                }
            };

            View couponFaqView = couponPanel.findViewById(ResourceIds.IdRes2.couponFaq);
            couponFaqView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(MumuApiClient.getInstance().getCouponFaqUrl());
                }
            });

            couponExchangeView = (CouponExchangeView)couponPanel.findViewById(ResourceIds.IdRes2.couponExchange);
            couponList = (MuMuLinearListView)couponPanel.findViewById(ResourceIds.IdRes2.couponList);
            couponEmptyView = couponPanel.findViewById(ResourceIds.IdRes2.couponEmpty);
            couponLoading = (LoadingView)couponPanel.findViewById(ResourceIds.IdRes2.couponLoading);

            // couponAdapter is only created in onActivityCreated, so this listener relies on that
            // having run before an exchange completes.
            couponExchangeView.setExchangeListener(new CouponExchangeView.OnCouponExchangedListener() {
                @Override
                public void onCouponExchanged(@NonNull CouponsEnvelope.Item coupon) {
                    // Adds the redeemed coupon locally instead of refetching, then recomputes the
                    // empty state from the adapter.
                    couponAdapter.addItem(coupon);

                    couponEmptyView.setVisibility(couponAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                    couponList.refresh();
                }
            });
        } else {
            // On reuse the cached tree may still be attached to its previous container. Ending any
            // pending transition first lets removeView detach it, so it can be returned again
            // without a second parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        tabChoice = getArguments().getString("config_tab_choice");

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new adapter is attached each time the activity is created, so earlier coupon items are
        // dropped and loadWallet fetches fresh data.
        couponAdapter = new CouponListAdapter(getContext(), false);
        couponAdapter.enableSimpleMode();
        couponList.setAdapter(couponAdapter);

        loadWallet();
    }

    /**
     * Hides the tabs and panels, then requests the wallet config. The page spinner stops on either
     * outcome, and the UI is only touched while the fragment is added.
     */
    private void loadWallet() {
        resetViews();

        MumuApiClient.getInstance().getWalletConfig(new EnvelopeCallback<WalletConfigEnvelope>(getActivity()) {
            @Override
            public void showError(int errCode, String errMsg) {
                if (isAdded()) {
                    ToastUtils.showToast(errMsg);
                    hideLoading();
                }
            }

            @Override
            public void onSuccess(WalletConfigEnvelope envelope) {
                if (isAdded()) {
                    applyWalletConfig(envelope);
                    hideLoading();
                }
            }
        });
    }

    /**
     * Order matters here: tab visibility is set first because pickDefaultTab and the fallback
     * branch both read it. The tab bar shows if either feature is enabled, and a disabled feature
     * leaves its tab view's visibility unchanged.
     */
    private void applyWalletConfig(WalletConfigEnvelope envelope) {
        if (envelope != null) {
            // if coin config is enable, then use it!
            boolean coin_recharge_enabled = envelope.data != null && envelope.data.coin != null && envelope.data.coin.enabled;
            if (coin_recharge_enabled) {
                tabsLayout.setVisibility(View.VISIBLE);
                coinTab.setVisibility(View.VISIBLE);

                // The unread dot is only switched on here; loadCoinChoices switches it off once
                // the tab is opened.
                if (envelope.data.coin.unReadCount > 0) {
                    coinUnreadDot.setVisibility(View.VISIBLE);
                }
            }

            // if coupon config is enable, then use it!
            boolean coupon_enabled = envelope.data != null && envelope.data.coupon != null && envelope.data.coupon.enabled;

            if (coupon_enabled) {
                tabsLayout.setVisibility(View.VISIBLE);
                couponTab.setVisibility(View.VISIBLE);

                if (envelope.data.coupon.unReadCount > 0) {
                    couponUnreadDot.setVisibility(View.VISIBLE);
                }
            }

            // Worked case: tabChoice "wallet" with both features enabled and both flagged selected
            // gives "coin_recharge", so the coin tab opens.
            String type = pickDefaultTab(envelope);
            if ("coin_recharge".equals(type)) {
                coinTab.performClick();
            } else if ("coupon".equals(type)) {
                couponTab.performClick();
            } else if ("NONE".equals(type)) {
                if ("coupon".equals(tabChoice)) {
                    couponTab.performClick();
                } else if ("coin_recharge".equals(tabChoice)) {
                    coinTab.performClick();
                } else if (coinTab.getVisibility() != View.VISIBLE && couponTab.getVisibility() == View.VISIBLE) {
                    couponTab.performClick();
                } else {
                    // default coin recharge
                    coinTab.performClick();
                }
            }

        } else {
            // Without a config, both tabs are shown and coins is selected.
            tabsLayout.setVisibility(View.VISIBLE);
            // display tabs
            coinTab.setVisibility(View.VISIBLE);
            couponTab.setVisibility(View.VISIBLE);

            coinTab.performClick();
        }
    }

    /**
     * Returns "coin_recharge", "coupon" or "NONE". A tab qualifies only when the server flags it
     * selected, the requested tab is "wallet" or that tab's own name, and the tab is visible;
     * coins win a tie.
     */
    private String pickDefaultTab(WalletConfigEnvelope envelope) {
        String defaultType = "NONE";

        boolean coinSelected = envelope.data != null && envelope.data.coin != null &&
                envelope.data.coin.isSelected &&
                ("wallet".equals(tabChoice) || "coin_recharge".equals(tabChoice)) && coinTab.getVisibility() == View.VISIBLE;
        boolean couponSelected = envelope.data != null && envelope.data.coupon != null &&
                envelope.data.coupon.isSelected &&
                ("wallet".equals(tabChoice) || "coupon".equals(tabChoice)) && couponTab.getVisibility() == View.VISIBLE;

        if (coinSelected && couponSelected) {
            defaultType = "coin_recharge";
        } else if (coinSelected) {
            defaultType = "coin_recharge";
        } else if (couponSelected) {
            defaultType = "coupon";
        }
        return defaultType;
    }

    private void resetViews() {
        pageLoading.startAnimation();
        // INVISIBLE keeps the tab bar's space in the layout while the config loads; the panels
        // stay GONE until a tab is clicked.
        tabsLayout.setVisibility(View.INVISIBLE);
        coinPanel.setVisibility(View.GONE);
        couponPanel.setVisibility(View.GONE);
    }

    private void hideLoading() {
        pageLoading.stopAnimation();
    }

    /**
     * Grid adapter over the preset packages plus one trailing custom-amount cell; clicks are
     * forwarded to the shared listener.
     */
    private class CoinChoiceAdapter extends BaseAdapter {
        private ArrayList<CoinChoicesEnvelope.CoinChoiceItem> choices;
        private CoinChoiceListener listener;

        private ImageLoader imageLoader;
        private ImageLoader.DisplayOptions imageOptions;

        public CoinChoiceAdapter(ArrayList<CoinChoicesEnvelope.CoinChoiceItem> items, long rate, CoinChoiceListener listener) {
            choices = items;
            this.listener = listener;

            imageLoader = new ImageLoader(getActivity());
            // Label images are cached both in memory and on disk.
            imageOptions = new ImageLoader.DisplayOptions().setCacheInMemory(true).setCacheOnDisk(true);
        }

        @Override
        public int getCount() {
            // With three presets the count is 4, and position 3 is the custom cell.
            return choices.size() + 1;// plus the custom choice item
        }

        @Override
        public Object getItem(int position) {
            // The trailing position has no model object, so it returns the string "custom".
            return position < choices.size() ? choices.get(position) : "custom";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView = convertView;
            if (contentView == null) {
                contentView = View.inflate(getContext(), ResourceIds.LayoutRes.coinChoiceItem, null);
            }
            TextView priceView = (TextView)contentView.findViewById(ResourceIds.IdRes2.coinChoicePrice);
            TextView coinView = (TextView)contentView.findViewById(ResourceIds.IdRes2.coinChoiceCoins);
            TextView customAmountLabelView = (TextView)contentView.findViewById(ResourceIds.IdRes2.coinChoiceCustom);
            View arrowView = contentView.findViewById(ResourceIds.IdRes2.coinChoiceArrow);
            final ImageView labelIconView = (ImageView)contentView.findViewById(ResourceIds.IdRes2.coinChoiceLabel);
            // Reset on every bind because a recycled cell may still show a previous package's
            // label.
            labelIconView.setVisibility(View.GONE);

            if (position < choices.size()) {
                arrowView.setVisibility(View.VISIBLE);
                customAmountLabelView.setVisibility(View.INVISIBLE);

                final CoinChoicesEnvelope.CoinChoiceItem choice = choices.get(position);
                // Price is followed by the yuan character, and coins by the localized unit string.
                priceView.setText(String.format("%s元", choice.price));
                coinView.setText(String.format("%s%s", choice.coins, getString(ResourceIds.StringRes.coinUnit)));
                if (!TextUtils.isEmpty(choice.label)) {
                    labelIconView.setVisibility(View.VISIBLE);
                    imageLoader.display(choice.label, labelIconView, imageOptions);
                }

                // A fresh listener is set on each bind, so a recycled cell always reports the
                // package it currently shows.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onChoiceClick(choice);
                    }
                });
            } else {
                // 自定义金额
                arrowView.setVisibility(View.INVISIBLE);
                customAmountLabelView.setVisibility(View.VISIBLE);

                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the fragment's coinRate field as it stands at click time.
                        listener.onCustomAmountClick(coinRate);
                    }
                });
            }

            return contentView;
        }

    }

    private void loadCoinChoices() {
        // Opening the tab clears its unread dot at once, before the request finishes.
        coinUnreadDot.setVisibility(View.GONE);

        MumuApiClient.getInstance().getCoinChoices(new JsonCallback<CoinChoicesEnvelope>(getActivity()) {
            @Override
            public void onSuccess(CoinChoicesEnvelope envelope) {
                // Calls the base handler first, then stores the rate and custom id before building
                // the adapter so the custom cell reads current values.
                super.onSuccess(envelope);

                coinLoading.setVisibility(View.GONE);

                coinRate = envelope.data.rate;
                customChoiceId = envelope.data.customChoiceId;
                balanceView.setText(String.valueOf(envelope.data.balance));
                // Each load builds a new adapter and replaces the old one.
                coinChoiceAdapter = new CoinChoiceAdapter(envelope.data.choices, envelope.data.rate, coinChoiceListener);
                coinGrid.setAdapter(coinChoiceAdapter);
            }

            @Override
            public void handleCustomMessage(String customMsg) {
                super.handleCustomMessage(customMsg);
                // On a custom message the spinner is hidden and the previous grid, if any, stays
                // as it was.
                coinLoading.setVisibility(View.GONE);
            }
        });
    }

    private void loadCoupons() {
        couponUnreadDot.setVisibility(View.GONE);

        MumuApiClient.getInstance().getCoupons(new JsonCallback<CouponsEnvelope>(getActivity()) {
            @Override
            public void onSuccess(CouponsEnvelope couponsEnvelope) {
                // The empty view shows unless the response code is 0 and the list is non-empty;
                // for example, code 0 with an empty list shows it.
                couponAdapter.setItems(couponsEnvelope.getCoupons());
                couponEmptyView.setVisibility(couponsEnvelope.getCode() == 0 && couponsEnvelope.getCoupons() != null && !couponsEnvelope.getCoupons().isEmpty() ? View.GONE : View.VISIBLE);
                couponList.refresh();
                couponLoading.setVisibility(View.GONE);
            }

            @Override
            public void handleCustomMessage(String customMsg) {
                // Shows the empty view and hides the spinner, leaving the adapter's items
                // unchanged.
                super.handleCustomMessage(customMsg);
                couponEmptyView.setVisibility(View.VISIBLE);
                couponLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Logs the url at debug level and opens it in a web dialog over the current activity.
     */
    private void openLink(String url) {
        Logger.d(url);
        WebDialogFragment.show2(getActivity(), url);
    }
}
