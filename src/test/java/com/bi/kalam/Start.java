/*
 * A test run by hand that opens the launcher against the backend and prints its visible views as
 * an indented tree with ids and texts. Where native graphics are on, it also draws the screen to
 * target/start.png. Host is the runner that turns on Robolectric's native graphics before the test
 * class loads, on every machine but Linux on aarch64.
 */
package com.bi.kalam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command: the app's launcher in its host, against the backend stand-in (see README). */
@RunWith(Start.Host.class)
public class Start extends AppTest {
	/** Robolectric's native graphics (for the PNG) where its runtime has a library for the machine. */
	public static class Host extends RobolectricTestRunner {
		/**
		 * False only on Linux aarch64; everywhere else native graphics mode is requested.
		 */
		static final boolean NATIVE = !(System.getProperty("os.name").startsWith("Linux") && System.getProperty("os.arch").equals("aarch64"));

		public Host(Class<?> test) throws InitializationError {
			// Java allows no statement before super, so the property is set inside the argument
			// expression.
			super(set(test));
		}

		private static Class<?> set(Class<?> test) {
			if (NATIVE) System.setProperty("robolectric.graphicsMode", "NATIVE");
			return test;
		}
	}

	@Test
	public void start() throws Exception {
		System.out.println("Backend stand-in: " + System.getProperty("kalam.base_url") + ", radio: " + System.getProperty("kalam.radio_uri"));
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// One looper pass so the launcher's posted work has run before printing.
		waitFor(() -> true);
		View root = splash.getWindow().getDecorView();
		print(root, "");
		if (!Host.NATIVE) return;
		// createBitmap rejects a zero width or height, so a view never laid out still gets a 1x1
		// bitmap.
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/start.png");
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		// Same id rule as AppTest.collect: ids without a package byte, and NO_ID, get no name.
		String id = (v.getId() >>> 24) > 0 && v.getId() != -1 ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// Views with neither id nor text are not printed, but their children are still walked with
		// a deeper indent.
		if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
