package com.bi;

import android.util.Log;
import android.view.View;

final class LoadingThread extends Thread {
	private final View loading;
	private final Runnable runnable;

	LoadingThread(Runnable runnable, View loading) {
		this.runnable = runnable;
		this.loading = loading;
	}

	@Override
	public void run() {
		Util.mainThread.post(new ShowLoadingTask(this, loading));
		// Exceptions from the runnable are logged so the hide is still posted; an Error skips
		// it.
		try {
			runnable.run();
		} catch (Exception e) {
			Log.w("LoadingThread", Log.getStackTraceString(e));
		}
		Util.mainThread.post(new HideLoadingTask(this, loading));
	}
}
