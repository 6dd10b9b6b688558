/*
 * One auto-repeat step: while a view is held down, it clicks that view and reschedules itself
 * after the normal interval, tagged with that view.
 */
package com.bi;

import android.os.SystemClock;

class RepeatRunnable implements Runnable {
	final Util.RepeatListener outer;

	RepeatRunnable(Util.RepeatListener outer) {
		this.outer = outer;
	}

	public void run() {
		if (outer.downView != null) {
			// Clearing first keeps at most one pending repeat for the view.
			outer.handler.removeCallbacksAndMessages(outer.downView);
			outer.handler.postAtTime(this,
					outer.downView,
					SystemClock.uptimeMillis() + outer.normalInterval);
			outer.clickListener.onClick(outer.downView);
		}
	}
}
