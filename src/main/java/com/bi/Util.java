/*
 * Static helpers that the rest of the app calls directly, grouped by the section markers below.
 * Several share process-wide state. mainThread posts work to the UI thread. parser is the Gson
 * used for every stored value. instances caches one object per class in front of the default
 * SharedPreferences, and getInstance, setInstance and deleteInstance keep the two in step, using
 * the class name as the key. downloadFolder and defaultFont are set from outside and read by the
 * file and view helpers.
 */
package com.bi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bi.kalam.R;
import com.bi.model.Model;
import com.bi.util.ProgressListener;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shared helpers of the framework: threads, storage, views, dialogs, intents and notifications.
 */
public class Util {
	/**
	 * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
	 * posts it.
	 */
	public static final Handler mainThread = new Handler(Looper.getMainLooper());
	/**
	 * A daemon timer, so its thread does not keep the process alive.
	 */
	public static final Timer timer = new Timer("Util", true);
	// A class is stored by its name, so a Request keeps its result class when it is stored.
	public static Gson parser = new GsonBuilder().registerTypeHierarchyAdapter(Class.class, new TypeAdapter<Class<?>>() {
		@Override
		public void write(JsonWriter out, Class<?> value) throws IOException {
			out.value(value.getName());
		}

		@Override
		public Class<?> read(JsonReader in) throws IOException {
			try {
				// A name that no longer resolves to a class becomes an IOException, which var
				// catches and turns into the default value.
				return Class.forName(in.nextString());
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
		}
	}.nullSafe()).create();
	/**
	 * Target folder of base64toUri and download; it must be set before either runs, and both call
	 * mkdirs on it, so it need not exist yet.
	 */
	public static File downloadFolder;
	/**
	 * When non-null, setSpannableFont and SimpleExpandableAdapter apply it; null leaves text in
	 * the system font.
	 */
	public static Typeface defaultFont;
	public static Location latestLocation;
	public static SimpleDateFormat SimpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/**
	 * The channel id used by every notification built here; notifier creates the channel on API 26
	 * and later.
	 */
	private static final String CHANNEL = "bi";
	// One shared instance per class, kept in memory once read or set.
	private static final Map<Class<?>, Object> instances = new ConcurrentHashMap<Class<?>, Object>();

	/**
	 * A callback taking one result, used for asynchronous answers such as dialog choices, HTTP
	 * responses and layout events.
	 */
	public interface ReturnInterface<T> {
		void get(T obj);
	}

	/**
	 * A supplier; streamToString polls one as its cancel flag.
	 */
	public interface GetInterface<T> {
		T get();
	}

	public interface MethodInterface<R, M> {
		R invoke(M obj);
	}

	/**
	 * Run by RepeatTask with a rising counter until it returns non-null or throws (then
	 * onFinished(null)).
	 */
	public interface Task {
		Object run(int counter) throws Exception;

		void onFinished(Object result);
	}

	public static abstract class DownloadTask extends AsyncTask<Void, Integer, Void> {}

	/** Clicks once on touch down, then again every normalInterval ms while the view is held. */
	public static class RepeatListener implements View.OnTouchListener {
		/**
		 * The main-thread handler, so repeats run on the UI thread.
		 */
		final Handler handler = mainThread;
		final int initialInterval, normalInterval;
		final View.OnClickListener clickListener;
		/**
		 * The view pressed last; it also serves as the token its pending repeats are posted with,
		 * so they can all be removed together.
		 */
		View downView;

		public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
			this.initialInterval = initialInterval;
			this.normalInterval = normalInterval;
			this.clickListener = clickListener;
		}

		public boolean onTouch(View v, MotionEvent e) {
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Drops repeats left over from an earlier press before starting new ones.
				handler.removeCallbacksAndMessages(downView);
				downView = v;
				// Posted with v as its token; with an initialInterval of 400, the second click is
				// due 400 ms after the press.
				handler.postAtTime(new RepeatRunnable(this), v,
						SystemClock.uptimeMillis() + initialInterval);
				clickListener.onClick(v);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacksAndMessages(downView);
				downView = null;
				return true;
			}
			// Other actions, such as moves, are not consumed.
			return false;
		}
	}

	// ---- threads

	public static Dialog showLoading(Context ctx, String text) {
		// Indeterminate and cancelable, so the back key dismisses it.
		return ProgressDialog.show(ctx, null, text, true, true);
	}

	/** Shows a loading dialog that closes when the activity of ctx pauses. */
	public static void loadUntilPause(Context ctx, String text) {
		final Dialog d = showLoading(ctx, text);
		final Activity act = Model.getActivity(ctx);
		// Registered on the application because it reports lifecycle callbacks for every activity;
		// the callback ignores other activities and unregisters itself after the first matching
		// pause.
		act.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPaused(Activity a) {
				if (a != act) return;
				if (d.isShowing()) d.dismiss();
				a.getApplication().unregisterActivityLifecycleCallbacks(this);
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	public static void trace(String tag) {
		// Logs the current call stack at verbose level without throwing anything.
		Log.v(tag, Log.getStackTraceString(new Exception(tag)));
	}

	// ---- storage

	private static SharedPreferences prefs(Context ctx) {
		// A null ctx falls back to MainApplication.baseContext, which is how the overloads without
		// a context work.
		return PreferenceManager.getDefaultSharedPreferences(ctx != null ? ctx : MainApplication.baseContext);
	}

	/** A stored value that no longer parses counts as absent. */
	private static <T> T var(Context ctx, String key, Class<T> cls, T def) {
		String s = prefs(ctx).getString(key, null);
		try {
			return s == null ? def : parser.fromJson(s, cls);
		} catch (Exception e) {
			Log.w("Util:getVar:" + key, Log.getStackTraceString(e));
			return def;
		}
	}

	public static <T> T getVar(Context ctx, String key, Class<T> cls) {
		return var(ctx, key, cls, null);
	}

	public static <T> T getVar(String key, Class<T> cls, T def) {
		return var(null, key, cls, def);
	}

	public static void setVar(Context ctx, String key, Object value) {
		// Every value is stored as JSON text from parser, so the class later given to getVar must
		// be one that parser can read it back into; apply() writes asynchronously.
		prefs(ctx).edit().putString(key, parser.toJson(value)).apply();
	}

	public static void setVar(String key, Object value) {
		setVar(null, key, value);
	}

	/** Stores value as cls; a collection stored as an array class is turned into that array. */
	public static void setVar(Context ctx, String key, Object value, Class<?> cls) {
		// For example, a List<String> with cls String[].class becomes a String[] before
		// serializing, so toJson(value, cls) gets a value of the declared type.
		if (value instanceof Collection && cls.isArray())
			value = ((Collection<?>) value)
					.toArray((Object[]) Array.newInstance(cls.getComponentType(), 0));
		prefs(ctx).edit().putString(key, parser.toJson(value, cls)).apply();
	}

	/** The shared instance: in memory, else stored, else null. */
	public static <T> T getInstance(Class<T> cls) {
		// The copy in memory wins over the stored one; a stored copy is parsed once and then
		// cached.
		Object o = instances.get(cls);
		if (o == null) {
			o = getVar(null, cls.getName(), cls);
			if (o != null) instances.put(cls, o);
		}
		return cls.cast(o);
	}

	/** The shared instance, made new (and kept, unstored) when there is none. */
	public static <T> T get(Class<T> cls) {
		T o = getInstance(cls);
		if (o == null) {
			try {
				// This needs a no-argument constructor; any failure to construct is rethrown
				// unchecked.
				o = cls.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// The new object is only cached, not stored, so after the process restarts getInstance
			// finds nothing unless setInstance saved it.
			instances.put(cls, o);
		}
		return o;
	}

	public static void setInstance(Object o) {
		// Keyed by the runtime class, so an instance of a subclass is found only through that
		// subclass.
		instances.put(o.getClass(), o);
		setVar(null, o.getClass().getName(), o);
	}

	public static void deleteInstance(Class<?> cls) {
		instances.remove(cls);
		// Removes the object from both memory and storage, so neither getInstance nor get returns
		// the old one.
		prefs(null).edit().remove(cls.getName()).apply();
	}

	public static String getFileName(String url) {
		// For example, "dir/b.png?v=2" becomes "dir/b.png" and then "b.png"; a name without '/' is
		// returned whole.
		int q = url.indexOf('?');
		if (q >= 0) url = url.substring(0, q);
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** name, or "base (n).ext" with the first n not yet taken in dir. */
	public static String getFileNameInDir(File dir, String name) {
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a leading dot as part of the base, so ".cfg" has no extension; if "a.txt"
		// is taken the result is "a (1).txt", then "a (2).txt".
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		String result = name;
		for (int i = 1; new File(dir, result).exists(); i++)
			result = base + " (" + i + ")" + ext;
		return result;
	}

	public static InputStream getAsset(String name) {
		try {
			return MainApplication.baseContext.getAssets().open(name);
		} catch (IOException e) {
			return null;
		}
	}

	public static String getRealPathFromURI(Context ctx, Uri uri) {
		Cursor c = ctx.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		// A null cursor falls back to the uri's own path, and so does a query that returns no row.
		if (c == null) return uri.getPath();
		try {
			// getColumnIndexOrThrow throws when the provider has no DATA column.
			return c.moveToFirst()
					? c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
					: uri.getPath();
		} finally {
			c.close();
		}
	}

	public static String streamToString(InputStream is) throws IOException {
		return streamToString(is, null);
	}

	/** Reads the stream as UTF-8 and closes it; throws IOException as soon as isCanceled says so. */
	public static String streamToString(InputStream is, GetInterface<Boolean> isCanceled)
			throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				// The flag is checked after each read, so a cancel takes effect within one
				// 4096-byte chunk, and the finally block still closes the stream.
				if (isCanceled != null && isCanceled.get()) throw new IOException("Canceled");
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	/** Decodes the base64 data into a file in downloadFolder and returns its file:// uri. */
	public static String base64toUri(String data) throws IOException {
		downloadFolder.mkdirs();
		// The file is named by the data's hash, so the same data always maps to the same file and
		// overwrites it.
		File f = new File(downloadFolder, "b64_" + Integer.toHexString(data.hashCode()));
		FileOutputStream out = new FileOutputStream(f);
		try {
			// The whole decoded content is held in memory before it is written.
			out.write(android.util.Base64.decode(data, android.util.Base64.DEFAULT));
		} finally {
			out.close();
		}
		return Uri.fromFile(f).toString();
	}

	/** HTTP PUT of a JSON body on a new thread; cb gets the response text, or null on failure. */
	public static void put(final String url, final String body, final ReturnInterface<String> cb) {
		// Runs off the calling thread; cb is called on this background thread, not the UI thread,
		// and gets null when any step fails.
		new Thread() {
			public void run() {
				String result = null;
				try {
					HttpPut req = new HttpPut(url);
					req.setHeader("Content-Type", "application/json");
					req.setEntity(new StringEntity(body, "UTF-8"));
					result = streamToString(
							new DefaultHttpClient().execute(req).getEntity().getContent());
				} catch (Exception e) {
					Log.w("Util:put", Log.getStackTraceString(e));
				}
				if (cb != null) cb.get(result);
			}
		}.start();
	}

	/** Gives the url a query part so "&name=value" can be appended. */
	public static String normalizeUrl(String url) {
		// For example, "a/b" becomes "a/b?", while "a/b?x=1" stays as it is.
		return url.contains("?") ? url : url + "?";
	}

	public static int getAppVersion() {
		try {
			Context c = MainApplication.baseContext;
			// The versionCode of the installed package; 0 if the lookup fails.
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	// ---- views

	/** Id entry name -> views with that id, in root and below (root included). */
	public static HashMap<String, List<View>> getViewsID(View root) {
		HashMap<String, List<View>> result = new HashMap<String, List<View>>();
		List<View> all = root instanceof ViewGroup
				? getAllView((ViewGroup) root)
				: new ArrayList<View>();
		// The root is put first so that its own id is included in the map too.
		all.add(0, root);
		for (View v : all) {
			if (v.getId() == View.NO_ID) continue;
			try {
				// Ids with no resource entry throw NotFoundException and are skipped.
				String name = v.getResources().getResourceEntryName(v.getId());
				List<View> l = result.get(name);
				// Several views may share an id name, so each name maps to a list in tree order.
				if (l == null) result.put(name, l = new ArrayList<View>());
				l.add(v);
			} catch (Resources.NotFoundException e) {
			}
		}
		return result;
	}

	/** Every view below vg, depth first. */
	public static List<View> getAllView(ViewGroup vg) {
		List<View> result = new ArrayList<View>();
		for (int i = 0; i < vg.getChildCount(); i++) {
			View c = vg.getChildAt(i);
			result.add(c);
			if (c instanceof ViewGroup) result.addAll(getAllView((ViewGroup) c));
		}
		return result;
	}

	/** The nearest ancestor holding a tag under key, or null. */
	public static View getParentWithTag(View v, int key) {
		// Walks up while the parent is a View; the loop ends at the view root, whose parent is not
		// a View.
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent())
			if (((View) p).getTag(key) != null) return (View) p;
		return null;
	}

	/** Full-width, content-high params for a child (header, footer) of parent. */
	public static ViewGroup.LayoutParams generateLayoutParams(ViewGroup parent) {
		// A list view expects its own LayoutParams type for header and footer views; other groups
		// take the plain type.
		return parent instanceof AbsListView
				? new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT)
				: new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** Calls cb with v once v has been laid out (at once if it already is). */
	public static <T extends View> void onViewUp(final T v, final ReturnInterface<T> cb) {
		// If the view is already laid out, cb runs synchronously.
		if (ViewCompat.isLaidOut(v)) {
			cb.get(v);
			return;
		}
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// Removed on the first layout so that cb runs only once.
				v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				cb.get(v);
			}
		});
	}

	public static int screenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	/** Dims v while it is touched; clicks still go through. */
	public static void touchAlpha(View v) {
		v.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				int a = e.getActionMasked();
				// Returning false leaves the event to the view's own handling, which is why clicks
				// still work; this replaces any touch listener v had.
				if (a == MotionEvent.ACTION_DOWN) v.setAlpha(0.5f);
				else if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL)
					v.setAlpha(1f);
				return false;
			}
		});
	}

	/** Expands (open) or collapses view once laid out; ignored while it is still animating. */
	public static void toogleAnimation(View view, boolean open) {
		// The R.id.animating tag works as a lock: it is set here, and any later call returns at
		// once while the tag is present.
		if (view.getTag(R.id.animating) != null) return;
		view.setTag(R.id.animating, true);
		// Made visible first so that the layout pass the listener waits for includes the view.
		view.setVisibility(View.VISIBLE);
		view.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ExpandOnLayoutListener(view, 300, open));
		view.requestLayout();
	}

	private static StateListDrawable selector(Drawable normal, Drawable pressed) {
		StateListDrawable s = new StateListDrawable();
		// Order matters: a StateListDrawable uses the first state that matches, and the empty set
		// matches every state, so pressed must come first.
		s.addState(new int[] { android.R.attr.state_pressed }, pressed);
		s.addState(new int[0], normal);
		return s;
	}

	/** Transparent background that shows color while pressed. */
	public static void setItemSelector(View v, int color) {
		ViewCompat.setBackground(v,
				selector(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(color)));
	}

	public static StateListDrawable getSelector(int normal, int pressed) {
		Resources r = MainApplication.baseContext.getResources();
		return selector(r.getDrawable(normal), r.getDrawable(pressed));
	}

	/** The drawable res, filled with color while pressed. */
	public static Drawable setSelector(int res, int color) {
		Resources r = MainApplication.baseContext.getResources();
		// mutate gives the pressed copy its own state, so the color filter does not also tint the
		// normal drawable loaded from the same resource.
		Drawable pressed = r.getDrawable(res).mutate();
		pressed.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		return selector(r.getDrawable(res), pressed);
	}

	private static class FontSpan extends MetricAffectingSpan {
		private final Typeface font;

		FontSpan(Typeface font) {
			this.font = font;
		}

		public void updateDrawState(TextPaint p) {
			p.setTypeface(font);
		}

		/**
		 * Also applied when measuring, so the text's width follows the font.
		 */
		public void updateMeasureState(TextPaint p) {
			p.setTypeface(font);
		}
	}

	public static CharSequence font(CharSequence text, Typeface font) {
		if (text == null) return null;
		SpannableString s = new SpannableString(text);
		// One span covers the whole text; EXCLUSIVE_EXCLUSIVE stops it from growing over text
		// inserted at either end.
		s.setSpan(new FontSpan(font), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	public static CharSequence setSpannableFont(CharSequence text) {
		return defaultFont != null ? font(text, defaultFont) : text;
	}

	/** Sets font on every TextView in v and below, keeping each one's style. */
	public static void setAppFont(View v, Typeface font) {
		if (v instanceof TextView) {
			// The old style, such as bold or italic, is kept by passing it along with the new
			// font; a null typeface counts as NORMAL.
			Typeface old = ((TextView) v).getTypeface();
			((TextView) v).setTypeface(font, old != null ? old.getStyle() : Typeface.NORMAL);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				setAppFont(((ViewGroup) v).getChildAt(i), font);
		}
	}

	// ---- dialogs, intents, notifications

	/** Safe from any thread. */
	public static void toast(final Context ctx, final CharSequence text) {
		Runnable r = new Runnable() {
			public void run() {
				Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
			}
		};
		// On the main thread the toast shows at once; from any other thread it is posted to
		// mainThread.
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else mainThread.post(r);
	}

	public static void showConfirmationDialog(Context ctx, String message, String yes, String no,
			final ReturnInterface<Boolean> cb) {
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				// Either button calls cb, with true for yes and false for no; dismissing the
				// dialog without a button does not call it.
				cb.get(which == DialogInterface.BUTTON_POSITIVE);
			}
		};
		new AlertDialog.Builder(ctx).setMessage(message).setPositiveButton(yes, l)
				.setNegativeButton(no, l).show();
	}

	public static void chooseDialog(Context ctx, String title, final ReturnInterface<String> cb,
			final String... items) {
		new AlertDialog.Builder(ctx).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				// which is the index into items, so cb gets the label itself.
				cb.get(items[which]);
			}
		}).show();
	}

	/** Each model is shown in its own row layout. */
	@SafeVarargs
	public static <T extends Model> void chooseDialog(Context ctx, String title,
			final ReturnInterface<T> cb, final T... models) {
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				cb.get(models[which]);
			}
		};
		new AlertDialog.Builder(ctx).setTitle(title)
				.setAdapter(Model.getAdapter(ctx, Arrays.asList(models)), l).show();
	}

	public static void openLink(Context ctx, String url) {
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void sendEmail(Context ctx, String to, String subject, String text) {
		ctx.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to))
				.putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text));
	}

	private static NotificationManager notifier(Context ctx) {
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 26 a notification needs a channel; it is created on every call, and an existing
		// id is reused rather than duplicated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifikasi",
					NotificationManager.IMPORTANCE_DEFAULT));
		return nm;
	}

	/** Notifies title and text; a tap opens intent. */
	public static void showNotification(Context ctx, Intent intent, String title, String text,
			boolean ongoing, int id) {
		// The intent is started from outside any activity, which needs FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// id is also the request code, so each notification id keeps its own PendingIntent, and
		// FLAG_UPDATE_CURRENT puts the latest extras into it.
		PendingIntent pi = PendingIntent.getActivity(ctx, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Reusing an id replaces that notification; ongoing ones cannot be swiped away and are not
		// cancelled when tapped.
		notifier(ctx).notify(id, new NotificationCompat.Builder(ctx, CHANNEL)
				.setSmallIcon(R.drawable.ic_launcher).setTicker(title).setContentTitle(title)
				.setContentText(text).setContentIntent(pi).setOngoing(ongoing)
				.setAutoCancel(!ongoing).setDefaults(Notification.DEFAULT_ALL).build());
	}

	/**
	 * An ongoing notification builder; out[0] gets the listener that shows progress on it under id.
	 */
	public static NotificationCompat.Builder progressNotification(Context ctx, int id,
			ProgressListener[] out) {
		NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, CHANNEL)
				.setSmallIcon(R.drawable.ic_launcher).setOngoing(true);
		// The listener is handed back through out because the method already returns the builder,
		// which the caller configures further before progress is shown.
		out[0] = new NotificationProgressListener(b, notifier(ctx), id);
		return b;
	}

	/** Downloads url into downloadFolder as filename, with a progress notification. */
	public static void download(Context ctx, String url, String filename) {
		ProgressListener[] pl = new ProgressListener[1];
		// The url's hash is the notification id, so downloading the same url again reuses one
		// notification.
		progressNotification(ctx, url.hashCode(), pl).setTicker(filename).setContentTitle(filename)
				.setContentText("Sedang mengunduh");
		pl[0].setProgress(0);
		downloadFolder.mkdirs();
		// The thread pool lets several downloads run at once instead of queuing on the serial
		// default executor of AsyncTask.
		new DownloadFileTask(pl[0], url, new File(downloadFolder, filename))
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Emails of the device's Google accounts. */
	public static List<String> getGoogleId(Context ctx) {
		List<String> result = new ArrayList<String>();
		for (Account a : AccountManager.get(ctx).getAccountsByType("com.google"))
			result.add(a.name);
		return result;
	}

	/** cb gets the session once it is open, or once opening failed. */
	public static void getFacebookSession(Activity act, final ReturnInterface<Session> cb) {
		Session.openActiveSession(act, true, new Session.StatusCallback() {
			public void call(Session session, Exception exception) {
				// Intermediate states such as opening are ignored; cb runs only when the session
				// is open or an error is reported.
				if (session.isOpened() || exception != null) cb.get(session);
			}
		});
	}

	/** cb gets the signed-in user, or null when the session is not open. */
	public static void getLoginFacebook(Session session, final ReturnInterface<GraphUser> cb) {
		// A missing or closed session is answered at once without a request.
		if (session == null || !session.isOpened()) {
			cb.get(null);
			return;
		}
		session.requestMe(new Session.GraphUserCallback() {
			public void onCompleted(GraphUser user) {
				cb.get(user);
			}
		});
	}

	// ---- text and values

	/** "m:ss", or "h:mm:ss" from an hour on; negative is unknown ("--:--"). */
	public static String toTime(long ms) {
		// For example, 59000 becomes "0:59" and 3725000 becomes 3725 s, giving "1:02:05"; any part
		// of a second is dropped.
		if (ms < 0) return "--:--";
		long s = ms / 1000;
		return s >= 3600
				? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
				: String.format(Locale.US, "%d:%02d", s / 60, s % 60);
	}

	/** Rupiah, e.g. "50000" -> "Rp 50.000"; text that is no number is shown as it is. */
	public static String asCurrency(String price) {
		try {
			// For example, "1234567.6" rounds to 1234568, US grouping gives "1,234,568", and the
			// commas become dots: "Rp 1.234.568".
			return "Rp " + String.format(Locale.US, "%,d", Math.round(Double.parseDouble(price)))
					.replace(',', '.');
		} catch (Exception e) {
			return price;
		}
	}

	/** A label from an id, e.g. "phone_number" -> "Phone Number". */
	public static String idToName(String id) {
		StringBuilder sb = new StringBuilder();
		for (String w : id.split("_")) {
			// Empty pieces from doubled or edge underscores are skipped, so "_a__b" becomes "A B".
			if (w.length() == 0) continue;
			if (sb.length() > 0) sb.append(' ');
			sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
		}
		return sb.toString();
	}

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static <A, B> Pair<A, B> p(A a, B b) {
		return new Pair<A, B>(a, b);
	}

	@SafeVarargs
	public static <K, V> LinkedHashMap<K, V> asMap(Pair<K, V>... pairs) {
		LinkedHashMap<K, V> result = new LinkedHashMap<K, V>();
		// Insertion order is kept; a repeated key keeps its first position but takes the last
		// value.
		for (Pair<K, V> p : pairs) result.put(p.first, p.second);
		return result;
	}
}
