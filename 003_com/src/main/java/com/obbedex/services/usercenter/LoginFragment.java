/*
 * Builds a login-style form screen: onCreateView inflates a layout through createView and
 * inflateLayout, keeps it in rootView2, and picks one of three title styles from the "theme"
 * argument. The later public calls (setupCaptchaMode, disableInput, setTitle, the message setters,
 * resetLayoutHeights) look views up in rootView2, so they work only after onCreateView has run.
 * theme is shared state: besides choosing the title, theme == 0 is passed to UiUtils.getDimenSize
 * when sizing the captcha rows. Subclasses can override createView to inflate another layout
 * through inflateLayout and still get the same title setup.
 */
package com.obbedex.services.usercenter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.CaptchaCountdown2;
import com.obbedex.services.util.ResourceIds;
import com.obbedex.services.util.SimpleTextWatcher;
import com.obbedex.services.util.UiUtils;
import com.obbedex.services.view.BackTitleView;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

public class LoginFragment extends FormFragment {

    /**
     * Root of the inflated form. It is null until onCreateView runs, and every lookup in the
     * public methods goes through it.
     */
    protected View rootView2;
    private static long invalidId = -1L;
    /**
     * Cancelled in onDestroyView if it is non-null.
     */
    private CaptchaCountdown2 countdown;
    /**
     * 0 gives the back title with back and close buttons, 1 the sign-in logo title and 2 the
     * centered title. Any other value falls to the back-title case.
     */
    protected int theme = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView2 = createView(container);
        return rootView2;
    }

    /**
     * Hook for subclasses. The default form layout goes through inflateLayout so that the
     * theme-based title setup still applies.
     */
    protected View createView(ViewGroup container) {
        return inflateLayout(container, ResourceIds.LayoutRes.loginForm);
    }

    protected View inflateLayout(ViewGroup container, int layoutResId) {
        // With no arguments, theme keeps its current value, initially 0. A bundle without the key
        // also yields 0, because getInt defaults to 0.
        Bundle bundle = getArguments();
        if (null != bundle) {
            theme = bundle.getInt("theme");
        }
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View contentView = LayoutInflater.from(getContext()).inflate(layoutResId, container, false);
        switch (theme) {
            case 1:
                setupSignInTitleBar(contentView);
                break;
            case 2:
                // Without the "center_title_id" key, -1 is passed, which setupTitleBar turns into
                // an empty title.
                int centerTitleId = bundle != null ? bundle.getInt("center_title_id", -1) : -1;
                setupCenterTitle(contentView, centerTitleId);
                break;
            default:
                setupBackTitle(contentView);
        }
        return contentView;
    }

    /**
     * Shows the logo title bar and hides the back-title view; the layout holds both, and only one
     * is visible at a time.
     */
    protected void setupSignInTitleBar(View contentView) {
        TitleBarView logoTitleBarView = (TitleBarView) contentView.findViewById(ResourceIds.IdRes2.titleBar);
        logoTitleBarView.setVisibility(View.VISIBLE);
        logoTitleBarView.showLogoTitle(getString(ResourceIds.StringRes.signInTitle));

        contentView.findViewById(ResourceIds.IdRes2.backTitle).setVisibility(View.GONE);
    }

    protected void setupBackTitle(View contentView) {
        contentView.findViewById(ResourceIds.IdRes2.titleBar).setVisibility(View.GONE);
        BackTitleView backTitleView = (BackTitleView) contentView.findViewById(ResourceIds.IdRes2.backTitle);
        backTitleView.setVisibility(View.VISIBLE);
        backTitleView.setAttrs(true);

        // Back runs the host's back-press path. Close first lets handlePayStatus consume the click
        // and finishes the host only when it returns false.
        View.OnClickListener backCallback = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onBackPressed();
            }
        };
        contentView.findViewById(ResourceIds.IdRes2.backButton).setOnClickListener(backCallback);

        View.OnClickListener closeCallback = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host.handlePayStatus()) return;
                host.finish();
            }
        };
        contentView.findViewById(ResourceIds.IdRes2.closeButton).setOnClickListener(closeCallback);
    }

    protected void setupCenterTitle(View contentView, int titleStringResId) {
        setupTitleBar(contentView, titleStringResId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goBack();
            }
        });
    }

    /**
     * The cast requires the title bar's parent to be a FrameLayout. The height is forced to
     * WRAP_CONTENT whatever the layout gave it, and the back-title view is hidden so only this bar
     * shows.
     */
    protected void setupTitleBar(View contentView, int titleStringResId, View.OnClickListener backListener) {
        TitleBarView barView = (TitleBarView) contentView.findViewById(ResourceIds.IdRes2.titleBar);
        barView.setVisibility(View.VISIBLE);
        // -1 means no title string and gives an empty title, for example theme 2 without
        // "center_title_id".
        barView.showBackTitleNew(backListener, titleStringResId != -1 ? getString(titleStringResId) : "");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) barView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        barView.setLayoutParams(params);
        contentView.findViewById(ResourceIds.IdRes2.backTitle).setVisibility(View.GONE);
    }

    /**
     * A null contentView is ignored. The close action finishes the host unless handlePayStatus
     * returns true.
     */
    protected void setupCloseTitle(View contentView) {
        if (contentView != null) {
            bindTitleBarListener(contentView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (host.handlePayStatus()) return;
                    host.finish();
                }
            });
        }
    }

    /**
     * Both close controls get the same listener, the one on the title bar and the one inside the
     * back-title view, so close behaves alike whichever title style is visible.
     */
    protected void bindTitleBarListener(View contentView, View.OnClickListener closeClickListener) {
        if (contentView != null) {
            ((TitleBarView) contentView.findViewById(ResourceIds.IdRes2.titleBar)).setCloseClickListener(closeClickListener);
            contentView.findViewById(ResourceIds.IdRes2.backTitle).findViewById(ResourceIds.IdRes2.closeButton).setOnClickListener(closeClickListener);
        }
    }

    /**
     * Reads rootView2, so it is valid only after onCreateView. A missing title bar is silently
     * skipped.
     */
    protected void setTitle(int stringId) {
        TitleBarView barView = (TitleBarView) rootView2.findViewById(ResourceIds.IdRes2.titleBar);
        if (barView != null) {
            barView.setBackTitleNewText(stringId);
        }
    }

    /**
     * 辅助初始化图形验证码和验证码内容
     */
    public void setupCaptchaMode(int captchaMode) {
        // inflate后才能findViewById
        ViewStub stubCaptcha = (ViewStub) rootView2.findViewById(ResourceIds.IdRes2.captchaStub);
        // A ViewStub can be inflated only once and is then replaced by its layout. Call this at
        // most once per created view; note that disableInput also calls it.
        stubCaptcha.inflate();

        // 设置图形验证码部分
        View captchaView = rootView2.findViewById(ResourceIds.IdRes2.captchaLayout);
        // The cast requires captchaLayout to sit in a LinearLayout. This height and the sizes
        // below come from UiUtils.getDimenSize, with theme == 0 choosing between its two variants.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) captchaView.getLayoutParams();
        params.height = UiUtils.getDimenSize(getContext(), UiUtils.inputHeight, theme == 0);
        captchaView.setLayoutParams(params);

        // captchaLayout and smsCaptchaLayout contain children with the same ids (captchaButton,
        // captchaEdit). Each lookup is therefore scoped to its row view rather than to rootView2.
        MuMuCaptchaButton captchaButton = (MuMuCaptchaButton) captchaView.findViewById(ResourceIds.IdRes2.captchaButton);
        ViewGroup.LayoutParams btnParams = captchaButton.getLayoutParams();
        btnParams.width = UiUtils.getDimenSize(getContext(), UiUtils.captchaButtonWidth, theme == 0);
        captchaButton.setLayoutParams(btnParams);
        captchaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputTextSize, theme == 0));

        // 验证码exit编辑框长度计算
        EditText captchaContent = (EditText) captchaView.findViewById(ResourceIds.IdRes2.captchaEdit);
        ViewGroup.LayoutParams contentParams = captchaContent.getLayoutParams();
        contentParams.height = UiUtils.getDimenSize(getContext(), UiUtils.inputHeight, theme == 0);
        captchaContent.setLayoutParams(contentParams);
        // Only the left padding is set here; the captchaMode switch at the end sets the right
        // padding.
        captchaContent.setPadding(UiUtils.getDimenSize(getContext(), UiUtils.inputPaddingLeft, theme == 0), 0, 0, 0);
        captchaContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputTextSize, theme == 0));

        // 设置短信验证码部分
        View smsCaptchaView = rootView2.findViewById(ResourceIds.IdRes2.smsCaptchaLayout);
        params = (LinearLayout.LayoutParams) smsCaptchaView.getLayoutParams();
        params.height = UiUtils.getDimenSize(getContext(), UiUtils.inputHeight, theme == 0);
        params.topMargin = UiUtils.getDimenSize(getContext(), UiUtils.inputMarginTop, theme == 0);
        smsCaptchaView.setLayoutParams(params);

        MuMuCaptchaButton smsButton = (MuMuCaptchaButton) smsCaptchaView.findViewById(ResourceIds.IdRes2.captchaButton);
        btnParams = smsButton.getLayoutParams();
        btnParams.width = UiUtils.getDimenSize(getContext(), UiUtils.captchaButtonWidth, theme == 0);
        smsButton.setLayoutParams(btnParams);
        smsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputTextSize, theme == 0));

        // 短信验证码exit编辑框长度计算
        EditText smsContent = (EditText) smsCaptchaView.findViewById(ResourceIds.IdRes2.captchaEdit);
        contentParams = smsContent.getLayoutParams();
        contentParams.height = UiUtils.getDimenSize(getContext(), UiUtils.inputHeight, theme == 0);
        smsContent.setLayoutParams(contentParams);
        // The SMS edit gets the full right padding up front, which the switch below keeps or
        // replaces with the small one.
        smsContent.setPadding(UiUtils.getDimenSize(getContext(), UiUtils.inputPaddingLeft, theme == 0),
                0, (int) host.getResources().getDimension(ResourceIds.DimenRes.inputPaddingRight), 0);
        smsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputTextSize, theme == 0));

        // 底部的提交按钮容器
        View submitContainer = rootView2.findViewById(ResourceIds.IdRes2.submitContainer);
        // The submit area passes false instead of theme == 0, so its padding and button height do
        // not depend on theme.
        submitContainer.setPadding(0, UiUtils.getDimenSize(getContext(), UiUtils.submitPaddingTop, false), 0, 0);

        // 底部的提交按钮
        MuMuLoadingButton submitButton = (MuMuLoadingButton) submitContainer.findViewById(ResourceIds.IdRes2.submitButton);
        ViewGroup.LayoutParams submitParams = submitButton.getLayoutParams();
        submitParams.height = UiUtils.getDimenSize(getContext(), UiUtils.inputHeight, false);
        submitButton.setLayoutParams(submitParams);

        // Mode 0 hides both buttons, 1 shows only the graphic captcha button and 2 only the SMS
        // button. The edit next to a shown button gets the small right padding, and one next to a
        // hidden button gets the full padding. Any other value leaves visibility as inflated and
        // keeps the paddings set above.
        switch (captchaMode) {
            case 0:
                captchaButton.setVisibility(View.GONE);
                smsButton.setVisibility(View.GONE);
                applyEditPaddingRight(captchaContent);
                applyEditPaddingRight(smsContent);
                break;
            case 1:
                captchaButton.setVisibility(View.VISIBLE);
                smsButton.setVisibility(View.GONE);
                applyEditPaddingSmall(captchaContent);
                applyEditPaddingRight(smsContent);
                break;
            case 2:
                captchaButton.setVisibility(View.GONE);
                smsButton.setVisibility(View.VISIBLE);
                applyEditPaddingRight(captchaContent);
                applyEditPaddingSmall(smsContent);
                break;
        }
    }

    /**
     * getDimensionPixelSize rounds to whole pixels, while applyEditPaddingSmall truncates
     * getDimension with a cast; 12.6px gives 13 here and 12 there. Left, top and bottom padding
     * are kept.
     */
    protected void applyEditPaddingRight(EditText editText) {
        int right = getResources().getDimensionPixelSize(ResourceIds.DimenRes.inputPaddingRight);
        editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), right, editText.getPaddingBottom());
    }

    protected void applyEditPaddingSmall(EditText editText) {
        int right = (int) getResources().getDimension(ResourceIds.DimenRes.inputPaddingRightSmall);
        editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), right, editText.getPaddingBottom());
    }

    /**
     * 设置输入框长得就和文本框一样
     */
    public void disableInput() {
        // Runs mode 0 first so that both captcha buttons are hidden. The captchaLayout edit is
        // then made to read like plain text: not focusable, so it cannot be edited, with no
        // padding and a transparent background.
        setupCaptchaMode(0);
        View captchaView = rootView2.findViewById(ResourceIds.IdRes2.captchaLayout);
        EditText etMobile = (EditText) captchaView.findViewById(ResourceIds.IdRes2.captchaEdit);

        ViewGroup.LayoutParams contentParams = etMobile.getLayoutParams();
        contentParams.height = UiUtils.getDimenSize(getContext(), UiUtils.inputHeight, theme == 0);
        etMobile.setLayoutParams(contentParams);
        etMobile.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputTextSize, theme == 0));

        etMobile.setFocusable(false);
        etMobile.setPadding(0, 0, 0, 0);
        etMobile.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Does nothing if the layout has no message view.
     */
    public void setMessageText(int resId) {
        TextView tvMessage = (TextView) rootView2.findViewById(ResourceIds.IdRes2.message);
        if (null != tvMessage) {
            SimpleTextWatcher.reset(tvMessage);
            tvMessage.setText(resId);
        }
    }

    /**
     * Only hides the view; setMessageText does not make it visible again.
     */
    public void hideMessage() {
        TextView tvMessage = (TextView) rootView2.findViewById(ResourceIds.IdRes2.message);
        if (null != tvMessage) {
            tvMessage.setVisibility(View.GONE);
        }
    }

    /**
     * -1 is the sentinel for hiding. Any other id shows the view with that string.
     */
    public void setSubMessage(int resId) {
        TextView tvMessage = (TextView) rootView2.findViewById(ResourceIds.IdRes2.subMessage);
        if (null != tvMessage) {
            if (resId == -1) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(resId);
            }
        }
    }

    /**
     * Empty text hides the view, but the text is still set. msg must not be null, because isEmpty
     * is called on it.
     */
    public void setSubMessageText(String msg) {
        TextView tvMessage = (TextView) rootView2.findViewById(ResourceIds.IdRes2.subMessage);
        if (null != tvMessage) {
            if (msg.isEmpty()) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setVisibility(View.VISIBLE);
            }
            tvMessage.setText(msg);
        }
    }

    /**
     * Re-applies the input sizes with the false variant of getDimenSize regardless of theme, and
     * leaves padding untouched. Each step is nested under the previous null check. If, for
     * example, the graphic captcha button is missing, the SMS row is left as it was.
     */
    public void resetLayoutHeights() {
        MuMuEditTextLayout captchaView = (MuMuEditTextLayout) rootView2.findViewById(ResourceIds.IdRes2.captchaLayout);
        if (null != captchaView) {
            ViewGroup.LayoutParams params = captchaView.getLayoutParams();
            params.height = UiUtils.getDimenSize(getContext(), UiUtils.inputHeight, false);
            captchaView.setLayoutParams(params);

            EditText captchaContent = (EditText) captchaView.findViewById(ResourceIds.IdRes2.captchaEdit);
            if (null != captchaContent) {
                ViewGroup.LayoutParams contentParams = captchaContent.getLayoutParams();
                contentParams.height = UiUtils.getDimenSize(getContext(), UiUtils.inputHeight, false);
                captchaContent.setLayoutParams(contentParams);
                captchaContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputTextSize, false));
                MuMuCaptchaButton captchaButton = (MuMuCaptchaButton) captchaView.findViewById(ResourceIds.IdRes2.captchaButton);
                if (null != captchaButton) {
                    ViewGroup.LayoutParams captchaParams = captchaButton.getLayoutParams();
                    captchaParams.width = UiUtils.getDimenSize(getContext(), UiUtils.captchaButtonWidth, false);
                    captchaButton.setLayoutParams(captchaParams);
                    captchaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputTextSize, false));

                    MuMuEditTextLayout smsView = (MuMuEditTextLayout) rootView2.findViewById(ResourceIds.IdRes2.smsCaptchaLayout);
                    if (null != smsView) {
                        ViewGroup.LayoutParams smsParams = smsView.getLayoutParams();
                        smsParams.height = UiUtils.getDimenSize(getContext(), UiUtils.inputHeight, false);
                        smsView.setLayoutParams(smsParams);

                        EditText smsContent = (EditText) smsView.findViewById(ResourceIds.IdRes2.captchaEdit);
                        if (null != smsContent) {
                            ViewGroup.LayoutParams smsContentParams = smsContent.getLayoutParams();
                            smsContentParams.height = UiUtils.getDimenSize(getContext(), UiUtils.inputHeight, false);
                            smsContent.setLayoutParams(smsContentParams);
                            smsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputTextSize, false));
                            MuMuCaptchaButton smsButton = (MuMuCaptchaButton) smsView.findViewById(ResourceIds.IdRes2.captchaButton);
                            if (null != smsButton) {
                                ViewGroup.LayoutParams smsButtonParams = smsButton.getLayoutParams();
                                smsButtonParams.width = UiUtils.getDimenSize(getContext(), UiUtils.captchaButtonWidth, false);
                                smsButton.setLayoutParams(smsButtonParams);
                                smsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputTextSize, false));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so it does not keep running after the view is destroyed.
        super.onDestroyView();
        if (null != countdown) {
            countdown.cancel();
        }
    }
}
