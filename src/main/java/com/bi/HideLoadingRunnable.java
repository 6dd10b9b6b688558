/*
 * Hides a loading view on the main thread while keeping its layout space; a null view is ignored.
 */
package com.bi;

import android.view.View;

class HideLoadingRunnable implements Runnable {
	final LoadingThread outer;
	private final View loading;

	HideLoadingRunnable(LoadingThread outer, View loading) {
		this.outer = outer;
		this.loading = loading;
	}

	public void run() {
		if (loading != null) {
			loading.setVisibility(View.INVISIBLE);
		}
	}
}
