package com.bi;

import android.view.View;
import android.view.ViewTreeObserver;

import com.bi.animation.ExpandAnimation;

class ExpandOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final View view;
	private final int speed;
	private final boolean isOpen;

	ExpandOnLayoutListener(View view, int speed, boolean isOpen) {
		this.view = view;
		this.speed = speed;
		this.isOpen = isOpen;
	}

	public void onGlobalLayout() {
		// wait until the view has been laid out with a height
		if (this.view.getHeight() > 0) {
			// Unregister on the first layout with a nonzero height so the animation starts only
			// once; later layouts would otherwise start it again.
			this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			// hide the view, then animate its height
			this.view.setVisibility(View.GONE);
			this.view.invalidate();
			ExpandAnimation expandAni = new ExpandAnimation(view, speed, isOpen);
			expandAni.setAnimationListener(new ExpandAnimationListener(this,
					view));
			this.view.startAnimation(expandAni);
		}
	}
}
