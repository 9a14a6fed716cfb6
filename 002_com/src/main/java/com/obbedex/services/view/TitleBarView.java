/*
 * Title bar with four mutually exclusive title layouts: back plus title, a new-style back plus
 * title, logo plus title, and icon plus title. It also has message and menu icons on the right
 * with an unread marker, an optional subtitle and a close button. Each show method first calls
 * hideTitleLayouts, so only the layout it picks stays visible. setupIcons makes the icons open
 * MessageFragment or UserCenterMenuFragment through the hosting BaseActivity. The single-letter
 * methods forward to the close, back-title and new back-title setters.
 */
package com.obbedex.services.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.usercenter.MessageFragment;
import com.obbedex.services.usercenter.UserCenterMenuFragment;
import com.obbedex.services.util.AnalyticsHelper;

/**
 * 标题栏
 */

public class TitleBarView extends LinearLayout {

    private View backAndTitleLayout; // back按钮+标题的布局
    private View logoAndTitleLayout; // logo + 标题的布局
    private View iconAndTitleLayout; // icon + 标题的布局

    private TextView backTitleView;
    private TextView logoTitleView; // logo 后的标题
    private ImageView iconView;
    private TextView iconTitleView;
    private View backButton; // 返回按钮，可能不存在

    private View backAndTitleNewLayout;
    private TextView backTitleNewView;
    private View backButtonNew; // 返回按钮，可能不存在


    private ImageView msgIcon; // 消息图标
    private ImageView unreadMsgIcon; // 未读消息图标
    private ImageView menuIcon; // 右上角的菜单图标

    //title下面的小标题
    private TextView subTitleView;

    private View closeButton;

    public TitleBarView(Context context) {
        super(context);
        initViews(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.mumu_sdk_title_bar_view, this, false);
        // Inflated without attaching and then added, so the layout root becomes this bar's single
        // child with params from this LinearLayout.
        addView(view);

        // All lookups happen once here; methods that null-check a view allow for it being absent
        // from the layout.
        backAndTitleLayout = findViewById(R.id.mumu_sdk_back_and_title);
        backButton = findViewById(R.id.mumu_sdk_back_btn);
        backTitleView = findViewById(R.id.mumu_sdk_title_after_back);
        logoAndTitleLayout = findViewById(R.id.mumu_sdk_logo_and_title);
        logoTitleView = findViewById(R.id.mumu_sdk_title_after_logo);
        iconAndTitleLayout = findViewById(R.id.mumu_sdk_icon_and_title);
        iconView = findViewById(R.id.mumu_sdk_icon);
        iconTitleView = findViewById(R.id.mumu_sdk_title_after_icon);

        backAndTitleNewLayout = findViewById(R.id.mumu_sdk_back_and_title_new);
        backButtonNew = findViewById(R.id.mumu_sdk_back_btn_new);
        backTitleNewView = findViewById(R.id.mumu_sdk_title_after_back_new);

        msgIcon = findViewById(R.id.mumu_sdk_msg_icon);
        unreadMsgIcon = findViewById(R.id.mumu_sdk_unread_msg);
        menuIcon = findViewById(R.id.mumu_sdk_menu_icon);

        subTitleView = findViewById(R.id.mumu_sdk_title_bar_sub_title);

        closeButton = findViewById(R.id.mumu_sdk_close_btn);
    }

    public void showBackTitle(OnClickListener backButtonClickListener, String title) {
        // Hides all four title layouts first so switching styles never leaves two visible.
        hideTitleLayouts();
        backAndTitleLayout.setVisibility(VISIBLE);
        // The listener replaces any earlier one on this button, including one set through
        // setBackClickListener.
        backButton.setOnClickListener(backButtonClickListener);
        backTitleView.setText(title);
    }

    public void showBackTitleNew(OnClickListener backButtonClickListener, String title) {
        hideTitleLayouts();
        // Same pattern as showBackTitle, on the new-style views.
        backAndTitleNewLayout.setVisibility(VISIBLE);
        backButtonNew.setOnClickListener(backButtonClickListener);
        backTitleNewView.setText(title);
    }

    public void showLogoTitle(String title) {
        hideTitleLayouts();
        logoAndTitleLayout.setVisibility(VISIBLE);
        logoTitleView.setText(title);
    }

    public void showIconTitle(int iconRes, String title) {
        hideTitleLayouts();
        iconAndTitleLayout.setVisibility(VISIBLE);
        // iconRes must be a drawable resource id; the image is set before the title text.
        iconView.setImageResource(iconRes);
        iconTitleView.setText(title);
    }

    /**
     * 设置标题栏右侧的消息图标和菜单图标
     */
    public void setupIcons() {
        // One listener serves both icons and tells them apart by view id.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host context must be a BaseActivity for these clicks to navigate; otherwise
                // getBaseActivity returns null.
                BaseActivity baseActivity = getBaseActivity();
                int id = view.getId();
                if (id == msgIcon.getId()) {
                    baseActivity.slideToFragment(MessageFragment.newInstance(), true);
                } else if (id == menuIcon.getId()) {
                    // Only menu clicks are tracked before navigating.
                    AnalyticsHelper.trackEvent("menu_clicked");
                    baseActivity.slideToFragment(UserCenterMenuFragment.newInstance(), true);
                }
            }
        };

        Resources resources = getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Prevents Android from scaling the bitmap for screen density, so it is decoded at the
        // resource's own pixel size.
        options.inScaled = false; // 禁止按屏幕密度缩放
        // ARGB_8888 keeps full colour with an alpha channel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Each call decodes new bitmaps, makes the icons visible and rebinds the listener.
        msgIcon.setImageBitmap(
            BitmapFactory.decodeResource(resources, R.drawable.mumu_sdk_msg, options));
        msgIcon.setVisibility(View.VISIBLE);
        msgIcon.setOnClickListener(onClickListener);
        menuIcon.setImageBitmap(
            BitmapFactory.decodeResource(resources, R.drawable.mumu_sdk_menu, options));
        menuIcon.setVisibility(View.VISIBLE);
        menuIcon.setOnClickListener(onClickListener);
    }

    /**
     * 设置二级标题
     */
    public void setSubTitle(String subTitle, boolean needUnderLine, OnClickListener onClickListener) {
        // Made visible on every call; nothing shown here hides it again.
        subTitleView.setVisibility(View.VISIBLE);
        if (needUnderLine) {
            SpannableString spanString = new SpannableString(subTitle);
            UnderlineSpan span = new UnderlineSpan();
            // The underline spans the whole subtitle, so subTitle must be non-null on this path.
            spanString.setSpan(span, 0, subTitle.length(), 0);
            subTitleView.setText(spanString);
        } else {
            subTitleView.setText(subTitle);
        }
        // Replaces any earlier click listener on the subtitle.
        subTitleView.setOnClickListener(onClickListener);
    }

    public void setUnreadMsgVisible(boolean visible) {
        // GONE frees the marker's space when there is nothing unread.
        unreadMsgIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCloseClickListener(OnClickListener onClickListener) {
        closeButton.setOnClickListener(onClickListener);
    }

    /** Opaque name used by FeedbackFragment and ChangePhoneFragment2: the close listener. */
    public void a(OnClickListener onClickListener) {
        setCloseClickListener(onClickListener);
    }

    /** Opaque name used by ChangePhoneFragment2: back button and title. */
    public void a(OnClickListener backButtonClickListener, String title) {
        showBackTitle(backButtonClickListener, title);
    }

    /** Opaque name used by FeedbackFragment: back button and title, new style. */
    public void b(OnClickListener backButtonClickListener, String title) {
        showBackTitleNew(backButtonClickListener, title);
    }

    public void setBackTitleNewText(int textRes) {
        // Skipped when the new-style title is absent from the layout; textRes must be a string
        // resource id.
        if (backTitleNewView != null) {
            backTitleNewView.setText(textRes);
        }
    }

    /**
     * 为back button 设置点击事件
     */
    public void setBackClickListener(OnClickListener onClickListener) {
        // Both back-button variants get the same listener, so whichever title style is showing
        // responds.
        if (backButton != null) {
            backButton.setOnClickListener(onClickListener);
        }
        if (backButtonNew != null) {
            backButtonNew.setOnClickListener(onClickListener);
        }
    }

    public void setCloseBtnVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    public void hideTitleLayouts() {
        // GONE rather than INVISIBLE, so hidden layouts take no space.
        backAndTitleLayout.setVisibility(GONE);
        logoAndTitleLayout.setVisibility(GONE);
        iconAndTitleLayout.setVisibility(GONE);
        backAndTitleNewLayout.setVisibility(GONE);
    }

    public void hideBackButtons(){
        // Only the buttons are hidden; their title layouts keep whatever visibility they had.
        if (backButton != null) {
            backButton.setVisibility(GONE);
        }
        if (backButtonNew != null) {
            backButtonNew.setVisibility(GONE);
        }
    }

    private BaseActivity getBaseActivity() {
        Context context = getContext();
        // Returns null unless the context this view was created with is itself a BaseActivity.
        return context instanceof BaseActivity ? (BaseActivity) context : null;
    }

    public void setBackTextSize(float textSize){
        // The size is in pixels, unlike TextView.setTextSize(float), which uses scaled pixels.
        backTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
