/*
 * Sets up process-wide state when the application starts: ACRA crash reporting, the Universal
 * Image Loader singleton, the theme color, the download folder and an endless scroll of a static
 * backdrop drawable. The static fields expose this context and these values to other code, so they
 * hold real values only after onCreate has run. restart relaunches the app by scheduling its
 * launch intent through AlarmManager and then ending the process.
 */
package com.bi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.bi.kalam.R;
import com.bi.util.ShiftDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.holoeverywhere.app.Application;

/**
 * Crash reports carry the app version, Android version, device model, custom data, stack trace and
 * logcat. The user is told through a notification built from the listed string and icon resources.
 */
@ReportsCrashes(customReportContent = { ReportField.APP_VERSION_NAME,
		ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL,
		ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.LOGCAT }, mode = ReportingInteractionMode.NOTIFICATION, resNotifTickerText = R.string.crash_toast_text, resNotifTitle = R.string.crash_dialog_title, resNotifText = R.string.crash_dialog_text, resNotifIcon = R.drawable.ic_launcher, resDialogText = R.string.crash_dialog_text, resDialogCommentPrompt = R.string.crash_dialog_comment_prompt, resDialogOkToast = R.string.crash_dialog_ok_toast, formKey = "", mailTo = "support@mail.example")
public class MainApplication extends Application {
	public static final int THEME_BACKGROUND = R.color.theme_color;
	// THEME_BACKGROUND is the color resource id; THEME_COLOR holds its resolved color value,
	// filled in by onCreate.
	public static int THEME_COLOR;
	public static Drawable backDrop;
	public static Context baseContext;
	public static final String ACT_FOCUS = "ACT_FOCUS";

	@Override
	public void onCreate() {
		// Set before ACRA and the superclass start, so static users such as restart have a context
		// from the earliest point.
		MainApplication.baseContext = this;
		ACRA.init(this);
		super.onCreate();

		// Display options cache images on disc; addDisplayConfig lets a subclass add settings
		// before build.
		DisplayImageOptions displayConfig = addDisplayConfig(
				new DisplayImageOptions.Builder().cacheOnDisc(true)

		).build();
		// LIFO processing loads the most recently requested image first; addImageConfig lets a
		// subclass extend the builder.
		ImageLoaderConfiguration config = addImageConfig(
				new ImageLoaderConfiguration.Builder(
						this.getApplicationContext())

						.defaultDisplayImageOptions(displayConfig)
						.tasksProcessingOrder(QueueProcessingType.LIFO)

		).build();
		THEME_COLOR = getResources().getColor(R.color.theme_color);
		ImageLoader.getInstance().init(config);

		// getExternalCacheDir returns null when external storage is unavailable, so
		// Util.downloadFolder may be null.
		Util.downloadFolder = getExternalCacheDir();
		// The backdrop is checked only here, so it must already be set when the application is
		// created for the scrolling to start.
		if (backDrop != null && backDrop instanceof ShiftDrawable) {
			final ShiftDrawable drawable = (ShiftDrawable) backDrop;
			Util.mainThread.postDelayed(new Runnable() {
				// Starts at 700 and rises by one per tick, and the translate is counter × 0.0003:
				// 0.2103 on the first tick, then about 0.009 more per second at one tick every 33
				// ms. The runnable reposts itself with no stop condition.
				int counter = 700;

				@Override
				public void run() {
					counter++;
					drawable.setTranslate(counter * 0.0003f);
					drawable.invalidateSelf();
					if (drawable.getView() != null) {
						drawable.getView().invalidate();
					}
					Util.mainThread.postDelayed(this, 33);
				}
			}, 20);
		}
	}

	// Returns the builder unchanged; a subclass overrides this to add image loader settings before
	// build.
	protected ImageLoaderConfiguration.Builder addImageConfig(ImageLoaderConfiguration.Builder p) {
		return p;
	}

	protected DisplayImageOptions.Builder addDisplayConfig(
			DisplayImageOptions.Builder p) {
		return p;
	}

	// Needs baseContext, so it works only after onCreate. The alarm fires the launch intent 100 ms
	// later while System.exit ends the process, so the app starts fresh. FLAG_CANCEL_CURRENT
	// replaces any earlier pending restart intent.
	public static void restart() {
		Intent mStartActivity = baseContext.getPackageManager()
				.getLaunchIntentForPackage(baseContext.getPackageName());
		int mPendingIntentId = 123456;
		PendingIntent mPendingIntent = PendingIntent.getActivity(baseContext,
				mPendingIntentId, mStartActivity,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) baseContext
				.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
				mPendingIntent);
		System.exit(0);
	}
}
