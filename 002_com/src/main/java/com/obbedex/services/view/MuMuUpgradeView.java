/*
 * Content area of the upgrade screen: inflates a layout with a tip text, a loading spinner, a
 * progress bar and a progress caption. It then changes their visibility, text and colour for each
 * UpgradeFragment.Status. Callers push download progress through updateProgress or
 * setProgressText. The four child views are looked up once in the constructor, so the layout must
 * contain all four ids.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.upgrade.UpgradeFragment;

/**
 * 升级界面的内容区域view
 */

public class MuMuUpgradeView extends RelativeLayout {
    private TextView tipsView; // 提示
    private ProgressBar loadingView;
    private ProgressBar progressBar; //下载进度
    private TextView progressTipsView; // 下载进度条的文本
    public MuMuUpgradeView(Context context) {
        this(context, null);
    }

    public MuMuUpgradeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuUpgradeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains into this one, so the child views are bound before any public
        // method can be called.
        initViews(context);
    }

    /**
     * 根据状态，按需更新视图元素
     */
    public void updateStatus(UpgradeFragment.Status status) {
        // Only the caption changes for PAUSE, so the bar keeps its last progress; statuses without
        // a case leave every view as it is.
        switch (status) {
            case DOWNLOAD:
                tipsView.setVisibility(GONE);
                loadingView.setVisibility(VISIBLE);
                progressTipsView.setTextColor(getResources().getColor(R.color.mumu_sdk_global_white_50));
                break;
            case ERROR:
                tipsView.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                tipsView.setText(R.string.mumu_sdk_upgrade_tips_download_err);
                progressTipsView.setTextColor(getResources().getColor(R.color.mumu_sdk_upgrade_text_color_red));
                break;
            case DONE:
                tipsView.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                tipsView.setText(R.string.mumu_sdk_upgrade_tips_download_success);
                progressTipsView.setTextColor(getResources().getColor(R.color.mumu_sdk_upgrade_text_color_blue));
                progressTipsView.setText(R.string.mumu_sdk_upgrade_download_success);
                // Fills the bar as long as its maximum is the ProgressBar default of 100.
                progressBar.setProgress(100);
                break;
            case PAUSE:
                progressTipsView.setTextColor(getResources().getColor(R.color.mumu_sdk_global_white_50));
                progressTipsView.setText(R.string.mumu_sdk_upgrade_err_user_pause);
                break;

        }
    }

    public void setProgressText(String tips){
        progressTipsView.setText(tips);
    }

    /**
     * 更新下载进度
     */
    public void updateProgress(int progress, String tips) {
        // The progress is in the bar's own units and the caption is shown unchanged; neither call
        // changes visibility or colour.
        progressBar.setProgress(progress);
        progressTipsView.setText(tips);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the inflated children directly to this layout before
        // the lookups below.
        inflate(context, R.layout.mumu_upgrade_view, this);
        tipsView = findViewById(R.id.mumu_sdk_upgrade_tips);
        loadingView = findViewById(R.id.mumu_sdk_upgrade_loading);
        progressBar = findViewById(R.id.mumu_sdk_upgrade_progress_bar);
        progressTipsView = findViewById(R.id.mumu_sdk_upgrade_progress_tips);
    }
}
