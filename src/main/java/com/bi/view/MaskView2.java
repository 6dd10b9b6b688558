/*
 * Draws the children into an offscreen bitmap and keeps only the parts where a mask drawable is
 * opaque. The mask is drawn stretched to the view size, and the result is copied to the real
 * canvas. Both bitmaps come from a static LRU cache shared by all instances. Without a mask,
 * children are drawn normally.
 */
package com.bi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.bi.kalam.R;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/**
 * The layout used to mask another view. Basically this is a view that overlaps
 * another view with a mask.
 * 
 * The mask drawable is scaled to the size of the view.
 */
public class MaskView2 extends FrameLayout {

	/**
	 * Keyed only by id; getBitmap2 replaces an entry when it is smaller than requested.
	 */
	public static SparseArray<Bitmap> cache2 = new SparseArray<>();
	/**
	 * Holds up to 4194304 units of bitmaps, keyed by "width:height:id"; onRemove is overridden
	 * with an empty body.
	 */
	private static LruMemoryCache cache = new LruMemoryCache(4194304) {
		protected void onRemove(Bitmap bm) {}
	};
	
	private Paint paint;
	private Drawable dMask;

	/**
	 * Constructor
	 */
	public MaskView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.MaskView, 0, 0);
		try {
			// Reads attribute index 0 of the MaskView styleable; if anything throws, dMask stays
			// null and dispatchDraw skips masking.
			int maskid = array.getResourceId(0, 0);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			dMask = getResources().getDrawable(maskid);
		} catch (Exception e) {
		} finally {
			array.recycle();
		}
	}

	public void setMask(int id) {
		dMask = getResources().getDrawable(id);
	}
	
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		if (dMask != null) {
			// Id 1 gives one mask bitmap per size, shared by every instance, so it is cleared and
			// redrawn on each call.
			Bitmap mask = getBitmap(getWidth(), getHeight(), 1);
			Canvas maskCanvas = new Canvas(mask);
			//Clear the mask
			maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			//Now draw the mask
			dMask.setBounds(0, 0, getWidth(), getHeight());
			dMask.draw(maskCanvas);
			
			// Keying by hashCode gives each instance its own result bitmap for a given size.
			Bitmap result = getBitmap(getWidth(), getHeight(), hashCode());
			// Locks the cached bitmap while it is cleared, drawn into and copied.
			synchronized(result) {
				Canvas tempCanvas = new Canvas(result);
				//Clear the canvas first
				tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				//Now draw the contents
				super.dispatchDraw(tempCanvas);
				Rect dim = new Rect(0,0,getWidth(), getHeight());
				// DST_IN keeps the children's pixels only where the mask has alpha, scaled by that
				// alpha.
				tempCanvas.drawBitmap(mask, dim, dim, paint);
				canvas.drawBitmap(result, dim, dim, null);
			}
		} else {
			super.dispatchDraw(canvas);
		}
	}
	public static Bitmap getBitmap2(int width, int height, int id) {
		Bitmap result = cache2.get(id);
		if (result == null || result.getWidth() < width || result.getHeight() < height) {
			// For a cached 100x50 bitmap and a request for 120x50, the old one is recycled and a
			// 120x50 one takes its id.
			if (result != null) {
				result.recycle();
			}
			Log.v("Cache:", width+":"+height+":"+id);
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			cache2.put(id, result);
		}
		return result;
	}

	public static Bitmap getBitmap(int width, int height, int id) {
		Bitmap result = cache.get(width+":"+height+":"+id);
		// A recycled bitmap cannot be drawn into, so it is rebuilt and stored under the same key.
		if (result == null || result.isRecycled()) {
			Log.v("Cache:", width+":"+height+":"+id);
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			cache.put(width+":"+height+":"+id, result);
		}
		return result;
	}

}
