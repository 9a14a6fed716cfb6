/*
 * Builds a two-field form screen whose title bar is picked from a "theme" argument and whose input
 * rows are sized and configured after the view is created. onCreateView stores the inflated layout
 * in rootView, and the later public methods look up views through it, so they may only run once
 * the view exists. inflateLayout reads the arguments, inflates the layout and calls one of three
 * title-bar setups. setupCaptchaMode then inflates the stubbed pair of input rows and sizes them
 * from UiUtils dimensions keyed on whether theme is 0. For modes 0 to 2 it shows at most one
 * captcha button.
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

import com.obbedex.services.R;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.CaptchaCountdown;
import com.obbedex.services.util.TextStyles;
import com.obbedex.services.util.UiUtils;
import com.obbedex.services.view.BackTitleView;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

public class LoginFragment extends FormFragment {

    /**
     * Cancelled in onDestroyView when it is set, so a running countdown does not outlive the view.
     */
    private CaptchaCountdown countdown;

    /**
     * Selects the title-bar variant: 1 is the sign-in logo title, 2 is the centered back title,
     * and any other value gives the back-and-close title. It also selects dimensions, because the
     * helpers pass theme == 0 to UiUtils.getDimenSize.
     */
    protected int theme = 0;

    /**
     * Null until onCreateView runs. setTitle, setupCaptchaMode and the other view helpers
     * dereference it without a null check.
     */
    protected View rootView = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(container);
        return rootView;
    }

    /**
     * Override point for choosing the layout. The default inflates mumu_sdk_input through
     * inflateLayout, so the title-bar setup still happens.
     */
    protected View createView(ViewGroup container) {
        View v = inflateLayout(container, R.layout.mumu_sdk_input);
        return v;
    }

    protected View inflateLayout(ViewGroup container, int layoutId) {
        // With no arguments, theme keeps its current value, which is 0 unless changed. With
        // arguments but no "theme" key, Bundle.getInt returns 0, which selects the default branch.
        Bundle bundle = getArguments();
        if (bundle != null) {
            theme = bundle.getInt("theme");
        }

        View v;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        v = inflater.inflate(layoutId, container, false);
        switch (theme) {
            case 1:
                // 登录界面的标题
                setupSignInTitleBar(v);
                break;

            case 2:
                // The title resource comes from "center_title_id". When the arguments or the key
                // are missing, -1 is passed, and setupTitleBar then shows an empty title.
                setupCenterTitle(v, (bundle==null) ? -1 : bundle.getInt("center_title_id", -1));
                break;

            default:
                setupBackTitle(v);
                break;
        }


        return v;
    }

    /**
     * Shows the logo-style title bar and hides the back-title view, so only one of the two bars is
     * visible.
     */
    protected void setupSignInTitleBar(View v) {
        TitleBarView titleBarView = v.findViewById(R.id.title_bar_view);
        titleBarView.setVisibility(View.VISIBLE);
        titleBarView.showLogoTitle(getString(R.string.mumu_sdk_sign_in_or_sign_up));

        View title = v.findViewById(R.id.mumu_sdk_title_bar_view);
        title.setVisibility(View.GONE);
    }


    /**
     * The inverse of setupSignInTitleBar. It hides title_bar_view and shows the BackTitleView,
     * wires its back area to host.onBackPressed and wires its close button to the pay-status
     * check.
     */
    protected void setupBackTitle(View v) {
        View title = v.findViewById(R.id.title_bar_view);
        title.setVisibility(View.GONE);

        title = v.findViewById(R.id.mumu_sdk_title_bar_view);
        title.setVisibility(View.VISIBLE);
        ((BackTitleView)title).setAttrs(true);

        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.onBackPressed();
            }
        };
        View titleBarView = v.findViewById(R.id.layout_back);
        titleBarView.setOnClickListener(backListener);

        View.OnClickListener closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity finishes only when handlePayStatus returns false; a true result
                // leaves the screen open.
                boolean ret = host.handlePayStatus();
                if (!ret) {
                    host.finish();
                }
            }
        };
        titleBarView = v.findViewById(R.id.mumu_sdk_close_btn);
        titleBarView.setOnClickListener(closeClickListener);
    }

    protected void setupCenterTitle(View v, int titleId) {
        View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.goBack();
            }
        };
        setupTitleBar(v, titleId, backClickListener);
    }

    /**
     * The cast requires the parent of title_bar_view to be a FrameLayout. Otherwise
     * getLayoutParams returns a different class and the cast throws ClassCastException.
     */
    protected void setupTitleBar(View v, int titleId, View.OnClickListener backClickListener) {
        TitleBarView titleBarView = v.findViewById(R.id.title_bar_view);
        titleBarView.setVisibility(View.VISIBLE);
        titleBarView.showBackTitleNew(backClickListener, (titleId == -1) ? "" : getString(titleId));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)titleBarView.getLayoutParams();
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the bar takes the height of its content.
        layoutParams.height = -2;
        titleBarView.setLayoutParams(layoutParams);

        v.findViewById(R.id.mumu_sdk_title_bar_view).setVisibility(View.GONE);
    }

    /**
     * Gives the same close behaviour as the close button in setupBackTitle, but applies it to both
     * title bars through bindTitleBarListener. A null view is ignored.
     */
    protected void setupCloseTitle(View v) {
        if (v != null) {
            View.OnClickListener closeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean ret = host.handlePayStatus();
                    if (!ret) {
                        host.finish();
                    }
                }
            };
            bindTitleBarListener(v, closeClickListener);
        }
    }

    protected void bindTitleBarListener(View v,View.OnClickListener closeClickListener) {
        if (v != null) {
            TitleBarView titleBarView = v.findViewById(R.id.title_bar_view);
            titleBarView.setCloseClickListener(closeClickListener);

            // 这下面只管关闭按钮
            v.findViewById(R.id.mumu_sdk_title_bar_view).findViewById(R.id.mumu_sdk_close_btn).setOnClickListener(closeClickListener);
        }
    }

    /**
     * Changes only the text of the back-title variant. Calling it before onCreateView throws
     * NullPointerException because rootView is still null.
     */
    protected void setTitle(int resId) {
        TitleBarView titleBarView = rootView.findViewById(R.id.title_bar_view);
        if (titleBarView != null) {
            titleBarView.setBackTitleNewText(resId);
        }
    }

    /**
     * Must run at most once per view. ViewStub.inflate removes the stub from the hierarchy, so a
     * second call finds no stub and fails with NullPointerException. disableInput also calls this
     * method with mode 0. Both input rows use the same child ids, so each child is looked up under
     * its own row layout.
     */
    public void setupCaptchaMode(int mode) {
        ViewStub view2Stub = rootView.findViewById(R.id.mumu_sdk_two_edittext_stub);
        //先加载布局
        view2Stub.inflate();

        //第一个输入框
        View one = rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
        LinearLayout.LayoutParams oneParms = (LinearLayout.LayoutParams) one.getLayoutParams();
        // The boolean flag is true only when theme is 0, so one key can give two sizes. The sizes
        // are in pixels, which is why the text sizes below use COMPLEX_UNIT_PX.
        oneParms.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, theme == 0);
        one.setLayoutParams(oneParms);

        MuMuCaptchaButton btSMS_1 = one.findViewById(R.id.mumu_sdk_input_sms_btn);
        ViewGroup.LayoutParams lpvs1 = btSMS_1.getLayoutParams();
        lpvs1.width = UiUtils.getDimenSize(getContext(), UiUtils.inputSmsBtnWidthKey, theme == 0);
        btSMS_1.setLayoutParams(lpvs1);
        btSMS_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, theme == 0));

        EditText et1 = one.findViewById(R.id.mumu_sdk_input_edittext);
        ViewGroup.LayoutParams layoutParms1 = et1.getLayoutParams();
        layoutParms1.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, theme == 0);
        et1.setLayoutParams(layoutParms1);
        et1.setPadding(UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextMarginKey, theme == 0), 0, 0, 0);
        et1.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, theme == 0));

        //第二个输入框
        View two = rootView.findViewById(R.id.mumu_sdk_edittext_layout_2);
        LinearLayout.LayoutParams twoParms = (LinearLayout.LayoutParams) two.getLayoutParams();
        twoParms.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, theme == 0);
        twoParms.topMargin = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextSpacingKey, theme == 0);
        two.setLayoutParams(twoParms);

        MuMuCaptchaButton btSMS = two.findViewById(R.id.mumu_sdk_input_sms_btn);
        ViewGroup.LayoutParams lp = btSMS.getLayoutParams();
        lp.width = UiUtils.getDimenSize(getContext(), UiUtils.inputSmsBtnWidthKey, theme == 0);
        btSMS.setLayoutParams(lp);
        btSMS.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, theme == 0));

        EditText et2 = two.findViewById(R.id.mumu_sdk_input_edittext);
        ViewGroup.LayoutParams layoutParms2 = et2.getLayoutParams();
        layoutParms2.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, theme == 0);
        et2.setLayoutParams(layoutParms2);
        // This right padding is provisional. For modes 0 to 2 the mode switch below overwrites it
        // through applyEditPaddingRight or applyEditPaddingSmall.
        et2.setPadding(UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextMarginKey, theme == 0), 0, (int) host.getResources().getDimension(R.dimen.mumu_sdk_dp_50), 0);
        et2.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, theme == 0));

        //底部button
        View bt = rootView.findViewById(R.id.mumu_sdk_input_button_layout);
        // Unlike the input rows, the bottom button always asks UiUtils for the false variant,
        // whatever the theme.
        bt.setPadding(0, UiUtils.getDimenSize(getContext(), UiUtils.inputButtonMarginKey, false), 0, 0);
        MuMuLoadingButton btExit = bt.findViewById(R.id.mumu_sdk_input_button);
        ViewGroup.LayoutParams lpbutton = btExit.getLayoutParams();
        lpbutton.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, false);
        btExit.setLayoutParams(lpbutton);

        // Example: mode 1 shows only the SMS button of the first row, gives et1 the captcha right
        // padding and gives et2 the mumu_sdk_dp_50 padding. Any value other than 0, 1 or 2 leaves
        // the buttons as the layout defines them and keeps the paddings set above.
        switch (mode) {
            case 0:
                // 一个全输入
                btSMS_1.setVisibility(View.GONE);
                btSMS.setVisibility(View.GONE);
                applyEditPaddingRight(et1);
                applyEditPaddingRight(et2);
                break;

            case 1:
                // 第一个验证
                btSMS_1.setVisibility(View.VISIBLE);
                btSMS.setVisibility(View.GONE);
                applyEditPaddingSmall(et1);
                applyEditPaddingRight(et2);
                break;

            case 2:
                // 第二个验证
                btSMS_1.setVisibility(View.GONE);
                btSMS.setVisibility(View.VISIBLE);
                applyEditPaddingRight(et1);
                applyEditPaddingSmall(et2);
                break;
        }
    }

    /**
     * getDimensionPixelSize rounds to the nearest pixel, so 50.6px becomes 51.
     * applyEditPaddingSmall truncates with an int cast, so the same value gives 50. Both methods
     * keep the left, top and bottom padding.
     */
    protected void applyEditPaddingRight(EditText et) {
        int rightPadding = getResources().getDimensionPixelSize(R.dimen.mumu_sdk_dp_50);
        et.setPadding(et.getPaddingLeft(), et.getPaddingTop(), rightPadding, et.getPaddingBottom());
    }

    protected void applyEditPaddingSmall(EditText et) {
        int rightPadding = (int)getResources().getDimension(R.dimen.mumu_sdk_input_padding_right_with_captcha);
        et.setPadding(et.getPaddingLeft(), et.getPaddingTop(), rightPadding, et.getPaddingBottom());
    }

    /**
     * First sets up both rows with no captcha button. Then it makes the first field non-focusable,
     * with no padding and a transparent background. Because it calls setupCaptchaMode, it fails if
     * setupCaptchaMode already ran on this view.
     */
    public void disableInput() {
        setupCaptchaMode(0);
        View oneInput = rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
        EditText editText = oneInput.findViewById(R.id.mumu_sdk_input_edittext);
        ViewGroup.LayoutParams layoutParms = editText.getLayoutParams();
        layoutParms.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, theme == 0);
        editText.setLayoutParams(layoutParms);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, theme == 0));
        editText.setFocusable(false);
        editText.setPadding(0, 0, 0, 0);
        editText.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * TextStyles.apply runs before the text is set. If the subtitle view is missing, nothing
     * happens.
     */
    public void setMessageText(int resId) {
        TextView textView = rootView.findViewById(R.id.mumu_sdk_subtitle);
        if (textView != null) {
            TextStyles.apply(textView);
            textView.setText(resId);
        }
    }

    public void hideMessage() {
        TextView view = rootView.findViewById(R.id.mumu_sdk_subtitle);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void setSubMessage(int resId) {
        TextView textView = rootView.findViewById(R.id.mumu_sdk_subtitle_hint);
        if (textView != null) {
            // -1 hides the hint instead of going to setText, where an unknown resource id would
            // throw Resources.NotFoundException.
            if (resId == -1) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(resId);
            }
        }
    }

    public void setSubMessageText(String text) {
        TextView textView = rootView.findViewById(R.id.mumu_sdk_subtitle_hint);
        if (textView != null) {
            // text must be non-null because isEmpty is called on it. The text is still set when
            // the view is hidden, so an empty string also clears the previous hint.
            if (text.isEmpty()) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
            }

            textView.setText(text);
        }
    }

    // 设置布局文件的高度和大小。


    public void resetLayoutHeights() {
        // Resizes the rows to the theme-independent (false) dimensions. Each step runs only if the
        // view before it was found. The second row is reached only when the first row, its field
        // and its SMS button all exist; if the rows are absent, nothing changes.
        MuMuEditTextLayout layout1 = rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
        if (layout1 != null) {
            ViewGroup.LayoutParams layoutParams = layout1.getLayoutParams();
            layoutParams.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, false);
            layout1.setLayoutParams(layoutParams);

            EditText editText = layout1.findViewById(R.id.mumu_sdk_input_edittext);
            if (editText != null) {
                layoutParams = editText.getLayoutParams();
                layoutParams.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, false);
                editText.setLayoutParams(layoutParams);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, false));

                MuMuCaptchaButton sendBtn = layout1.findViewById(R.id.mumu_sdk_input_sms_btn);
                if (sendBtn != null) {
                    layoutParams = sendBtn.getLayoutParams();
                    layoutParams.width = UiUtils.getDimenSize(getContext(), UiUtils.inputSmsBtnWidthKey, false);
                    sendBtn.setLayoutParams(layoutParams);
                    sendBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, false));

                    MuMuEditTextLayout layout2 = rootView.findViewById(R.id.mumu_sdk_edittext_layout_2);
                    if (layout2 != null) {
                        layoutParams = layout2.getLayoutParams();
                        layoutParams.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, false);
                        layout2.setLayoutParams(layoutParams);

                        editText = layout2.findViewById(R.id.mumu_sdk_input_edittext);
                        if (editText != null) {
                            layoutParams = editText.getLayoutParams();
                            layoutParams.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, false);
                            editText.setLayoutParams(layoutParams);
                            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, false));

                            sendBtn = layout2.findViewById(R.id.mumu_sdk_input_sms_btn);
                            if (sendBtn != null) {
                                layoutParams = sendBtn.getLayoutParams();
                                layoutParams.width = UiUtils.getDimenSize(getContext(), UiUtils.inputSmsBtnWidthKey, false);
                                sendBtn.setLayoutParams(layoutParams);
                                sendBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, false));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Calls super first, then stops the countdown if one was set.
        super.onDestroyView();
        if (countdown != null) {
            countdown.cancel();
        }
    }

}
