/*
 * Runnable that LoadingThread posts to the main thread before its work; shows the loading view
 * when one was found.
 */
package com.bi;

import android.view.View;

final class ShowLoadingTask implements Runnable {
	private final View loading;
	private final LoadingThread owner;

	ShowLoadingTask(LoadingThread owner,View loading) {
		this.owner = owner;
		this.loading = loading;
	}

	public void run() {
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
		}
	}
}
