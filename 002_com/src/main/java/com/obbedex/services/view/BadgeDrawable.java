/*
 * Draws a notification badge: a red rounded shape with the number in white monospace text, or a
 * small dot when dot mode is on and the number is zero. The height and padding setters only mark
 * the state dirty. The badge rectangle, text size and font metrics are rebuilt later, in setNumber
 * or draw. setNumber turns the number into text and fits it into the badge width minus the
 * horizontal padding, first by shrinking the text and then by falling back to an ellipsis. Alpha
 * and colour filters are ignored.
 */
package com.obbedex.services.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class BadgeDrawable extends Drawable {

    /**
     * Drawing rectangle for the badge; updateTextMetrics resets it to start at the origin with the
     * badge's width and height.
     */
    private RectF bounds;
    private RectF dotBounds;

    private Paint textPaint;
    private String text;

    private int number;
    /**
     * Numbers at or above this value become an ellipsis when they don't fit; with the default of
     * -1, any non-negative number that is too wide becomes an ellipsis.
     */
    private int maxNumber = -1;

    private int textColor = 0xFFFFFFFF;
    private int backgroundColor = 0xFFFF0000;

    private Paint.FontMetrics fontMetrics;

    private int badgeWidth;
    private int badgeHeight;
    private int horizontalPadding = 0;
    private int verticalPadding = 0;
    private float textSize;

    /**
     * Set by the size setters; the next setNumber or draw rebuilds the metrics and clears it.
     */
    private boolean dirty = false;
    private boolean dotMode = false;

    public BadgeDrawable() {
        bounds = new RectF();
        dotBounds = new RectF();

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        textPaint.setTypeface(Typeface.MONOSPACE);
    }

    @Override
    public void setAlpha(int alpha) {
        // unsupported
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // unsupported
    }

    @Override
    public int getIntrinsicWidth() {
        return badgeWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return badgeHeight;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }



    @Override
    public void draw(@NonNull Canvas canvas) {
        // && binds tighter than ||, so this skips zero outside dot mode, and skips any state
        // before setNumber has produced text, even in dot mode.
        if (!dotMode && number == 0 || text == null) {
            return;
        }
        if (dirty) {
            updateTextMetrics();
            dirty = false;
        }

        textPaint.setColor(backgroundColor);

        if (dotMode && number == 0) {
            // These sums are twice the centre, so the quarter and three-quarter factors give the
            // middle half: bounds (0,0,20,20) give a dot at (5,5,15,15).
            float centerX = bounds.left + bounds.right;
            float centerY = bounds.top + bounds.bottom;
            dotBounds.set(0.25f * centerX, 0.25f * centerY, 0.75f * centerX, 0.75f * centerY);
            canvas.drawRoundRect(
                    dotBounds, badgeWidth / 2f, badgeHeight / 2f, textPaint);
        } else {
            // Corner radii as large as the badge itself round the shape as far as it can go; the
            // same paint is then recoloured for the text.
            canvas.drawRoundRect(bounds, badgeWidth, badgeHeight, textPaint);
            textPaint.setColor(textColor);

            // calculate y so the text is vertically centered
            float y = bounds.centerY();
            if (fontMetrics != null) {
                // Ascent is negative and descent positive, so this moves the baseline down to
                // centre the glyphs; for example ascent -10 and descent 3 give (3 - 10 - 1) / 2 =
                // -4, so y = centre + 4.
                y -= (fontMetrics.descent + fontMetrics.ascent - 1) / 2F;
            }
            canvas.drawText(text, bounds.centerX() - 0.5f /* for visual balance */, y, textPaint);
        }
    }

    private void updateTextMetrics() {
        bounds.set(0, 0, badgeWidth, badgeHeight);
        // The text fills the height less both vertical paddings and 2 more pixels; for example a
        // height of 20 with no padding gives 18.
        textSize = badgeHeight - verticalPadding * 2 - 2;
        textPaint.setTextSize(textSize);
        fontMetrics = textPaint.getFontMetrics();
    }

    private String fitText(String input, int allowedWidth) {
        String text;

        if (TextUtils.isEmpty(input)) {
            text = "";
        } else if (textPaint.measureText(input) < allowedWidth) {
            text = input;
        } else if (number >= maxNumber) {
            text = "…";
        } else {
            // Decrease textSize to just fit
            final float smallestSize = 0.2f;
            float currentSize = textSize;
            // Shrinks in 0.2 steps and keeps the first size that fits, along with its metrics,
            // until updateTextMetrics runs again.
            while (currentSize > smallestSize) {
                currentSize -= smallestSize;
                textPaint.setTextSize(currentSize);
                if (textPaint.measureText(input) < allowedWidth) {
                    this.textSize = currentSize;
                    fontMetrics = textPaint.getFontMetrics();
                    return input;
                }
            }
            text = "…";
            // Nothing fit, so the paint goes back to the unshrunk size for the ellipsis.
            textPaint.setTextSize(textSize);
        }

        return text;
    }

    public void setNumber(int number) {
        // Rebuilds when dirty, and also when the number crosses between one and two digits (9 to
        // 10 or back), so a size shrunk by fitText does not carry over.
        if (dirty || number > 9 && this.number < 10 || number < 10 && this.number > 9) {
            updateTextMetrics();
            dirty = false;
        }

        this.number = number;
        text = fitText(Integer.toString(this.number), badgeWidth - horizontalPadding * 2);
        invalidateSelf();
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public void setBadgeHeight(int height) {
        if (height != badgeHeight) {
            badgeHeight = height;
            // The badge is always square: its width follows its height.
            badgeWidth = badgeHeight;
            dirty = true;
        }
    }

    /**
     * No redraw is requested here; the new mode shows on the next draw.
     */
    public void setDotMode(boolean dotMode) {
        if (dotMode != this.dotMode) {
            this.dotMode = dotMode;
        }
    }

    public void setHorizontalPadding(int padding) {
        if (padding != horizontalPadding) {
            horizontalPadding = padding;
            dirty = true;
        }
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        // Copied into the drawing rectangle, but the next updateTextMetrics replaces it with (0,
        // 0, badgeWidth, badgeHeight).
        this.bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }
}
