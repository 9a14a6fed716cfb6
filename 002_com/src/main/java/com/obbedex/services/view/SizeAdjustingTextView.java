package com.obbedex.services.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Shrinks the text in 1px steps from the current size until the wrapped text fits the available
 * height, stopping at minTextSize.
 */
public class SizeAdjustingTextView extends TextView {
	private boolean             dirty                   = false;
	private float               maxTextSize             = 0.0f;
	private float               minTextSize             = 5.0f;
	private float               lineSpacingMultiplier   = 1.0f;
	private float               lineSpacingExtra        = 0.0f;
	private boolean             addEllipsis             = true;
	/**
	 * In pixels. This is updated by every setTextSize call, but not by applyTextSize, so it
	 * holds the last size set by the caller.
	 */
	private float			originalTextSize;
	
	/**
	 * Constructor
	 */
	public SizeAdjustingTextView(Context context) {
		this(context, null);
	}
	
	/**
	 * Constructor
	 */
	public SizeAdjustingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Constructor
	 */
	public SizeAdjustingTextView(Context context, AttributeSet attrs,int defaultStyle) {
		super(context, attrs, defaultStyle);
		// getTextSize returns pixels. It is read after super, so a textSize from XML is captured.
		originalTextSize = getTextSize();
	}
	
	// when text content changes
	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		// Restores the stored size before the next fit, because fitting only ever shrinks from the
		// current paint size.
		dirty = true;
		resetTextSize();
	}
	
	@Override
	public void setText(final CharSequence text, BufferType type) {
		super.setText(text, type);
		// Before the first layout the width and height are 0, so this returns without change. The
		// pending onLayout refit then handles it.
		this.refitText();

	}
	
	// when view size changes
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only marks the view for a refit. The actual resize happens in onLayout.
		if (w != oldw || h != oldh) {
			dirty = true;
		}
	}
	//set text size
	@Override
	public void setTextSize(float size){
		super.setTextSize(size);
		originalTextSize = getTextSize();
	}
	//set text size
	@Override
	public void setTextSize(int unit, float size){
		super.setTextSize(unit, size);
		originalTextSize = getTextSize();
	}
	
	// set line spacing
	@Override
	public void setLineSpacing(float add, float mult) {
		super.setLineSpacing(add, mult);
		// Kept so the same spacing can be reapplied after each size change and used when
		// measuring.
		lineSpacingMultiplier = mult;
		lineSpacingExtra = add;
	}
	
	/**
	 * Set the upper text size limit
	 */
	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = maxTextSize;
		requestLayout();
		invalidate();
	}
	
	/**
	 * Return upper text size limit
	 */
	public float getMaxTextSize() {
		return maxTextSize;
	}
	
	/**
	 * Set the lower text size limit
	 */
	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
		requestLayout();
		invalidate();
	}
	
	/**
	 * Return the lower text size limit
	 */
	public float getMinTextSize() {
		return minTextSize;
	}
	
	/**
	 * Set flag to add ellipsis to text that overflows at the smallest text
	 * size
	 */
	public void setAddEllipsis(boolean addEllipsis) {
		this.addEllipsis = addEllipsis;
	}
	
	/**
	 * Return flag to add ellipsis to text that overflows at the smallest text
	 * size
	 */
	public boolean getAddEllipsis() {
		return addEllipsis;
	}
	
	/**
	 * 将TextSize重置为原始大小
	 */
	public void resetTextSize() {
		// Zero while the TextView constructor is still running, because setText and onTextChanged
		// fire before this field is assigned.
		if (originalTextSize > 0) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX , originalTextSize);
			maxTextSize = originalTextSize;
		}
	}
	
	// re size the font so the specified text fits in the text box
	// assuming the text box is the specified width.
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed || dirty) {
			// Uses compound padding, which includes drawables. Example: a width of 200 with 10 on
			// each side leaves 180.
			adjustTextSize(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
									   bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop());
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	
	/**
	 * Resize the text size with default width and height
	 */
	public void refitText() {
		// Uses plain padding, unlike onLayout, so the two paths differ when compound drawables are
		// set.
		int viewHeight = getHeight() - getPaddingBottom() - getPaddingTop();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();

		adjustTextSize(viewWidth , viewHeight);
	}
	
	/**
	 * Resize the text size with specified width and height
	 * 
	 * @param inWidth available width
	 * @param inHeight available height
	 */
	public void adjustTextSize(int inWidth, int inHeight) {
		final CharSequence text = getText();
		// Skips empty text, unmeasured sizes, and calls made during construction. In those cases
		// dirty stays set, so the next layout retries.
		if (null == text || 0 == text.length() || 0 >= inHeight || 0 >= inWidth || 0 == originalTextSize) {
			return;
		}
		
		final float targetTextSize = findFittingTextSize(inWidth , inHeight , text);
		applyTextSize(targetTextSize);
		dirty = false;
	}

	private void applyTextSize(float textSize) {
		// Bypasses the overridden setTextSize, so originalTextSize keeps the caller's value.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textSize);
		// re-apply line spacing after the text size
		setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
	}

	private float findFittingTextSize(int viewWidth , int viewHeight , final CharSequence text) {
		//make a copy of the original TextPaint object for measuring (****we do NOT modify the actual
		// textPaint of the textBox****)
		TextPaint textPaintCopy = new TextPaint(getPaint());
		// start with the current text size
		float tempTextSize = textPaintCopy.getTextSize();
		// try each text size and break when the text fits the view
		int measuredTextHeight = measureTextHeight(text , textPaintCopy , viewWidth , tempTextSize);
		
		// Example: starting at 20px with a minimum of 5, where the text fits from 17px, this
		// measures 19, 18 and 17, then stops. It never goes below minTextSize. Text may still
		// overflow at that size.
		while (measuredTextHeight > viewHeight && tempTextSize > minTextSize) {
			// reduce the text size by 1
			tempTextSize = Math.max(tempTextSize - 1.0f, minTextSize);
			// measure the text at the new size
			measuredTextHeight = measureTextHeight(text, textPaintCopy ,viewWidth ,tempTextSize);
		}
		
		return tempTextSize;
	}

	//measure the text height at a given text size and a given box width
	private int measureTextHeight(final CharSequence text,	TextPaint workingPaint,	int width,	float textSize) {
		// Update the text paint object
		workingPaint.setTextSize(textSize);
		//create the StaticLayout object
		StaticLayout staticLayout = new StaticLayout(	text,
														workingPaint,
														width,
														Layout.Alignment.ALIGN_NORMAL,
														lineSpacingMultiplier,
														lineSpacingExtra,
														true);
		
		// The height of all wrapped lines at this width, including font padding.
		return staticLayout.getHeight();
	}
}
