/*
 * Frees one bitmap's pixel memory away from the calling thread, then asks the runtime for a
 * garbage collection.
 */
package com.bi;

import android.graphics.Bitmap;

class BitmapRecycleThread extends Thread {
	final BitmapRecycleCache outer;
	private final Bitmap bitmap;

	BitmapRecycleThread(BitmapRecycleCache outer, Bitmap bitmap) {
		this.outer = outer;
		this.bitmap = bitmap;
	}

	public void run() {
		bitmap.recycle();
		System.gc();
	}
}
