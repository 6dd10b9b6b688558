package com.bi;

import android.app.Notification;
import android.app.NotificationManager;

import com.bi.util.ProgressListener;

class NotificationProgressListener implements ProgressListener {
	private final android.support.v4.app.NotificationCompat.Builder builder;
	private final NotificationManager notifyManager;
	private final int id;
	double time;

	NotificationProgressListener(
			android.support.v4.app.NotificationCompat.Builder builder,
			NotificationManager notifyManager, int id) {
		this.builder = builder;
		this.notifyManager = notifyManager;
		this.id = id;
		this.time = -1;
	}

	public void setProgress(int progress) {
		// Updates within 100 ms of the last accepted one are dropped, but never the start, the end
		// or a failure; time starts at -1 so the first always passes.
		if (progress % 100 > 0 && time > 0 && (System.currentTimeMillis() - time) < 100) { return; }

		time = System.currentTimeMillis();

		// Completion alerts with the defaults, hides the bar and schedules removal after 300 ms.
		if (progress >= 100) {
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setProgress(0, 0, false);
			notifyManager.notify(id, builder.build());
			Util.timer.schedule(new NotificationCancelTask(this, notifyManager,
					id), 300);
		}
		// A negative progress removes the bar and makes the notification dismissable.
		if (progress < 0) {
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setProgress(0, 0, false);
			builder.setOngoing(false);
			notifyManager.notify(id, builder.build());
		} else if (progress < 100) {
			builder.setProgress(100, progress, false);
			notifyManager.notify(id, builder.build());
		}
	}
}
