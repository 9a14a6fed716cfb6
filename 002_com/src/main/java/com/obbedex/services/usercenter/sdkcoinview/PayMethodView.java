package com.obbedex.services.usercenter.sdkcoinview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.R;

/**
 * One row of the pay screen's method list: icon, name and an optional label. The row remembers
 * the method key it stands for, and select/deselect mark it as the chosen one.
 */
public class PayMethodView extends LinearLayout {
    private String payMethodKey;
    private TextView labelView;

    public PayMethodView(Context context) {
        this(context, null);
    }

    public PayMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mumu_sdk_pay_method_item, this, true);
        setBackgroundResource(R.drawable.mumu_sdk_pay_method_bg);
        labelView = (TextView) findViewById(R.id.mumu_sdk_pay_methods_label);
    }

    /** An empty label hides the label view. */
    public void setLabel(String label) {
        labelView.setText(label);
        labelView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    public void setPayMethodKey(String payMethodKey) {
        this.payMethodKey = payMethodKey;
    }

    public String getPayMethodKey() {
        return payMethodKey;
    }

    public void select() {
        setSelected(true);
    }

    public void deselect() {
        setSelected(false);
    }
}
