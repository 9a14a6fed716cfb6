/*
 * Draws a filled triangle that spans the whole measured size of the view. Mode 0 points it left
 * and any other mode points it right. onMeasure works out the size from the measure spec, with a
 * default of 48 by 24 pixels, and stores it. onDraw then builds the path from those stored sizes.
 * setColor and setMode invalidate the view so the change is redrawn.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.obbedex.services.R;

/**
 * 三角形
 */

public class TriangleView extends View {

    private int color;
    private Paint fillPaint;
    private Path trianglePath;

    private final int defaultWidth = 48;
    private final int defaultHeight = 24;

    /**
     * Sizes from the last onMeasure; they stay 0 until the first measure pass, so nothing visible
     * is drawn before it.
     */
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    // 0：尖端在左侧；其它值：尖端在右侧
    private int mode;

    public TriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs);
    }

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint(Context context, AttributeSet attrs) {
        // The default fill comes from a colour resource; the attribute set is not read.
        color = context.getResources().getColor(R.color.mumu_sdk_global_black_88);
        fillPaint = new Paint();
        fillPaint.setColor(color);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        trianglePath = new Path();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Stored because drawTriangle builds its path from these values rather than from getWidth
        // and getHeight.
        measuredWidth = measureSize(widthMeasureSpec, defaultWidth);
        measuredHeight = measureSize(heightMeasureSpec, defaultHeight);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureSize(int measureSpec, int defaultSize) {
        int result;
        // This local mode is the measure-spec mode and shadows the field that picks the triangle's
        // direction.
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                // wrap_content is capped at the default: for example, AT_MOST 100 gives a width of
                // 48 and AT_MOST 30 gives 30.
                result = Math.min(size, defaultSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;
            default:
                // Any mode other than the three above measures as 0.
                result = 0;
        }
        return result;
    }

    /**
     * 设置颜色
     */
    public void setColor(int color) {
        this.color = color;
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置模式
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    private void drawTriangle(Canvas canvas) {
        // The path object is reused, so it is reset before each draw to drop the previous points.
        trianglePath.reset();
        if (mode == 0) {
            // The tip is at the middle of the left edge and the base runs along the right edge;
            // for 48 by 24 the points are (0,12), (48,0) and (48,24).
            trianglePath.moveTo(0, measuredHeight / 2.0f);
            trianglePath.lineTo(measuredWidth, 0);
            trianglePath.lineTo(measuredWidth, measuredHeight);
        } else {
            // The base runs along the left edge and the tip is at the middle of the right edge;
            // for 48 by 24 the points are (0,0), (48,12) and (0,24).
            trianglePath.moveTo(0, 0);
            trianglePath.lineTo(measuredWidth, measuredHeight / 2.0f);
            trianglePath.lineTo(0, measuredHeight);
        }
        // Closing joins the last point to the first so the fill covers the full triangle.
        trianglePath.close();
        canvas.drawPath(trianglePath, fillPaint);
    }
}
