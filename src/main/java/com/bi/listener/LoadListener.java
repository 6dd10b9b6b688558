/*
 * Image listener that shows a local copy of an image as soon as loading starts. onLoadingStarted
 * looks filename up in a shared bitmap cache, then in the download folder, then in the app's
 * assets, and puts the first hit on the view. noDelete, true by default, decides whether the local
 * file is deleted once loading completes. When it is false, a failed load stores the file's path
 * in the "UPLOAD_FILE" preferences under filename.
 */
package com.bi.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.bi.Util;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LoadListener implements ImageLoadingListener {
	/**
	 * The one-argument constructor keeps this true, so its files are never deleted.
	 */
	private boolean noDelete = true;
    String filename;
	
	public LoadListener(String filename) {
        this.filename = filename;
	}

    public LoadListener(String filename, boolean noDelete) {
        this.filename = filename;
        this.noDelete = noDelete;
    }

    /**
     * Shared LRU cache of 4 * 1024 * 1024 = 4,194,304 bytes. The served LruMemoryCache calls no eviction hook,
     * so onRemove does not run on eviction.
     */
    private static LruMemoryCache cache = new LruMemoryCache(4 * 1024 * 1024) {
        protected void onRemove(Bitmap bm) {
            if (bm != null) bm.recycle();
        }
    };

    private File file;
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
        if (filename != null) {
            File file = new File(Util.downloadFolder + File.separator + filename);
            // The key is the full path string, and the cache is static, so all listeners share
            // entries.
            Bitmap b = cache.get(""+file);
            System.out.println("Cache:" + file + ":" + b);
            if (b == null) {
                // The download folder is tried first, then an asset with the same name.
                b = BitmapFactory.decodeFile(""+file);
                if (b == null) {
                    InputStream is = Util.getAsset(filename);
                    if (is != null) {
                        b = BitmapFactory.decodeStream(is);
                        try { is.close(); } catch (IOException e) { }
                    }
                }
                // Only decoded bitmaps are cached, so a missing image is searched for again on
                // every load.
                if (b != null) cache.put(""+file, b);
            }
            if (b != null && view != null) {
                ((ImageView) view).setImageBitmap(b);
            }
            if (b != null) {
                // noDelete is forced true for this call so showing the local copy does not delete
                // the file; the old value is restored after.
                boolean temp = noDelete;
                noDelete = true;
                onLoadingComplete(imageUri, view, b);
                noDelete = temp;
            }
        }
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // The file field is set on the first failure only, so the path is stored at most once per
        // listener.
        if (file == null) {
            file = new File(Util.downloadFolder + File.separator + filename);
            // Recorded only when deletion is enabled, the path is an existing regular file and the
            // view gives a context.
            if (!noDelete && file.exists() && file.isFile() && view != null && view.getContext() != null) {
                SharedPreferences.Editor edit = view.getContext().getSharedPreferences("UPLOAD_FILE", Context.MODE_PRIVATE).edit();
                edit.putString(filename, ""+file);
                edit.commit();
            }
        }
    }

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // After a real load completes with noDelete false, the local copy is removed.
        if (!noDelete) {
            File file = new File(Util.downloadFolder + File.separator + filename);
            System.out.println("Load:" + file.exists() + ":" + imageUri + ":" + loadedImage);
            if (file.exists()) file.delete();
        }
    }

	@Override
	public void onLoadingCancelled(String imageUri, View view) { }
}
