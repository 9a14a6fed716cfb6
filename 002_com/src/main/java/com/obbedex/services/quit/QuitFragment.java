/*
 * Quit dialog. Confirm, cancel, the close button and the back key each report the choice through
 * dispatchQuit on MuMuApiImpl's handler and then close the host through exitApp. True is sent only
 * for confirm; every other path sends false. The dialog also shows one advert. It is fetched from
 * the API only when a logged-in token exists, and a built-in image replaces it on any failure.
 */
package com.obbedex.services.quit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.AdsEnvelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.image.ImageLoader;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.TitleBarView;

/**
 * 退出界面
 */

public class QuitFragment extends Fragment implements BackPressHandler {

    /**
     * Filled with either the first fetched advert or the default image. Once an advert has loaded,
     * a click opens its url.
     */
    private ImageView adImage;

    public static QuitFragment newInstance() {
        return new QuitFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.mumu_sdk_quit, container, false);

        final TitleBarView titleBarView = (TitleBarView) contentView.findViewById(R.id.title_bar_view);
        titleBarView.showIconTitle(R.drawable.mumu_sdk_icon_quit, getString(R.string.mumu_sdk_exit_game));
        // The close button counts as cancel, not confirm.
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelQuit();
            }
        });
        adImage = (ImageView) contentView.findViewById(R.id.mumu_sdk_exit_img);
        contentView.findViewById(R.id.mumu_sdk_exit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuit();
            }
        });


        contentView.findViewById(R.id.mumu_sdk_exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelQuit();
            }
        });

        // The ad is requested after the views are bound, so adImage is set before any callback
        // uses it.
        loadAd();
        return contentView;
    }

    private void confirmQuit() {
        // The game is told first; exitApp then closes the dialog whichever choice was made.
        MuMuApiImpl.getInstance().getHandler().dispatchQuit(true);
        exitApp();
    }

    /** The back key answers as the cancel button does. */
    @Override
    public boolean onBackPressed() {
        cancelQuit();
        return true;
    }

    private void cancelQuit() {
        MuMuApiImpl.getInstance().getHandler().dispatchQuit(false);
        exitApp();
    }

    /**
     * A LaunchActivity host is closed through its own closeActivity2(). Any other host is simply
     * finished.
     * A detached fragment does nothing.
     */
    private void exitApp() {
        if (getActivity() instanceof LaunchActivity) {
            ((LaunchActivity) getActivity()).closeActivity2();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void loadAd() {
        // A detached fragment starts no request, since the callback and ImageLoader need an
        // activity.
        if (getActivity() == null) return;

        LoginInfo info = UserDataManager.getInstance().getLoginInfo();
        // Without a stored token, the API is not called and the default image shows at once.
        if (info == null || TextUtils.isEmpty(info.getToken())) {
            showDefaultAd();
            return;
        }

        MumuApiClient.getInstance().getAds(new EnvelopeCallback<AdsEnvelope>(getActivity()) {
            @Override
            public void showError(int errorCode, String errorMsg) {
                // Results that arrive after the activity is gone or finishing are dropped, so no
                // view is touched.
                if (QuitFragment.this.getActivity() == null || QuitFragment.this.getActivity().isFinishing()) return;

                showDefaultAd();
            }

            @Override
            public void onSuccess(final AdsEnvelope envelope) {
                if (QuitFragment.this.getActivity() == null || QuitFragment.this.getActivity().isFinishing()) return;

                if (envelope == null || envelope.getAds() == null || envelope.getAds().isEmpty()) {
                    showDefaultAd();
                } else {
                    // Only the first advert is used; the rest are ignored.
                    final AdsEnvelope.Ad ad = envelope.getAds().get(0);
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The url opens in whatever app handles ACTION_VIEW, in a new
                                // task. A bad url or a missing handler is logged and ignored.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(ad.getUrl()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                QuitFragment.this.startActivity(intent);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });

                    ImageLoader.DisplayOptions options = new ImageLoader.DisplayOptions();
                    options.setResize(true);
                    // The image is decoded at the view's measured size at the time the response
                    // arrives.
                    options.setSize(adImage.getMeasuredWidth(), adImage.getMeasuredHeight());

                    ImageLoader imageLoader = new ImageLoader(QuitFragment.this.getActivity());
                    imageLoader.loadWithOptions(ad.getImage(), new ImageLoader.Callback() {
                        @Override
                        public void onSuccess(Bitmap bmp) {
                            adImage.setImageBitmap(bmp);
                        }

                        @Override
                        public void onFailure() {
                            // A failed image load falls back to the default image, but the click
                            // listener set above stays.
                            showDefaultAd();
                        }
                    }, options);
                }
            }

        });
    }

    private void showDefaultAd() {
        adImage.setImageResource(R.drawable.mumu_sdk_default_quit_ad_img);
    }


}
