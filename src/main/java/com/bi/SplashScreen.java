/*
 * Startup screen that shows the registrasi layout with the app font and any shared backdrop. On
 * each resume it runs loadApplication on a background thread. When that returns true, it starts
 * nextActivity after delay milliseconds and finishes; otherwise onLoadFailed runs on that
 * background thread. Subclasses override both hooks, whose defaults succeed and do nothing.
 */
package com.bi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bi.kalam.MainActivity;
import com.bi.kalam.R;
import com.bi.util.ShiftDrawable;

public class SplashScreen extends Activity {
	public static Class<? extends Activity> nextActivity = MainActivity.class;
	public static int delay = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A null target is looked up as the package name plus ".MainActivity"; if the lookup fails
		// it stays null and onResume starts nothing.
		if (nextActivity == null) {
			try {
				nextActivity = (Class<? extends Activity>) Class
						.forName(getPackageName() + ".MainActivity");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registrasi);
		if (Util.defaultFont != null) {
			ViewGroup mContainer = (ViewGroup) findViewById(android.R.id.content)
					.getRootView();
			Util.setAppFont(mContainer, Util.defaultFont);
		}
		if (MainApplication.backDrop != null) {
			View v = findViewById(android.R.id.content);
			v.setBackgroundDrawable(MainApplication.backDrop);
			if (MainApplication.backDrop instanceof ShiftDrawable) {
				ShiftDrawable drawable = (ShiftDrawable) MainApplication.backDrop;
				// Gives the shifting drawable the view it is drawn on.
				drawable.setView(v);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nextActivity != null) {
			Thread loader = new Thread() {
				public void run() {
					if (loadApplication()) {
						// Posted to the main thread because starting an activity and finishing
						// belong there.
						Util.mainThread.postDelayed(new Runnable() {

							@Override
							public void run() {
								startActivity(new Intent(SplashScreen.this,
										nextActivity));
								finish();
							}
						}, delay);
					} else {
						onLoadFailed();
					}
				}
			};
			loader.start();
		}
	}

	protected void onLoadFailed() {
		
	}

	protected boolean loadApplication() {
		return true;
	}
}
