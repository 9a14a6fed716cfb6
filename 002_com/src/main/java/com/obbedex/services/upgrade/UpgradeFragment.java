/*
 * Presents a server-announced upgrade and drives its download through the shared UpgradeManager.
 * The manager's listener callbacks move the screen through the Status values. The listener is
 * registered when the view is created and removed when it is destroyed. One button starts, resumes
 * or retries the download, or installs once it is done. The later button closes the host and is
 * hidden for a forced upgrade.
 */
package com.obbedex.services.upgrade;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.envelope.UpgradeEnvelope;
import com.obbedex.services.api.envelope.UpgradeInfo;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.view.MuMuUpgradeView;

/**
 * Offers the upgrade the server announced: its version and tips, then the download's progress and
 * the install. A forced upgrade can't be put off.
 */
public class UpgradeFragment extends FormFragment implements BackPressHandler {

    public enum Status {
        DOWNLOAD, ERROR, DONE, PAUSE
    }

    private UpgradeInfo info;
    private MuMuUpgradeView upgradeView;
    private Button button;
    /**
     * Null until the first listener callback, so a first tap downloads without the retry flag.
     */
    private Status status;

    public static UpgradeFragment newInstance(@NonNull UpgradeEnvelope envelope) {
        UpgradeFragment fragment = new UpgradeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", envelope);
        fragment.setArguments(bundle);
        return fragment;
    }

    private final UpgradeManager.UpgradeListener listener = new UpgradeManager.UpgradeListener() {
        @Override
        public void onCheckStart() {
        }

        @Override
        public void onProgress(long done, long total) {
            // Multiplies before dividing to keep integer precision; for example, 512 done of 2048
            // total gives 51200 / 2048 = 25.
            int percent = (int) (done * 100 / total);
            upgradeView.updateProgress(percent, percent + "%");
        }

        @Override
        public void onDownloadStart(@NonNull UpgradeInfo info) {
            show(Status.DOWNLOAD);
        }

        @Override
        public void onNoUpgrade() {
        }

        @Override
        public void onDownloadComplete() {
            show(Status.DONE);
            // The install starts as soon as the download completes; the button then stays as a
            // manual way to run the install again.
            UpgradeManager.instance.install(getContext());
        }

        @Override
        public void onDownloadFailed(int code, String message) {
            show(Status.ERROR);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mumu_sdk_fragment_upgrade, container, false);
        UpgradeEnvelope envelope = (UpgradeEnvelope) getArguments().getSerializable("data");
        info = envelope.data;
        ((TextView) root.findViewById(R.id.mumu_sdk_upgrade_title))
                .setText(getString(R.string.mumu_sdk_upgrade_title, info.getVersion()));
        upgradeView = root.findViewById(R.id.mumu_sdk_upgrade_view);
        upgradeView.setProgressText(info.getTips());
        button = root.findViewById(R.id.mumu_sdk_upgrade_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DONE installs, and DOWNLOAD ignores the tap so a running download is not
                // restarted. Null, ERROR or PAUSE calls download, passing true only after an
                // error.
                if (status == Status.DONE) {
                    UpgradeManager.instance.install(v.getContext());
                } else if (status != Status.DOWNLOAD) {
                    UpgradeManager.instance.download(info, status == Status.ERROR);
                }
            }
        });
        View later = root.findViewById(R.id.mumu_sdk_upgrade_later);
        // A forced upgrade hides this button; together with onBackPressed, that leaves no
        // in-screen way to dismiss the screen.
        later.setVisibility(info.force ? View.GONE : View.VISIBLE);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.closeActivity2();
            }
        });
        // Registered last, after every view the callbacks use is bound, so an early callback finds
        // upgradeView and button already set.
        UpgradeManager.instance.addListener(listener);
        return root;
    }

    private void show(Status status) {
        this.status = status;
        // The view updates for every status, but the button text changes only for ERROR and DONE;
        // DOWNLOAD and PAUSE keep the previous text.
        upgradeView.updateStatus(status);
        if (status == Status.ERROR) {
            button.setText(R.string.mumu_sdk_upgrade_retry);
        } else if (status == Status.DONE) {
            button.setText(R.string.mumu_sdk_upgrade_install);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is destroyed keeps callbacks from touching views that no
        // longer show.
        UpgradeManager.instance.removeListener(listener);
        super.onDestroyView();
    }

    /** A forced upgrade keeps the screen. */
    @Override
    public boolean onBackPressed() {
        return info != null && info.force;
    }
}
