package com.bi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.bi.kalam.R;

/**
 * The layout used to mask another view. Basically this is a view that overlaps
 * another view with a mask.
 * 
 * The current mask only works if both the mask and the view
 * have the same size, so we have to make sure the mask scales.
 */
public class MaskView extends FrameLayout {

	/**
	 * The bitmap used to make the mask for us
	 */
	private Bitmap mMask;
	private Paint paint;
	protected Bitmap result;

	/**
	 * Constructor
	 */
	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.MaskView, 0, 0);
		try {
			mMask = BitmapFactory.decodeResource(getResources(), array.getResourceId(0, 0));
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// DST_IN keeps the children's pixels only where the mask is opaque, scaled by the
			// mask's alpha.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		} catch (Exception e) {
		} finally {
			array.recycle();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#onAttachedToWindow()
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setMask();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A resize after the first layout makes the bitmaps again at the new size.
		if (oldh > 0) setMask();
	}

	/**
	 * Sets the mask
	 */
	private void setMask() {
		// Before layout the size is zero, and createBitmap rejects a zero size. Bitmap creation
		// therefore waits for a layout pass with a positive height.
		if (getHeight() <= 0) {
			getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							// Wait until the view has been laid out with a height
							if (getHeight() > 0) {
								getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
								result = Bitmap.createBitmap(getWidth(),
										getHeight(), Bitmap.Config.ARGB_8888);
								// When a background is set, it is rendered into the mask and
								// defines the visible shape. Otherwise an existing mask is
								// rescaled to the view size.
								if (getBackground() != null) {
									mMask = Bitmap.createBitmap(getWidth(),
											getHeight(),
											Bitmap.Config.ARGB_8888);
									Canvas tempCanvas = new Canvas(mMask);
									getBackground().setBounds(0, 0, getWidth(), getHeight());
									getBackground().draw(tempCanvas);
								} else if (mMask != null) {
									Bitmap temp = mMask;
									mMask = Bitmap.createScaledBitmap(mMask,
											getWidth(), getHeight(), true);
									// createScaledBitmap can return the same bitmap when the size
									// already matches, so the old one is recycled only if a new
									// one was made.
									if (temp != mMask)
										temp.recycle();
								}
								invalidate();
							}
						}
					});
		} else {
			result = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			if (getBackground() != null) {
				mMask = Bitmap.createBitmap(getWidth(), getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(mMask);
				getBackground().setBounds(0, 0, getWidth(), getHeight());
				getBackground().draw(tempCanvas);
			} else if (mMask != null) {
				Bitmap temp = mMask;
				mMask = Bitmap.createScaledBitmap(mMask, getWidth(), getHeight(),
						true);
				if (temp != mMask)
					temp.recycle();
			}
			invalidate();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#dispatchDraw(android.graphics.Canvas)
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		Log.e("Draw:", result + ":" + mMask);
		// Until both bitmaps exist, children draw directly and unmasked.
		if (result != null && mMask != null) {
			// Children are drawn offscreen into result, masked there, then copied to the screen
			// canvas.
			Canvas tempCanvas = new Canvas(result);
			// Cleared first, so the last frame does not show where the children now draw nothing.
			result.eraseColor(Color.TRANSPARENT);
			super.dispatchDraw(tempCanvas);
			tempCanvas.drawBitmap(mMask, 0, 0, paint);
			canvas.drawBitmap(result, 0, 0, null);
		} else {
			super.dispatchDraw(canvas);
		}
	}
}
