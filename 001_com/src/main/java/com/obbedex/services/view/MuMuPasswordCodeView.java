/*
 * EditText that draws no text and no cursor, only one filled dot in its center once it holds any
 * input. Its height is forced equal to its measured width, so it is square. The radius and color
 * are read from resources at construction and reused on every draw.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.obbedex.services.util.ResourceIds;

public class MuMuPasswordCodeView extends EditText {
	private final int circleRadius;
	private final int circleColor;
	private final Paint paint;

	public MuMuPasswordCodeView(Context context) {
		this(context, null);
	}

	public MuMuPasswordCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCursorVisible(false);

		circleRadius = context.getResources().getDimensionPixelOffset(
				ResourceIds.dimen.passwordDotRadius);
		circleColor = context.getResources().getColor(
				ResourceIds.color.passwordDot);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setDither(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is resolved with a default size of 0 and then passed as an exact spec for both
		// dimensions. A slot 120 px wide therefore becomes 120 by 120.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so typed characters are never drawn, and an empty field
		// shows nothing at all.
		if (!getText().toString().isEmpty()) {
			paint.setColor(circleColor);
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, circleRadius,
					paint);
		}
	}

}
