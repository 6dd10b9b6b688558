/*
 * Timer task that removes a notification by its id; the progress listener schedules it 300 ms
 * after reporting completion, so the finished notification disappears.
 */
package com.bi;

import android.app.NotificationManager;

import java.util.TimerTask;

class NotificationCancelTask extends TimerTask {
	final NotificationProgressListener outer;
	private final NotificationManager notifyManager;
	private final int id;

	NotificationCancelTask(NotificationProgressListener outer,
			NotificationManager notifyManager, int id) {
		this.outer = outer;
		this.notifyManager = notifyManager;
		this.id = id;
	}

	public void run() {
		notifyManager.cancel(id);
	}
}
