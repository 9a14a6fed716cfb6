/*
 * Shows the signed-in user's coupons as a plain list, with a header for redeeming a code, a
 * placeholder for the empty case and a spinner while loading. The view is inflated once and kept
 * when the fragment is recreated. onActivityCreated then adds the header, attaches the adapter and
 * starts the fetch, and it does so only the first time. The fetch result fills the adapter, and a
 * redeemed coupon goes to the top. A notice opens an FAQ page in a web dialog, passing client and
 * device details as query parameters.
 */
package com.obbedex.services.usercenter.coupon;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.CouponsEnvelope;
import com.obbedex.services.api.network.CouponApiCallback;
import com.obbedex.services.core.LaunchFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.usercenter.UserCenterFragment;
import com.obbedex.services.util.GameEventReporter;
import com.obbedex.services.util.Logger;
import com.obbedex.services.util.MuMuChannelUtil;
import com.obbedex.services.view.ProgressBarView;
import com.obbedex.services.view.TitleBarView;

public class CouponFragment extends LaunchFragment {

    private View rootView;
    private ListView listView;
    private View placeHolderView;
    private ProgressBarView loadingView;

    private CouponAdapter adapter;

    public static CouponFragment newInstance() {
        return new CouponFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so coming back to this fragment reuses it with its
        // list and loaded data instead of inflating it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_coupon_display, container, false);
            View notice;

            TitleBarView titleBar = (TitleBarView) rootView.findViewById(R.id.title_bar_view);
            titleBar.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchActivity.closeActivity2();
                }
            });
            titleBar.showBackTitle(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back pushes a new user center fragment instead of popping this one.
                    launchActivity.pushFragment(UserCenterFragment.newInstance());
                }
            }, getString(R.string.mumu_user_center_coupon_title));

            notice = rootView.findViewById(R.id.mumu_uc_coupon_notice);
            notice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is reported as a tracking event before the page opens.
                    GameEventReporter.setTrackingUser(getActivity(), "instructions_coupon");
                    openFaq();
                }
            });

            listView = (ListView) rootView.findViewById(R.id.mumu_uc_coupon_list);
            placeHolderView = rootView.findViewById(R.id.mumu_uc_coupon_place_holder);
            loadingView = (ProgressBarView) rootView.findViewById(R.id.mumu_uc_coupon_loading);

            listView.setCacheColorHint(Color.WHITE);
            listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_coupon_list_divider_height));
        } else {
            // A reused view may still be attached to its old container, and adding it again
            // without removing it first throws IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header count acts as a once-only flag: with a reused view the header is already
        // there, so the adapter is not rebuilt and the coupons are not loaded twice.
        if (listView.getHeaderViewsCount() <= 0) {
            // The header is added before setAdapter, which older ListView versions require.
            listView.addHeaderView(new CouponExchangeView(getContext())
                    .setExchangeListener(new CouponExchangeView.OnCouponExchangedListener() {
                        @Override
                        public void onCouponExchanged(@NonNull CouponsEnvelope.Item coupon) {
                            adapter.addItem(coupon);
                            // isEmpty asks the adapter, so the header row does not count; right
                            // after an insert the adapter holds at least one item, so the
                            // placeholder is hidden.
                            placeHolderView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }));
            adapter = new CouponAdapter(getContext());
            // This screen only lists coupons, with no selected, disabled or expired states.
            adapter.setPlainMode();
            listView.setAdapter(adapter);

            loadCoupons();
        }
    }

    private void loadCoupons() {
        LoginInfo loginInfo = DataManager.getInstance(getActivity()).getActiveLogin();
        // With no active login the request is sent with an empty token.
        String token = loginInfo == null ? "" : loginInfo.getToken();

        String deviceID = DataManager.getInstance(getActivity()).getDeviceId();
        MumuApi.getInstance().getCoupons(deviceID, token,
                new CouponApiCallback(getActivity()) {

                    @Override
                    public void onSuccess(Object response) {
                        handleCoupons((CouponsEnvelope) response);
                    }

                    void handleCoupons(CouponsEnvelope response) {
                        // The items are set even when the code is non-zero, and setItems treats a
                        // null list as empty.
                        adapter.setItems(response.getCoupons());
                        // The placeholder is hidden only when the code is 0 and the list is
                        // non-empty; for example, code 0 with no coupons still shows it.
                        placeHolderView.setVisibility(
                                response.getCode() == 0 && response.getCoupons() != null && !response.getCoupons().isEmpty() ?
                                        View.GONE : View.VISIBLE);
                        // The spinner is hidden on both the success path and the error path.
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        placeHolderView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    private void openFaq() {
        // Each value goes through appendQueryParameter, which encodes it; the app id is looked up
        // with MuMuApi.getMetaData.
        String url = Uri.parse("https://sdk.coupon-service.example/api/v1/other/coupon_faq")
                .buildUpon()
                .appendQueryParameter("cv", "2.4.0")
                .appendQueryParameter("ci", DataManager.getInstance(getActivity()).getClientId())
                .appendQueryParameter("app_id", MuMuApi.getMetaData(getActivity(), "mumu.sdk.app_id"))
                .appendQueryParameter("device_id", DataManager.getInstance(getActivity()).getDeviceId())
                .appendQueryParameter("sub_channel", MuMuChannelUtil.getChannel(getActivity()))
                .build().toString();
        Logger.debugInner(url);
        WebDialogFragment.show2(getActivity(), url);
    }
}
