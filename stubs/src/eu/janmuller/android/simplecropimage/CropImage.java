// Stands in for simplecropimage's CropImage: crops the picture at "image-path" to its centre "aspectX":"aspectY" part, scaled to "outputX" x "outputY", and writes it back in place.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImage extends Activity {
	public static final String IMAGE_PATH = "image-path";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		String path = in.getStringExtra(IMAGE_PATH);
		Bitmap src = path == null ? null : BitmapFactory.decodeFile(path);
		if (src == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// No crop screen appears and the user picks nothing, unlike the library's CropImage, where
		// the user moves and resizes the crop box first.
		int w = src.getWidth(), h = src.getHeight();
		int ax = in.getIntExtra("aspectX", 0), ay = in.getIntExtra("aspectY", 0);
		if (ax > 0 && ay > 0) {
			if (w * ay > h * ax) w = Math.max(1, h * ax / ay);
			else h = Math.max(1, w * ay / ax);
		}
		Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
		int ox = in.getIntExtra("outputX", 0), oy = in.getIntExtra("outputY", 0);
		if (ox > 0 && oy > 0 && in.getBooleanExtra("scale", true))
			out = Bitmap.createScaledBitmap(out, ox, oy, true);
		try (OutputStream os = new FileOutputStream(path)) {
			out.compress(Bitmap.CompressFormat.JPEG, 90, os);
			setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
