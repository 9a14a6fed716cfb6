/*
 * Shows the wallet's order history in two tabs over one list view. Clicking a tab marks it
 * selected, clears the list, shows a loading text and requests page 1 of its history; the answer
 * is turned into two-line rows and shown only if that tab is still selected and the fragment is
 * still added. The coin tab is clicked in code when the view is built, so its history loads first.
 */
package com.obbedex.services.usercenter.bill;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.NormalConsumeHistoryOrdersEnvelope;
import com.obbedex.services.api.envelope.SdkCoinHistoryOrdersEnvelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.EnvelopeCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The wallet's bills: one tab lists the coin recharges (wallet/coin/order/history), the other the
 * payments (wallet/order/history). Each tab shows the first page of its history when selected.
 */
public class BillFragments extends FormFragment {
    /**
     * Only the first page of this size is ever requested.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The keys row fills, in the order of the two text ids of simple_list_item_2: title on the
     * first line, detail on the second.
     */
    private static final String[] FROM = {"title", "detail"};
    private static final int[] TO = {android.R.id.text1, android.R.id.text2};

    private View coinTab;
    private View consumeTab;
    private ListView listView;
    private TextView emptyView;

    public static BillFragments newInstance() {
        return new BillFragments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mumu_sdk_bill, container, false);
        bindWalletTitleBar(root, R.string.mumu_sdk_wallet_bill);
        listView = (ListView) root.findViewById(R.id.mumu_sdk_bill_list);
        emptyView = (TextView) root.findViewById(R.id.mumu_sdk_bill_empty);
        coinTab = root.findViewById(R.id.mumu_sdk_bill_tab_coin);
        consumeTab = root.findViewById(R.id.mumu_sdk_bill_tab_consume);
        coinTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(coinTab);
                // Page 1 with PAGE_SIZE entries; the answer arrives in onSuccess or showError.
                MumuApiClient.getInstance().getSdkCoinHistoryOrders(1, PAGE_SIZE, new EnvelopeCallback<SdkCoinHistoryOrdersEnvelope>(host) {
                    @Override
                    public void showError(int code, String msg) {
                        // The error message is shown in the empty view in place of rows.
                        showRows(v, null, msg);
                    }

                    @Override
                    public void onSuccess(SdkCoinHistoryOrdersEnvelope envelope) {
                        List<HashMap<String, String>> rows = new ArrayList<>();
                        if (envelope.items != null) {
                            for (SdkCoinHistoryOrdersEnvelope.Item item : envelope.items) {
                                // The amount is the coin count followed by the coin unit string.
                                rows.add(row(item.title, item.coins + getString(R.string.mumu_sdk_coin_unit), item.createTime));
                            }
                        }
                        showRows(v, rows, null);
                    }
                });
            }
        });
        consumeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectTab(consumeTab);
                MumuApiClient.getInstance().getNormalHistoryOrders(1, PAGE_SIZE, new EnvelopeCallback<NormalConsumeHistoryOrdersEnvelope>(host) {
                    @Override
                    public void showError(int code, String msg) {
                        showRows(v, null, msg);
                    }

                    @Override
                    public void onSuccess(NormalConsumeHistoryOrdersEnvelope envelope) {
                        List<HashMap<String, String>> rows = new ArrayList<>();
                        if (envelope.items != null) {
                            for (NormalConsumeHistoryOrdersEnvelope.Item item : envelope.items) {
                                // The price is formatted through the final-price string resource.
                                rows.add(row(item.title, getString(R.string.mumu_sdk_pay_price_final, item.price), item.createTime));
                            }
                        }
                        showRows(v, rows, null);
                    }
                });
            }
        });
        // Runs the coin tab's listener, so the page opens on that tab with its request already
        // sent.
        coinTab.performClick();
        return root;
    }

    private void selectTab(View tab) {
        coinTab.setSelected(tab == coinTab);
        consumeTab.setSelected(tab == consumeTab);
        // Dropping the adapter keeps the other tab's rows from showing while this tab loads.
        listView.setAdapter(null);
        emptyView.setText(R.string.mumu_sdk_loading);
        emptyView.setVisibility(View.VISIBLE);
    }

    /** createTime is in seconds. */
    private HashMap<String, String> row(String title, String amount, long createTime) {
        HashMap<String, String> row = new HashMap<>();
        row.put("title", title);
        // Seconds are multiplied by 1000 as a long, so createTime 60 becomes 60000 ms; the text
        // uses the default locale and time zone.
        row.put("detail", amount + "  " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(createTime * 1000)));
        return row;
    }

    /** Answers for a tab that is no longer selected, or that come after the page closed, are dropped. */
    private void showRows(View tab, @Nullable List<HashMap<String, String>> rows, @Nullable String error) {
        // Drops an answer that arrives after the user switched tabs or after the fragment was
        // removed.
        if (!isAdded() || !tab.isSelected()) {
            return;
        }
        // A null or empty list shows the error if there is one, otherwise the empty-bill text.
        if (rows == null || rows.isEmpty()) {
            emptyView.setText(error != null ? error : getString(R.string.mumu_sdk_bill_empty));
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2, FROM, TO));
        }
    }
}
