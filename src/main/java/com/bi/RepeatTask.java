/*
 * Timer task that polls a task with a rising attempt counter until the task returns a non-null
 * result or throws. It then posts that outcome to the main thread and stops the whole timer.
 */
package com.bi;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

class RepeatTask extends TimerTask {
	private final Util.Task task;
	private final Timer timer;
	private int counter = 0;

	RepeatTask(Util.Task task, Timer timer) {
		this.task = task;
		this.timer = timer;
	}

	public void run() {
		try {
			Object result = task.run(counter++);
			Log.v("Repeat:", "" + result);
			if (result != null) {
				Util.mainThread.post(new ResultPostRunnable(this, task, result));
				timer.cancel();
			}

		} catch (Exception e) {
			Log.v("Repeat:Error:", Log.getStackTraceString(e));
			Util.mainThread.post(new FailurePostRunnable(this, task));
			timer.cancel();
		}
	}
}
