/*
 * Sets up the app at startup: it loads two string resources and a typeface into static fields,
 * makes that typeface the default font, and then restores the shared TS instance or creates one.
 */
package com.bi.kalam;

import android.graphics.Typeface;

import com.bi.MainApplication;
import com.bi.Util;
import com.bi.kalam.model.TS;

public class TSApp extends MainApplication
{
	public static TS main;

	public static Typeface RobotoLight;
	public static String loren_ipsum;
	public static String lite_ipsum;

	@Override
	public void onCreate()
	{
		super.onCreate();

		loren_ipsum = getResources().getString(R.string.loren_ipsum);
		lite_ipsum = getResources().getString(R.string.lite_ipsum);

		RobotoLight = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

		Util.defaultFont = RobotoLight;

		main = Util.getInstance(TS.class);
		// When Util.getInstance returns null, a new TS is used instead, so main is never null once
		// onCreate has run.
		if (main == null)
		{
			main = new TS();
		}
	}
}
