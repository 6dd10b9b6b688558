/*
 * Decodes a GIF stream with Movie and samples it into bitmap frames of a looping
 * AnimationDrawable. The stream is closed after decoding. A stream Movie cannot read, or one with
 * no size, raises IOException.
 */
package com.bi.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * An AnimationDrawable holding a GIF's frames, rendered through Movie every FRAME_MS.
 */
public class GifAnimationDrawable extends AnimationDrawable {

	private static final int FRAME_MS = 100;

	@SuppressWarnings("deprecation")
	public GifAnimationDrawable(InputStream is) throws IOException {
		Movie movie = Movie.decodeStream(is);
		is.close();
		if (movie == null || movie.width() <= 0 || movie.height() <= 0)
			throw new IOException("GIF cannot be decoded");
		// A reported duration of 0 becomes 1, so a still GIF still yields one frame.
		int duration = Math.max(movie.duration(), 1);
		for (int t = 0; t < duration; t += FRAME_MS) {
			Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
			movie.setTime(t);
			movie.draw(new Canvas(frame), 0, 0);
			// A frame starts every FRAME_MS and the last one lasts only the remainder: a 250 ms
			// GIF gives frames of 100, 100 and 50 ms.
			addFrame(new BitmapDrawable(frame), Math.min(FRAME_MS, duration - t));
		}
		setOneShot(false);
	}
}
