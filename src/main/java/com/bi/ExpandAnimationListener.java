/*
 * Clears the view's animating tag when its expand animation ends, so the tag no longer marks the
 * view as animating; animation start and repeat events are ignored.
 */
package com.bi;

import android.view.View;
import android.view.animation.Animation;

import com.bi.kalam.R;

class ExpandAnimationListener implements Animation.AnimationListener {
	final ExpandOnLayoutListener outer;
	private final View view;

	ExpandAnimationListener(ExpandOnLayoutListener outer, View view) {
		this.outer = outer;
		this.view = view;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		view.setTag(R.id.animating, null);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
