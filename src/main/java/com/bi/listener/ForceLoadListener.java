/*
 * Forces Universal Image Loader to fetch an image again even when it is cached. At load start the
 * view's bitmap is taken out of the memory cache and the disc-cache file for url is deleted, while
 * the old bitmap is kept and shown in the meantime. If the new load is cancelled or fails, the old
 * bitmap goes back into the memory cache and is rewritten as PNG to the same disc file. The memory
 * key comes from the view's loading URI, the disc key from the constructor's url.
 */
package com.bi.listener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ForceLoadListener implements ImageLoadingListener {
	private String url;
	
	public ForceLoadListener(String url) {
		// The disc cache is looked up by this url, so it must match the loader's disc key or
		// nothing is deleted or restored.
		this.url = url;
	}
	
	private Bitmap oldBitmap;
	private File bitmapFile;
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		if (oldBitmap == null)
		return;

		String key = ImageLoader.getInstance().getLoadingUriForView((ImageView) view);
		ImageLoader.getInstance().getMemoryCache().put(key, oldBitmap);
		
		// A null file means no disc copy existed at start, so only the memory cache is restored.
		if (bitmapFile == null) return;
		
		try { // put the bitmap back into the disc cache
			bitmapFile.createNewFile();
			OutputStream os = new FileOutputStream(bitmapFile);
			// PNG is lossless, so the quality argument of 50 has no effect.
			oldBitmap.compress(Bitmap.CompressFormat.PNG, 50, os);
			os.close();
		} catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		System.out.println("Force:Finished:0:");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		if (oldBitmap == null)
		return;

		String key = ImageLoader.getInstance().getLoadingUriForView((ImageView) view);
		ImageLoader.getInstance().getMemoryCache().put(key, oldBitmap);
		
		if (bitmapFile == null) return;
		
		try { // put the bitmap back into the disc cache
			bitmapFile.createNewFile();
			OutputStream os = new FileOutputStream(bitmapFile);
			oldBitmap.compress(Bitmap.CompressFormat.PNG, 50, os);
			os.close();
		} catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		ImageLoader il = ImageLoader.getInstance();
		String key = il.getLoadingUriForView((ImageView) view);

		// take the cached bitmap out of the caches so the image is loaded again
		oldBitmap = il.getMemoryCache().get(key);
		if (oldBitmap != null) il.getMemoryCache().remove(key);
		
		bitmapFile = il.getDiscCache().get(url);
		if (bitmapFile != null && bitmapFile.exists()) {
			// When only the disc copy exists it is decoded before deletion, so it can still be
			// shown and restored.
			if (oldBitmap == null) oldBitmap = BitmapFactory.decodeFile(""+bitmapFile);
			bitmapFile.delete();
		} else bitmapFile = null;
        // The old bitmap is shown at once; onLoadingComplete here only logs.
        if (oldBitmap != null && view != null) {
            ((ImageView) view).setImageBitmap(oldBitmap);
            onLoadingComplete(imageUri, view, oldBitmap);
        }
	}
}
