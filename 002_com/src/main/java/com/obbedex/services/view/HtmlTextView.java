/*
 * A TextView that installs the shared LinkMovementMethod in every constructor, whether it is built
 * in code or inflated from a layout, so the link spans in its text answer taps.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the HTML text set on it (the privacy notice) with its links clickable.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
        // Without a movement method the link spans are drawn but taps do nothing; each constructor
        // repeats this call because all three chain to super rather than to one another.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
