/*
 * Collects static helpers for an SDK's screens: finding the Activity behind a Context, checking
 * the fullscreen window flag, resolving named size keys to large or small dimension resources,
 * sizing an input row built on MuMuEditTextLayout, forwarding text edits and throttled clicks to
 * small callback interfaces, and caching the screen width. setupEditTextLayout depends on
 * getDimenSize and the key fields, and it always asks for the small variants. The shared mutable
 * state is the static screen width cache and the public key strings, which getDimenSize compares
 * by value.
 */
package com.obbedex.services.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.obbedex.services.R;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;

public class UiUtils {

    /**
     * Reads the flags from the window's current layout attributes, so a flag change made after
     * this call is not reflected in the result.
     */
    public static boolean isFullscreen(Activity act) {
        return (act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
    }

    /**
     * Unwraps nested ContextWrapper instances by recursing on each base context until an Activity
     * turns up. Returns null for null input, for a context that is neither an Activity nor a
     * wrapper, or when a wrapper's base context is null.
     */
    public static Activity getActivity(Context context){
        if (context instanceof Activity){
            return (Activity) context;
        } else if (context instanceof ContextWrapper){
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext != null){
                return getActivity(baseContext);
            }
        }
        return null;
    }

    /**
     * Lookup keys for getDimenSize, which compares them with equals, so a caller's string matches
     * when its text equals the field's current value.
     */
    public static String titleBackTextKey = "mumu_sdk_title_back_text";
    public static String titleBackTextToIconKey = "mumu_sdk_title_back_text_to_icon";
    public static String subtitleTextSizeKey = "mumu_sdk_subtitle_text_size";
    public static String subtitleMarginBottomKey = "mumu_sdk_subtitle_margin_bottom";

    public static String inputEdittextHeightKey = "mumu_sdk_input_edittext_height";
    public static String inputEdittextTextSizeKey = "mumu_sdk_input_edittext_text_size";
    public static String inputEdittextTextMarginKey = "mumu_sdk_input_edittext_text_margin";
    public static String inputEdittextRightButtonWidthKey = "mumu_sdk_input_edittext_right_button_width";
    public static String inputEdittextSpacingKey = "mumu_sdk_input_edittext_spacing";
    public static String inputSmsBtnWidthKey = "mumu_sdk_input_sms_btn_width";
    public static String inputButtonMarginKey = "mumu_sdk_input_button_margin";
    public static String inputBindStatusPaddingVerticalKey = "mumu_sdk_input_bind_status_padding_vertical";
    public static String inputBindStatusPaddingHorizontalKey = "mumu_sdk_input_bind_status_padding_horizontal";

    /**
     * Maps a key to its large or small dimension resource and returns that dimension in pixels,
     * truncated toward zero by the int cast; for example, 12.75 px becomes 12. A key with no match
     * returns -1, and -1 used as a layout height or width is the value of MATCH_PARENT. A null key
     * throws NullPointerException at the first equals call.
     */
    public static int getDimenSize(Context context, String key, boolean isLarge) {
        int dimenId = -1;
        if (isLarge) {
            if (key.equals(titleBackTextKey)) {
                dimenId = R.dimen.mumu_sdk_title_back_text_large;
            }else if (key.equals(titleBackTextToIconKey)) {
                dimenId = R.dimen.mumu_sdk_title_back_text_to_icon_large;
            } else if (key.equals(subtitleTextSizeKey)) {
                dimenId = R.dimen.mumu_sdk_subtitle_text_large;
            } else if (key.equals(subtitleMarginBottomKey)) {
                dimenId = R.dimen.mumu_sdk_subtitle_margin_bottom_large;
            } else if (key.equals(inputEdittextHeightKey)) {
                dimenId = R.dimen.mumu_sdk_input_edittext_height_large;
            } else if (key.equals(inputEdittextTextSizeKey)) {
                dimenId = R.dimen.mumu_sdk_input_edittext_text_size_large;
            } else if (key.equals(inputEdittextTextMarginKey)) {
                dimenId = R.dimen.mumu_sdk_input_edittext_text_margin_large;
            } else if (key.equals(inputEdittextRightButtonWidthKey)) {
                dimenId = R.dimen.mumu_sdk_input_edittext_right_button_width_large;
            } else if (key.equals(inputEdittextSpacingKey)) {
                dimenId = R.dimen.mumu_sdk_input_edittext_spacing_large;
            } else if (key.equals(inputSmsBtnWidthKey)) {
                dimenId = R.dimen.mumu_sdk_input_sms_btn_width_large;
            } else if (key.equals(inputButtonMarginKey)) {
                dimenId = R.dimen.mumu_sdk_input_button_margin_large;
            } else if (key.equals(inputBindStatusPaddingVerticalKey)) {
                dimenId = R.dimen.mumu_sdk_input_bind_status_padding_vertical_large;
            } else if (key.equals(inputBindStatusPaddingHorizontalKey)) {
                dimenId = R.dimen.mumu_sdk_input_bind_status_padding_horizontal_large;
            }
        } else {
            if (key.equals(titleBackTextKey)) {
                dimenId = R.dimen.mumu_sdk_title_back_text_small;
            }else if (key.equals(titleBackTextToIconKey)) {
                dimenId = R.dimen.mumu_sdk_title_back_text_to_icon_small;
            }  else if (key.equals(subtitleTextSizeKey)) {
                dimenId = R.dimen.mumu_sdk_subtitle_text_small;
            } else if (key.equals(subtitleMarginBottomKey)) {
                dimenId = R.dimen.mumu_sdk_subtitle_margin_bottom_small;
            } else if (key.equals(inputEdittextHeightKey)) {
                dimenId = R.dimen.mumu_sdk_input_edittext_height_small;
            } else if (key.equals(inputEdittextTextSizeKey)) {
                dimenId = R.dimen.mumu_sdk_input_edittext_text_size_small;
            } else if (key.equals(inputEdittextTextMarginKey)) {
                dimenId = R.dimen.mumu_sdk_input_edittext_text_margin_small;
            }  else if (key.equals(inputEdittextRightButtonWidthKey)) {
                dimenId = R.dimen.mumu_sdk_input_edittext_right_button_width_small;
            } else if (key.equals(inputEdittextSpacingKey)) {
                dimenId = R.dimen.mumu_sdk_input_edittext_spacing_small;
            } else if (key.equals(inputSmsBtnWidthKey)) {
                dimenId = R.dimen.mumu_sdk_input_sms_btn_width_small;
            } else if (key.equals(inputButtonMarginKey)) {
                dimenId = R.dimen.mumu_sdk_input_button_margin_small;
            } else if (key.equals(inputBindStatusPaddingVerticalKey)) {
                dimenId = R.dimen.mumu_sdk_input_bind_status_padding_vertical_small;
            } else if (key.equals(inputBindStatusPaddingHorizontalKey)) {
                dimenId = R.dimen.mumu_sdk_input_bind_status_padding_horizontal_small;
            }
        }
        if (dimenId != -1) {
            return  (int) context.getResources().getDimension(dimenId);
        }
        return -1;
    }

    /**
     * Sizes an input row from the small dimension set: container and edit text heights, the text
     * size of the edit text and the SMS button, the button width, and the edit text's right
     * padding. The layout must already carry layout params, because getLayoutParams is
     * dereferenced without a null check. The inner edit text and the button are optional and are
     * skipped when absent.
     */
    public static void setupEditTextLayout(MuMuEditTextLayout layout, Context context, boolean hasCaptcha) {
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.height = UiUtils.getDimenSize(context, UiUtils.inputEdittextHeightKey, false);
        layout.setLayoutParams(layoutParams);

        EditText inputEdittext = layout.findViewById(R.id.mumu_sdk_input_edittext);
        if (inputEdittext != null) {
            ViewGroup.LayoutParams params = inputEdittext.getLayoutParams();
            params.height = UiUtils.getDimenSize(context, UiUtils.inputEdittextHeightKey, false);
            inputEdittext.setLayoutParams(params);
            // The dimension is already in pixels, so COMPLEX_UNIT_PX stops setTextSize from
            // scaling it a second time, as it would with the default sp unit.
            inputEdittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(context, UiUtils.inputEdittextTextSizeKey, false));
            inputEdittext.setHint(R.string.mumu_sdk_login_captcha_hint);


            // The right padding comes from a captcha-specific dimension or from the fixed dp_50
            // resource. The left, top and bottom padding are kept as they are.
            int paddingRight;
            if (hasCaptcha) {
                paddingRight = (int) context.getResources().getDimension(R.dimen.mumu_sdk_input_padding_right_with_captcha);
            } else {
                paddingRight = (int) context.getResources().getDimension(R.dimen.mumu_sdk_dp_50);
            }
            inputEdittext.setPadding(inputEdittext.getPaddingLeft(), inputEdittext.getPaddingTop(), paddingRight, inputEdittext.getPaddingBottom());
        }

        MuMuCaptchaButton smsButton = layout.findViewById(R.id.mumu_sdk_input_sms_btn);
        if (smsButton != null) {
            ViewGroup.LayoutParams params = smsButton.getLayoutParams();
            params.width = UiUtils.getDimenSize(context, UiUtils.inputSmsBtnWidthKey, false);
            smsButton.setLayoutParams(params);
            smsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(context, UiUtils.inputEdittextTextSizeKey, false));
        }
    }

    /**
     * Forwards only onTextChanged. That fires for every change to the text, including changes made
     * through setText and not just typing, and the callback receives no details of the change.
     */
    public static void bindTextChanged(EditText editText, final TextChangeCallback callback) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                callback.onTextChanged2();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public interface TextChangeCallback {
        void onTextChanged2();
    }

    /**
     * A click passes two gates, and each needs at least 500 ms since an earlier time read from
     * elapsedRealtime, which counts from boot and ignores wall clock changes. The first gate uses
     * the time supplied by callback.getLastClickTime. The second uses this listener's own record
     * of its last accepted click. A zero in either means no earlier click. The listener updates
     * only its own record, never the callback's time.
     */
    public static void setThrottledClickListener(View view, final ClickCallback callback) {
        view.setOnClickListener(new View.OnClickListener() {

            // Set only when onClick2 runs, so rejected taps do not extend the wait.
            private long lastClick = 0;

            @Override
            public void onClick(View view) {
                long now = SystemClock.elapsedRealtime();
                long lastClickTime = callback.getLastClickTime();
                long tapDelay = now - lastClickTime;
                // Example: the callback returns 0 and the own last accepted click is at 1000 ms.
                // Taps at 1300 and 1600 are 300 ms and 600 ms after 1000, so the first is rejected
                // and the second accepted.
                if (lastClickTime == 0 || tapDelay >= 500) {

                    long warnDelay = now - this.lastClick;
                    if (this.lastClick == 0 || warnDelay >= 500) {
                        this.lastClick = now;
                        callback.onClick2();
                    }
                }
            }
        });
    }

    public interface ClickCallback {
        void onClick2();
        long getLastClickTime();
    }

    /**
     * Zero means not measured yet; once set, the value is reused by all later calls.
     */
    private static int screenWidth = 0;

    /**
     * Measures the default display width in pixels on the first call with a non-null context and
     * caches it. Later calls return the cached value whatever context they pass, so a width change
     * after the first measurement is not picked up. Returns 0 while nothing has been measured.
     */
    public static int getScreenWidth(Context context) {
        if (screenWidth == 0 && context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(metrics);
                screenWidth = metrics.widthPixels;
            }
        }
        return screenWidth;
    }
}
