/*
 * Draws a bitmap scaled to the bounds' height and shifted horizontally by a stored fraction,
 * wrapping so the image tiles across its own width. Constructors keep the bitmap, setTranslate
 * sets the shift, and draw widens the bounds temporarily, paints one or two copies and restores
 * the bounds.
 */
package com.bi.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

import java.io.InputStream;

public class ShiftDrawable extends BitmapDrawable {

	/**
	 * Java requires the super call to come first, so decoded bitmaps are captured through this
	 * static field inside the super argument and then copied into the instance field.
	 */
	private static Bitmap bm;
	private Bitmap bitmap;
	private float percentage = 0.0f;
	private View view;
	private int scr_width;
	private int scr_width2;
	
	private float ratio = 1.0f;
	
	public ShiftDrawable(Resources res) {
		super(res);
	}

	public ShiftDrawable(Resources res, int resource) {
		super(res, bm = BitmapFactory.decodeResource(res, resource));
		bitmap = bm;
	}
	
	public ShiftDrawable(Resources res, Bitmap bm) {
		super(res, bm);
		bitmap = bm;
	}

	public ShiftDrawable(Resources res, InputStream is) {
		super(res, bm = BitmapFactory.decodeStream(is));
		bitmap = bm;
	}

	public ShiftDrawable(Resources res, String filepath) {
		super(res, bm = BitmapFactory.decodeFile(filepath));
		bitmap = bm;
	}
	
	public void setWidth(int w) {
		scr_width2 = w;
	}

	public float getTranslate() {
		return percentage;
	}

	public void setTranslate(float percent) {
		this.percentage = ratio * percent; 
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = copyBounds();
		float height = b.bottom - b.top;
		// Width keeps the bitmap's aspect ratio: a 100x50 bitmap in bounds 200 high is drawn 400
		// wide.
		int width = (int) (bitmap.getWidth() * height / bitmap.getHeight()); 
		ShiftDrawable.this.setBounds(b.left, b.top, b.left+width, b.bottom);
		if (scr_width2 <= 0 && scr_width > 0) {
			scr_width2 = scr_width - (width % scr_width);
			Log.v("Ratio:", canvas.getClipBounds()+":"+width+":"+scr_width+":"+scr_width2);
		}
		// With width 400, scr_width2 100 and percentage 0.5, translate is -150; the modulo keeps
		// -150 and adding the width gives 250.
		int translate = (int) (-percentage*(width - scr_width2));
		translate = translate % width;
		if (translate < 0) translate += width;
		canvas.translate(translate, 0);
		// Draw a second copy to the left so the wrapped part is filled
		if (translate>0) {
			canvas.translate(-width, 0);
			super.draw(canvas);
			canvas.translate(width, 0);
		}
		super.draw(canvas);
		canvas.translate(-translate, 0);
		ShiftDrawable.this.setBounds(b);
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
