/*
 * Shows the current transition drawable as the view's background on the main thread and starts its
 * 2.5 second fade.
 */
package com.bi;

import android.graphics.drawable.TransitionDrawable;
import android.view.View;

class DrawableCycleRunnable implements Runnable {
	final DrawableCycleTask outer;
	private final View view;
	private final TransitionDrawable[] drawables;

	DrawableCycleRunnable(DrawableCycleTask outer, View view,
			TransitionDrawable[] drawables) {
		this.outer = outer;
		this.view = view;
		this.drawables = drawables;
	}

	public void run() {
		view.setBackgroundDrawable(drawables[outer.currentIndex]);
		drawables[outer.currentIndex].startTransition(2500);
		// The index wraps, so with three drawables it goes 0, 1, 2, 0.
		outer.currentIndex = (outer.currentIndex + 1) % drawables.length;
	}
}
