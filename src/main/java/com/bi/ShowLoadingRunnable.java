/*
 * Shows a loading view on the main thread; a null view is ignored, as in HideLoadingRunnable.
 */
package com.bi;

import android.view.View;

class ShowLoadingRunnable implements Runnable {
	final LoadingThread outer;
	private final View loading;

	ShowLoadingRunnable(LoadingThread outer, View loading) {
		this.outer = outer;
		this.loading = loading;
	}

	public void run() {
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
		}
	}
}
