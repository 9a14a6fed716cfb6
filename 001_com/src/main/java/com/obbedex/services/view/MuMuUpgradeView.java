/*
 * Upgrade progress panel that inflates its layout once and exposes status and progress setters.
 * updateStatus switches between a status text and a download progress bar and recolors the
 * progress text for each state. setProgress and setProgressText update the percentage bar and the
 * text. The views are looked up in initViews, called from the constructor, so every setter relies
 * on the layout containing each id.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.upgrade.UpgradeFragment;
import com.obbedex.services.util.ResourceIds;

public class MuMuUpgradeView extends RelativeLayout {
    private TextView statusText;
    private ProgressBar downloadProgress;
    private ProgressBar percentProgress;
    private TextView progressText;

    public MuMuUpgradeView(Context context) {
        this(context, null);
    }

    public MuMuUpgradeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuUpgradeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void updateStatus(UpgradeFragment.Status status) {
        switch (status) {
            // PAUSE only changes the progress text and its color, and leaves both visibilities as
            // they were.
            case PAUSE:
                progressText.setTextColor(getResources().getColor(ResourceIds.color.upgradeProgressText));
                progressText.setText(ResourceIds.strings.upgradePaused);
                break;
            // DOWNLOAD keeps whatever progress text was last set and only restores its color,
            // which undoes a DONE or ERROR color.
            case DOWNLOAD:
                statusText.setVisibility(GONE);
                downloadProgress.setVisibility(VISIBLE);
                progressText.setTextColor(getResources().getColor(ResourceIds.color.upgradeProgressText));
                break;
            case DONE:
                statusText.setVisibility(VISIBLE);
                downloadProgress.setVisibility(GONE);
                statusText.setText(ResourceIds.strings.upgradeFinished);
                progressText.setTextColor(getResources().getColor(ResourceIds.color.upgradeDone));
                progressText.setText(ResourceIds.strings.upgradeDoneHint);
                // DONE sets the bar to 100 whatever progress was last reported.
                percentProgress.setProgress(100);
                break;
            // ERROR keeps the last progress text and bar value; only the status text and the color
            // show the failure.
            case ERROR:
                statusText.setVisibility(VISIBLE);
                downloadProgress.setVisibility(GONE);
                statusText.setText(ResourceIds.strings.upgradeFailed);
                progressText.setTextColor(getResources().getColor(ResourceIds.color.upgradeError));
                break;
        }
    }

    public void setProgressText(String s) {
        progressText.setText(s);
    }

    /**
     * The value goes straight to the ProgressBar, which clamps it to its range.
     */
    public void setProgress(int progress, String progressText) {
        percentProgress.setProgress(progress);
        this.progressText.setText(progressText);
    }

    private void initViews(Context context) {
        View.inflate(context, ResourceIds.layout.upgradeView, this);
        statusText = (TextView) findViewById(ResourceIds.id.upgradeStatus);
        downloadProgress = (ProgressBar) findViewById(ResourceIds.id.upgradeDownloadProgress);
        percentProgress = (ProgressBar) findViewById(ResourceIds.id.upgradePercentProgress);
        progressText = (TextView) findViewById(ResourceIds.id.upgradeProgressText);
    }
}
