package com.bi;

import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

class BitmapRecycleCache extends LruMemoryCache {
	BitmapRecycleCache(int maxSize) {
		super(maxSize);
	}

	protected void onRemove(final Bitmap bm) {
		// A bitmap handed here is recycled on its own thread (the served LruMemoryCache calls no eviction hook).
		if (bm != null) {
			Log.v("Cache:Recycle", bm.getWidth() + ":" + bm.getHeight());
			new BitmapRecycleThread(this, bm).start();
		}
	}
}
