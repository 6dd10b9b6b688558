package com.bi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children keep their natural size and are drawn scaled down to fit its
 * bounds. AnimateOnResume leaves it out of its animations.
 */
public class ScalingLinearLayout extends LinearLayout {

	private int contentWidth, contentHeight;

	public ScalingLinearLayout(Context context) {
		super(context);
	}

	public ScalingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		super.onMeasure(unspecified, unspecified);
		contentWidth = getMeasuredWidth();
		contentHeight = getMeasuredHeight();
		setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec), resolveSize(contentHeight, heightMeasureSpec));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		float scale = 1f;
		if (contentWidth > 0 && contentHeight > 0)
			scale = Math.min(1f, Math.min((float) getWidth() / contentWidth, (float) getHeight() / contentHeight));
		canvas.save();
		canvas.scale(scale, scale);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
