package com.bi;

import android.view.View;

class LoadingThread extends Thread {
	private final Runnable runnable;
	private final View loading;

	LoadingThread(Runnable runnable, View loading) {
		this.runnable = runnable;
		this.loading = loading;
	}

	@Override
	public void run() {
		Util.mainThread.post(new ShowLoadingRunnable(this, loading));
		// Exceptions are swallowed so the hide below is always posted after the work.
		try {
			runnable.run();
		} catch (Exception e) {

		}
		Util.mainThread.post(new HideLoadingRunnable(this, loading));
	}
}
