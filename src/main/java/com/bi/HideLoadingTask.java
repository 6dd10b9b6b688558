/*
 * Runnable that LoadingThread posts to the main thread once its work ends; hides the loading view
 * when one was found.
 */
package com.bi;

import android.view.View;

final class HideLoadingTask implements Runnable {
	private final View loading;
	private final LoadingThread owner;

	HideLoadingTask(LoadingThread owner,View loading) {
		this.owner = owner;
		this.loading = loading;
	}

	public void run() {
		if (loading != null) {
			loading.setVisibility(View.INVISIBLE);
		}
	}
}
