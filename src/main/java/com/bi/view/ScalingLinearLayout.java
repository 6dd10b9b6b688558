/*
 * Adds no behaviour to LinearLayout. Only the inflation constructor exists, so it is built from
 * XML layouts, not from a Context alone.
 */
package com.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout for content laid out at its own scale. AnimateOnResume leaves it out of its
 * animations.
 */
public class ScalingLinearLayout extends LinearLayout {

	public ScalingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
