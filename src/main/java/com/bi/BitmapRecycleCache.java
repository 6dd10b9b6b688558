package com.bi;

import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

class BitmapRecycleCache extends LruMemoryCache {
	BitmapRecycleCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected void onRemove(final Bitmap bm) {
		// Every bitmap evicted from the LRU cache is recycled on its own thread.
		if (bm != null) {
			Log.v("Cache:Recycle", bm.getWidth() + ":" + bm.getHeight());
			new BitmapRecycleThread(this, bm).start();
		}
	}
}
