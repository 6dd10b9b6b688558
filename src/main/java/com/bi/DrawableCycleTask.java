/*
 * Timer task that moves each tick onto the main thread, where DrawableCycleRunnable shows the next
 * drawable; currentIndex is the state both of them share.
 */
package com.bi;

import android.graphics.drawable.TransitionDrawable;
import android.view.View;

import java.util.TimerTask;

class DrawableCycleTask extends TimerTask {
	int currentIndex = 0;
	private final View view;
	private final TransitionDrawable[] drawables;

	DrawableCycleTask(View view, TransitionDrawable[] drawables) {
		this.view = view;
		this.drawables = drawables;
	}

	// call to change color of view after some period
	@Override
	public void run() {
		Util.mainThread.post(new DrawableCycleRunnable(this, view, drawables));
	}
}
