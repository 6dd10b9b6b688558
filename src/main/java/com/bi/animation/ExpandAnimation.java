/*
 * Animates a view's layout height between zero and the height the view had when the animation was
 * built. The constructor records the start and end heights and the layout's own height, then shows
 * the view at the start height. applyTransformation sets lp.height on each frame and requests a
 * layout. At the end it hands the original height back, and a closing view is hidden.
 */
package com.bi.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from 0 to its laid-out height (isOpen) or shrinks it to 0 and hides it. speed is
 * the duration in ms.
 */
public class ExpandAnimation extends Animation {

	private final View view;
	private final boolean isOpen;
	private final int from, to, height;

	public ExpandAnimation(View view, int speed, boolean isOpen) {
		this.view = view;
		this.isOpen = isOpen;
		// the listener starts this once the view has been laid out with its full height
		int full = view.getHeight();
		from = isOpen ? 0 : full;
		to = isOpen ? full : 0;
		height = view.getLayoutParams().height;
		setDuration(speed);
		// Set before the first frame so an opening view does not show at full height before it
		// grows.
		view.getLayoutParams().height = from;
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (interpolatedTime < 1f) {
			// Linear in the fraction: opening to 240 at 0.5 gives 0 + 120 = 120, and the cast
			// truncates.
			lp.height = from + (int) ((to - from) * interpolatedTime);
		} else {
			// back to the layout's own height; a closed view ends hidden
			lp.height = height;
			if (!isOpen)
				view.setVisibility(View.GONE);
		}
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
