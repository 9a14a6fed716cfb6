/*
 * Input row that wraps an EditText with a clear icon, a show/hide-password eye and a captcha
 * button. All of these are looked up by id in onFinishInflate, so the row works only when inflated
 * from a layout that holds those children. The clear icon tracks whether any text is present, and
 * the eye flips masking. Callers then pick one mode with setNumericInput, setPhoneInput,
 * setCaptchaInput, setPasswordInput or setPinInput. Each mode sets the input type and filters and
 * decides whether the eye and the captcha button show.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbedex.services.R;
import com.obbedex.services.util.SimpleTextWatcher;

public class MuMuEditTextLayout extends RelativeLayout {
    private EditText editText;
    private MuMuCaptchaButton captchaButton;
    private ImageView cleanIcon;
    private ImageView eyeIcon;

    public MuMuEditTextLayout(@NonNull Context context) {
        super(context);
    }

    public MuMuEditTextLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuEditTextLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        captchaButton = findViewById(R.id.mumu_sdk_input_sms_btn);
        editText = findViewById(R.id.mumu_sdk_input_edittext);
        cleanIcon = findViewById(R.id.mumu_sdk_input_edittext_clean);
        eyeIcon = findViewById(R.id.mumu_sdk_input_edittext_eye);
        cleanIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Hidden with INVISIBLE rather than GONE, so the icon keeps its space in the
                // layout.
                cleanIcon.setVisibility(null != s && s.length() > 0 ? VISIBLE : INVISIBLE);
            }
        });
        eyeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The eye's selected state records whether the password is shown, so each tap
                // toggles it.
                boolean selected = eyeIcon.isSelected();
                setPasswordShown(!selected);
            }
        });
        editText.getInputType();
    }

    /**
     * HideReturnsTransformationMethod shows the text as typed; PasswordTransformationMethod masks
     * it.
     */
    private void setPasswordShown(boolean show) {
        if (show) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        eyeIcon.setSelected(show);
    }

    public void setNumericInput() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // An empty filter array removes any earlier filters, such as the length cap or the
        // character filter.
        editText.setFilters(new InputFilter[0]);
        captchaButton.setVisibility(GONE);
    }

    public void setPhoneInput() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the text at 11 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        captchaButton.setVisibility(GONE);
    }

    public void setCaptchaInput() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        eyeIcon.setVisibility(GONE);
        // Captcha codes are shown unmasked and the eye is hidden; this focus listener replaces any
        // earlier one, such as the password listener.
        setPasswordShown(true);
        captchaButton.setVisibility(VISIBLE);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editText.requestLayout();
            }
        });
    }

    public void setPasswordInput() {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateEyeVisibility(hasFocus);
            }
        });
        // setFilters inside replaces all existing filters, so a phone length cap set earlier is
        // dropped.
        installChineseFilter(editText);
        eyeIcon.setSelected(false);
        captchaButton.setVisibility(GONE);
        // Applies the eye state for the current focus right away, rather than waiting for the next
        // focus change.
        updateEyeVisibility(editText.hasFocus());
    }

    /**
     * Keeps the password mode's masking, filter and focus handling but switches the keyboard to
     * digits.
     */
    public void setPinInput() {
        setPasswordInput();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void updateEyeVisibility(boolean hasFocus) {
        // With no visible captcha button, the eye shows only while the field is focused, and
        // losing focus masks the text again. With the captcha button visible, the text stays
        // unmasked.
        if (null == captchaButton || captchaButton.getVisibility() != VISIBLE) {
            eyeIcon.setVisibility(hasFocus ? VISIBLE : GONE);
            if (!hasFocus) {
                setPasswordShown(false);
            }
        } else {
            setPasswordShown(true);
        }
    }

    private void installChineseFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        // Any incoming chunk that carries an UnderlineSpan is rejected whole by
                        // returning an empty string.
                        SpannableString spannableString = new SpannableString(source);
                        Object[] spans = spannableString.getSpans(0, spannableString.length(), Object.class);
                        if (spans != null) {
                            for (Object span : spans) {
                                if (span instanceof UnderlineSpan) {
                                    return "";
                                }
                            }
                        }
                        // Returning null keeps an empty source as it is.
                        if (source.length() < 1) {
                            return null;
                        }
                        String sourceString = new String(source.toString());
                        // Removes characters in the CJK range U+4E00 to U+9FA5 and tab characters:
                        // typing "ab中c" followed by a tab yields "abc".
                        sourceString = sourceString.replaceAll("[\u4e00-\u9fa5]|\t", "");
                        return sourceString;
                    }
                }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getCleanIv() {
        return cleanIcon;
    }

    public ImageView getEyeIv() {
        return eyeIcon;
    }

    public void clearText() {
        editText.setText("");
    }


}
