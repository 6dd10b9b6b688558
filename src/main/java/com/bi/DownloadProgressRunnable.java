/*
 * Main-thread callback that resets a failed download's reported progress to zero.
 */
package com.bi;

class DownloadProgressRunnable implements Runnable {
	final DownloadFileTask outer;

	DownloadProgressRunnable(DownloadFileTask outer) {
		this.outer = outer;
	}

	public void run() {
		outer.onProgressUpdate(new Integer[] { 0 });
	}
}
