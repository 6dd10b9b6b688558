/*
 * Model is an abstract base for data objects that fetch themselves as JSON, keep local and shared
 * copies, merge new data into existing instances, and bind their values into Android views by
 * reflection. A refresh starts in updateModel, which runs updateThread on a new thread; that calls
 * getResponse and hands the result to finishUpdate, which merges, saves and redraws on the main
 * thread. Binding starts in getData: the root view is registered in the weak modelViewMap, then
 * getViewsData resolves each named child through getField and passes the value to setView, which
 * chooses the widget behaviour from the value and view types. Two static maps are shared by all
 * instances: modelViewMap links views to their model and row position, and modelMap holds
 * instances under the key class name, colon, getId(). updateView replays a binding whenever the
 * data changes.
 */
package com.bi.model;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.bi.AnimateOnResume;
import com.bi.MainApplication;
import com.bi.SingleModeActivity;
import com.bi.Util;
import com.bi.adapter.EmptyAdapter;
import com.bi.adapter.EmptyExpandableAdapter;
import com.bi.adapter.EmptyPagerAdapter;
import com.bi.adapter.LayoutPagerAdapter;
import com.bi.adapter.ModelExpandableAdapter;
import com.bi.adapter.SimpleExpandableAdapter;
import com.bi.adapter.SimpleLayoutPagerAdapter;
import com.bi.fragment.ModelFragment;
import com.bi.fragment.PhotoViewFragment;
import com.bi.kalam.R;
import com.bi.listener.LoadListener;
import com.bi.service.StartService;
import com.bi.util.FixedList;
import com.bi.util.ListConnector;
import com.bi.util.SimpleReceiver;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.viewpagerindicator.PageIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.PopupWindow;
import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;
import org.holoeverywhere.widget.datetimepicker.time.RadialPickerLayout;
import org.holoeverywhere.widget.datetimepicker.time.TimePickerDialog;

/**
 * Equality and hashing go through getId(). Per-fetch and per-view state is transient, so a
 * serialized copy carries only the data fields. The empty ImageLoadingListener methods are hooks:
 * setView passes the model itself to ImageLoader, so subclasses can react to image loads.
 */
@TargetApi(11)
public abstract class Model implements Serializable, ImageLoadingListener, Comparable<Model> {

	public static Drawable background;

	public static int circleMask;

	private static final long serialVersionUID = 4372102976625158929L;

	/**
	 * Matches a question mark followed by a positive whole number with no leading zero, such as
	 * "?42"; getLayout(Object) reads that number as a layout resource.
	 */
	public static final String tag_regex = "^\\?[1-9][0-9]*$";

	/**
	 * Weak keys let a view be collected once nothing else holds it, and the entry then disappears.
	 * The value pairs the bound model with the row position given to getData, or -1 for headers,
	 * footers and nested views.
	 */
	private static final Map<View, Pair<Model, Integer>> modelViewMap = Collections.synchronizedMap(new WeakHashMap<View, Pair<Model, Integer>>());

	/**
	 * log() writes output only for model classes added to this set.
	 */
	public static HashSet<Class<?>> logModels = new HashSet<Class<?>>();

	/**
	 * Model items match through match(), so a title or description substring finds them; any other
	 * object uses ListConnector's own default filter.
	 */
	public static ListConnector.Filter DEFAULT_FILTER = new ListConnector.Filter() {
		@Override
		public boolean filter(Object obj, String query) {
			if (obj instanceof Model) {
				return ((Model) obj).match(query);
			} else {
				return ListConnector.DEFAULT_FILTER.filter(obj, query);
			}
		}
	};
	/**
	 * getFields looks here first for a class's field list and uses it when one is present.
	 */
	public static final Map<Class<?>, List<Field>> fieldCache = new HashMap<Class<?>, List<Field>>();

	/**
	 * Process-wide registry keyed by class name, a colon and getId(). synchronize, setModel,
	 * getUrl and the get methods share it, so the same id gives one instance per class.
	 */
	public static final HashMap<String, Model> modelMap = new HashMap<>();
	/**
	 * The task for the fetch in flight. The task compares itself to this field by identity to
	 * learn whether a newer updateModel call has replaced it.
	 */
	protected transient StartService.UpdateTask currentTask;

	/**
	 * Set only while a fetch runs. updateThread and the cancel callback compare it by identity
	 * with their own item, so a new update makes older fetches stop or throw.
	 */
	protected transient Object currentURL;

	/**
	 * The view last passed to getSimple; getActivity() resolves the activity from it.
	 */
	public transient View currentView;

	/**
	 * Stays true until loadOffline finds and merges a stored copy; a failed or missing read sets
	 * it back to true.
	 */
	protected transient boolean notInitiated = true;

	/**
	 * Receives ON_FINISH from sendResult, which then clears it so it is notified once.
	 */
	protected transient ModelListener listener;

	/**
	 * The flag is not read; this behaves like update().
	 */
	public void update(boolean isDirect) {
		if (updateURL() != null) {
			updateModel(updateURL());
		}
	}

	public void update() {
		if (updateURL() != null) {
			updateModel(updateURL());
		}
	}

	/**
	 * Reads the copy that save(Context) stored under the string form of updateURL() and merges its
	 * non-null fields into this instance. Any exception, a missing copy or a null updateURL leaves
	 * the model marked not initiated.
	 */
	protected void loadOffline() {
		try {
			if (updateURL() != null) {
				Model temp = Util.getVar(MainApplication.baseContext, updateURL() + "", getClass());
				if (temp != null) {
					merge(temp);
				}
				notInitiated = temp == null;
			} else {
				notInitiated = true;
			}
		} catch (Exception e) {
			notInitiated = true;
		}
	}

	public boolean isInitiated() {
		return !notInitiated;
	}

	/**
	 * The id is not used; this runs a plain update().
	 */
	public void update(int id) {
		update();
	}

	/**
	 * A fetch starts only when item differs from the source already being fetched, so calling
	 * again with the same item while it runs does nothing. With a different item, the old task is
	 * removed from StartService.updating, then onUpdateFinished and onUpdateStart fire in that
	 * order, so UI hooks see the old load end before the new one begins.
	 */
	public void updateModel(Object item) {
		log("Update:", getTitle() + ":" + item.equals(currentURL) + ":" + currentTask);
		if (item != null) {
			if (currentURL == null || !item.equals(currentURL)) {
				if (currentTask != null) {
					StartService.updating.remove(currentTask);
					currentURL = null;
					currentTask = null;
					onUpdateFinished();
					onUpdateStart(item);
				} else {
					onUpdateStart(item);
				}
				currentURL = item;
				// The task is stored in the field before its thread starts, so the identity check
				// inside run can already tell whether a later call has replaced it.
				final StartService.UpdateTask task = currentTask = new StartService.UpdateTask() {

					@Override
					public void run(Context ctx) {
						try {
							updateThread(ctx,item);
						} catch (Exception e) {
							log("Updating:Error:" + getTitle(), Log.getStackTraceString(e));
						}
						// The task clears its state and calls onUpdateFinished whether or not
						// updateThread threw, unless a newer updateModel call has replaced it.
						if (currentTask == this) {
							currentURL = null;
							currentTask = null;
							onUpdateFinished();
						}
					}

				};
				// The task runs on a new thread with the application base context, so updateThread
				// and getResponse never block the caller.
				new Thread() {
					public void run() {
						task.run(MainApplication.baseContext);
					};
				}.start();
			}
		}
	}

	protected void onUpdateFinished() {

	}

	protected boolean onUpdateStart(Object item) {
		return false;
	}

	/**
	 * Throws IOException when item is no longer the same object as currentURL, which means a newer
	 * update replaced this one. A Util.GetInterface item is asked for the model directly; anything
	 * else is turned into a string and fetched as a URL. Returns true when a model came back,
	 * after finishUpdate has been queued.
	 */
	public boolean updateThread(Context ctx, final Object item) throws Exception {
		if (currentURL != item) {
			throw new IOException();
		}
		if (item instanceof Util.GetInterface) {
			Model result = (Model) ((Util.GetInterface) item).get();
			if (result != null) {
				finishUpdate(ctx, result);
			}
			return result != null;
		} else {
			log("Updating:URL", item + ":" + getTitle());
			// The callback answers true once currentURL points at another object, so the reader it
			// is passed to can give up on a superseded fetch.
			final Model result = getResponse(item + "", getClass(), new Util.GetInterface<Boolean>() {

				@Override
				public Boolean get() {
					return currentURL != item;
				}
			});
			if (result != null) {
				finishUpdate(ctx, result);
			}
			return result != null;
		}
	}

	/**
	 * Opens the URL, reads the whole body as text through Util.streamToString with the cancel
	 * callback, rewrites a few patterns, and parses the text into cls with Util.parser.
	 */
	public static <T> T getResponse(String item, Class<T> cls, Util.GetInterface<Boolean> isCanceled) throws Exception {
		URLConnection web = new URL(item).openConnection();
		// Keys written with spaces, "create date" and "last use date", become underscored names;
		// the replacement applies anywhere in the body, values included.
		String json = Util.streamToString(web.getInputStream(), isCanceled).replaceAll("create date", "create_date").replaceAll("last use date", "last_use_date");
		// Every double quote directly before an opening brace becomes a single quote, as does
		// every one directly after a closing brace, so a quoted object text such as "{...}"
		// reaches the parser as '{...}'.
		json = json.replaceAll("\"\\{", "'\\{").replaceAll("\\}\"", "\\}'");
		return Util.parser.fromJson(json, cls);
	}

	/**
	 * Merging changes fields that bound views read, so merge, save and redraw are posted together
	 * to the main thread. merge returns this, so the saved and redrawn model is the receiver, not
	 * the fetched copy.
	 */
	protected void finishUpdate(final Context ctx, final Model result) {
		Util.mainThread.post(new Runnable() {

			@Override
			public void run() {
				Model m = merge(result);
				if (m != null) {
					m.save(ctx);
					m.updateView();
				}
			}
		});
	}

	/**
	 * The two stores are independent: a local copy is written under the updateURL string when
	 * there is one, and the server save runs when saveURL() is non-null.
	 */
	public void save(Context ctx) {
		if (updateURL() != null) {
			Util.setVar(ctx, updateURL() + "", this);
		}
		if (saveURL() != null) {
			save();
		}
	}

	/**
	 * Sends getSaveData() as JSON to saveURL() through Util.put; the response string is logged and
	 * passed to saveComplete.
	 */
	protected void save() {
		final Map<String, Object> map = getSaveData();
		log("Save:I:P:" + getClass().getSimpleName(), saveURL() + ":" + map);
		Util.put(saveURL(), Util.parser.toJson(map), new Util.ReturnInterface<String>() {

			@Override
			public void get(String obj) {
				log("Save:I:R:" + getClass().getSimpleName(), saveURL() + ":" + obj);
				saveComplete(obj);
			}
		});
	}

	protected void saveComplete(String obj) {

	}

	/**
	 * An empty list means getSaveData sends every non-null field.
	 */
	public List<String> savedField() {
		return new ArrayList<>();
	}

	/**
	 * Return data yang disimpan di server,
	 * dibatasi oleh savedField() bila tidak kosong
	 * */
	public Map<String, Object> getSaveData() {
		Map<String, Object> temp = getFieldMap();
		Map<String, Object> map = new HashMap<>();
		List<String> field = savedField();
		// Listed names missing from the field map still go in with a null value; for example
		// savedField ["name", "age"] with age unset gives {name=..., age=null}.
		if (field.size() > 0) {
			for (String s : field) {
				map.put(s, temp.get(s));
			}
		} else {
			map = temp;
		}
		return map;
	}

	protected Object updateURL() {
		return null;
	}

	public abstract CharSequence getTitle();

	/**
	 * A null title matches only a null or empty query. Otherwise both sides are lowercased in the
	 * default locale and the query must be a substring of the title or the description; for
	 * example the title "Apple Pie" matches "pie".
	 */
	public boolean match(String string) {
		return getTitle() == null ? string == null || string.length() == 0 : getTitle().toString().toLowerCase(Locale.getDefault()).contains(string.toLowerCase(Locale.getDefault()))
		        || (getDescription() != null && getDescription().toString().toLowerCase(Locale.getDefault()).contains(string.toLowerCase(Locale.getDefault())));
	}

	/**
	 * A recycled row is reused only when its R.id.content tag holds this same layout, so rows
	 * inflated from another layout are never rebound into the wrong structure. New rows get the
	 * app font when Util.defaultFont is set, and every row is then bound through getData.
	 */
	public View getListView(View convertView, int layout, int position, ViewGroup parent) {
		if (convertView == null || !Integer.valueOf(layout).equals(convertView.getTag(R.id.content))) {
			LayoutInflater l = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = l.inflate(layout, parent, false);
			convertView.setTag(R.id.content, layout);
			if (Util.defaultFont != null) {
				Util.setAppFont(convertView, Util.defaultFont);
			}
		}
		getData(convertView, position);
		return convertView;
	}

	@Override
	public String toString() {
		// ArrayAdapter rows without a model layout show this text, so a model with a title is
		// shown by its title.
		CharSequence title = getTitle();
		return title != null ? title.toString() : super.toString();
	}

	/**
	 * Collects the registered root views whose entry holds this exact instance; an equal model
	 * with the same id does not count.
	 */
	public Collection<View> getViews() {
		HashSet<View> views = new HashSet<>();
		for (Map.Entry<View, Pair<Model, Integer>> e : modelViewMap.entrySet()) {
			if (e.getValue().first == this) {
				views.add(e.getKey());
			}
		}
		return views;
	}

	/**
	 * Looks inside each root view bound to this instance for the child with the given id; roots
	 * without that child add nothing.
	 */
	public Collection<View> getViews(int id) {
		HashSet<View> views = new HashSet<>();
		for (Map.Entry<View, Pair<Model, Integer>> e : modelViewMap.entrySet()) {
			if (e.getValue().first == this) {
				View v = e.getKey().findViewById(id);
				if (v != null) {
					views.add(v);
				}
			}
		}
		return views;
	}

	/**
	 * Returns the distinct activities hosting this instance's bound views; views with a
	 * non-activity context are skipped.
	 */
	public Collection<Activity> getActivitys() {
		HashSet<Activity> activitys = new HashSet<>();
		for (Map.Entry<View, Pair<Model, Integer>> e : modelViewMap.entrySet()) {
			if (e.getValue().first == this && e.getKey().getContext() instanceof Activity) {
				activitys.add((Activity) e.getKey().getContext());
			}
		}
		return activitys;
	}

	/**
	 * Rebinds every view bound to this instance and, when isPersistance() is true, every view
	 * bound to any model with the same id. A view whose rebinding throws is removed from the
	 * registry so it is not tried again.
	 */
	public void updateView() {
		try {
			final ArrayList<Pair<View, Integer>> list = new ArrayList<Pair<View, Integer>>();
			for (Map.Entry<View, Pair<Model, Integer>> e : modelViewMap.entrySet()) {
				// The matching views are copied into a list before posting, so the main-thread
				// work does not walk the shared map.
				if (e.getValue().first == this || (isPersistance() && getId().equals(e.getValue().first.getId()))) {
					list.add(new Pair<View, Integer>(e.getKey(), e.getValue().second));
				}
			}
			Util.mainThread.post(new Runnable() {

				@Override
				public void run() {
					for (Pair<View, Integer> e : list) {
						try {
							getData(e.first, e.second);
						} catch (Exception e2) {
							// Removing the failed view stops later updateView calls from rebinding
							// it.
							modelViewMap.remove(e.first);
						}
					}
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Rebinds only the children with the given ids, clearing their cached resolution first.
	 */
	public void updateView(final int... ids) {
		updateView(true, ids);
	}

	/**
	 * Pushes one value into the child with this id in each bound view, without going through
	 * getField.
	 */
	public void updateView(final int id, final Object obj) {
		try {
			final ArrayList<Pair<View, Integer>> list = new ArrayList<Pair<View, Integer>>();
			for (Map.Entry<View, Pair<Model, Integer>> e : modelViewMap.entrySet()) {
				if (e.getValue().first == this || (isPersistance() && getId().equals(e.getValue().first.getId()))) {
					list.add(new Pair<View, Integer>(e.getKey(), e.getValue().second));
				}
			}
			Util.mainThread.post(new Runnable() {

				@Override
				public void run() {
					for (Pair<View, Integer> e : list) {
						View v = e.first.findViewById(id);
						// A null value or a view without this child changes nothing.
						if (v != null && obj != null) {
							setView(v, id, obj, Model.this);
						}
					}
				}
			});
		} catch (Exception e) {

		}
	}

	public static Activity getActivity(View v) {
		return getActivity(v.getContext());
	}

	public Activity getActivity() {
		return getActivity(currentView);
	}

	/**
	 * Activity is itself a ContextThemeWrapper, so the Activity test must come first; other
	 * wrappers are unwrapped one level and their base context is cast. Any other context is cast
	 * directly.
	 */
	public static Activity getActivity(Context ctx) {
		return ctx instanceof Activity ? (Activity) ctx : ctx instanceof ContextThemeWrapper ? (Activity) ((ContextThemeWrapper) ctx).getBaseContext() : (Activity) ctx;
	}

	/**
	 * For each bound root and each id, the child found is rebound with the root's row position.
	 * With clear set, its cached reflection is dropped first, so getField resolves methods and
	 * fields again.
	 */
	public void updateView(final boolean clear, final int... ids) {
		try {
			final ArrayList<Pair<View, Integer>> list = new ArrayList<Pair<View, Integer>>();
			for (Map.Entry<View, Pair<Model, Integer>> e : modelViewMap.entrySet()) {
				if (e.getValue().first == this || (isPersistance() && getId().equals(e.getValue().first.getId()))) {
					list.add(new Pair<View, Integer>(e.getKey(), e.getValue().second));
				}
			}
			log("Model:Update", getTitle() + ":" + list);
			Util.mainThread.post(new Runnable() {

				@Override
				public void run() {
					for (Pair<View, Integer> e : list) {
						for (int id : ids) {
							View v = e.first.findViewById(id);
							if (v != null) {
								// Clearing is needed when the child was last bound by another
								// model class, since its cached methods belong to that class.
								if (clear) {
									clearData(v);
								}
								Model.this.getViewsData(v, e.second);
							}
						}
					}
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Removes the cached class list and method list from the view and every descendant
	 * Util.getAllView returns, so the next getField call rebuilds them.
	 */
	public void clearData(View v) {
		v.setTag(R.id.model_content, null);
		v.setTag(R.id.methods, null);
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (View vi : Util.getAllView(vg)) {
				vi.setTag(R.id.model_content, null);
				vi.setTag(R.id.methods, null);
			}
		}
	}

	/**
	 * Each pair holds a map key and the label shown in the toast. The checks run in order: empty
	 * text, minimum length, then pattern. The first failure shows a toast and returns false.
	 * Length and pattern rules apply only to String values whose keys also appear in notEmpty;
	 * either map may be null.
	 */
	public boolean validate(Context ctx, HashMap<String, Object> item, List<Pair<String, String>> notEmpty, Map<String, String> regex, Map<String, Integer> length) {
		for (Pair<String, String> i : notEmpty) {
			Object o = item.get(i.first);
			// A missing or null value passes every rule here.
			if(o == null)continue;
			if (o != null && o.toString().length() == 0) {
				Util.toast(ctx, i.second + " tidak boleh kosong");
				return false;
			}
			// Example: length {"pass": 6} and pass "abc" fails, because 3 is less than 6.
			if (length != null && o instanceof String && length.containsKey(i.first) && o.toString().length() < length.get(i.first)) {
				Util.toast(ctx, i.second + " minimal " + length.get(i.first) + " karakter");
				return false;
			}
			if (regex != null && o instanceof String && regex.containsKey(i.first) && !o.toString().matches(regex.get(i.first))) {
				Util.toast(ctx, "Input " + i.second + " tidak valid");
				return false;
			}
		}
		return true;
	}

	/**
	 * Three passes: every notEmpty key, then every length rule, then every pattern. Values are
	 * compared through toString(), so numbers are checked as well, and null values pass. The
	 * length and regex maps must be non-null, since both are iterated; name supplies the label for
	 * each key.
	 */
	public boolean validate(Context ctx, HashMap<String, Object> item, Map<String, String> name, String[] notEmpty, Map<String, String> regex, Map<String, Integer> length) {
		for (String i : notEmpty) {
			Object o = item.get(i);
			if (o != null && o.toString().length() == 0) {
				Util.toast(ctx, name.get(i) + " tidak boleh kosong");
				return false;
			}
		}
		// Each entry is a minimum length; for example {"code": 4} rejects "12".
		for (Map.Entry<String, Integer> e : length.entrySet()) {
			Object o = item.get(e.getKey());
			if (o != null && o.toString().length() < e.getValue()) {
				Util.toast(ctx, name.get(e.getKey()) + " minimal " + e.getValue() + " karakter");
				return false;
			}
		}
		for (Map.Entry<String, String> e : regex.entrySet()) {
			Object o = item.get(e.getKey());
			if (o != null && !o.toString().matches(e.getValue())) {
				Util.toast(ctx, "Input " + name.get(e.getKey()) + " tidak valid");
				return false;
			}
		}
		return true;
	}

	/**
	 * First every key in notNull must have a non-null value; then any key in item whose value is
	 * null fails as well. The first failure shows a toast and returns false.
	 */
	public boolean validate(Context ctx, HashMap<String, Object> item, Collection<String> notNull) {
		for (String i : notNull) {
			Object o = item.get(i);
			if (o == null) {
				Util.toast(ctx, i + " tidak boleh kosong");
				return false;
			}
		}
		// This catches null values under keys that were not listed in notNull.
		for (Map.Entry<String, Object> e : item.entrySet()) {
			if (e.getValue() == null) {
				Util.toast(ctx, "Kesalahan pada " + e.getKey());
				return false;
			}
		}
		return true;
	}

	/**
	 * The required keys are this model's fields that currently hold non-null values, so an item
	 * lacking any of them fails; a model with name and age set rejects an item without age.
	 */
	public boolean validate(Context ctx, HashMap<String, Object> item) {
		return validate(ctx, item, getFieldMap().keySet());
	}

	/**
	 * getField looks up "click" plus the view key, so a view whose key is "finish" gets this as
	 * its click action; because the method is static, invoke ignores the model.
	 */
	public static void clickfinish(View v) {
		((Activity) v.getContext()).finish();
	}

	/**
	 * Registration and load-state hooks run before the fields are bound, so getViews and
	 * updateView already see the view while it is being filled.
	 */
	public boolean getData(final View vi, final int position) {
		getSimple(vi, position);
		return getViewsData(vi, position);
	}

	/**
	 * Found by getField as "get" plus the key "text1". An empty title returns false, which setView
	 * turns into View.GONE.
	 */
	public Object gettext1() {
		CharSequence title = getTitle();
		return isEmpty(title) ? false : title;
	}

	public Object gettext2() {
		String description = getDescription();
		return isEmpty(description) ? false : description;
	}

	/**
	 * Returns false for a null, empty or "null" icon, so setView hides the image view instead of
	 * loading nothing.
	 */
	public Object geticon() {
		Object i = getIcon();
		if (isEmpty(i)) {
			i = false;
		}
		return i;
	}

	/**
	 * Strings and collections go to their own checks; any other non-null object, arrays included,
	 * counts as not empty.
	 */
	public static boolean isEmpty(Object i) {
		return i == null ? true : i instanceof CharSequence ? isEmpty((CharSequence) i) : i instanceof Collection ? isEmpty((Collection<?>) i) : false;
	}

	/**
	 * Records and registers the view, then replays the load state: onUpdateStart when a fetch is
	 * in flight, else onUpdateFinished, so a newly bound view can show or hide progress at once.
	 */
	public void getSimple(final View vi, final int position) {
		currentView = vi;
		addView(vi, position);
		// Both fields are set and cleared together by updateModel and the task.
		if (currentURL != null && currentTask != null) {
			onUpdateStart(currentURL);
		} else {
			onUpdateFinished();
		}
	}

	/**
	 * Turns a view with head and body children into a collapsible section. Clicking the head
	 * animates the body in or out, and an ImageView indicator shows the matching icon. Without
	 * both head and body nothing is wired.
	 */
	public void spannable(final View vi) {
		final View head = vi.findViewById(R.id.head);
		final View body = vi.findViewById(R.id.body);
		final View indicator = vi.findViewById(R.id.indicator);
		if (head != null && body != null) {
			if (indicator != null && indicator instanceof ImageView) {
				((ImageView) indicator).setImageResource(body.getVisibility() == View.VISIBLE ? R.drawable.ic_indicator_show : R.drawable.ic_indicator_hide);
			}
			head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (body.getVisibility() == View.VISIBLE) {
						Util.toogleAnimation(body, false);
						if (indicator != null && indicator instanceof ImageView) {
							((ImageView) indicator).setImageResource(R.drawable.ic_indicator_hide);
						}
					} else {
						Util.toogleAnimation(body, true);
						if (indicator != null && indicator instanceof ImageView) {
							((ImageView) indicator).setImageResource(R.drawable.ic_indicator_show);
						}
					}
				}
			});
		}
	}

	/**
	 * The map from key to views is built once per root and cached in the R.id.views tag. For each
	 * view, the value resolved by getField is passed to setField when it is non-null, and a view
	 * tag is then handed to handleTag. Errors from handleTag are ignored.
	 */
	public boolean getViewsData(final View vi, final int position) {
		HashMap<String, List<View>> result = (HashMap<String, List<View>>) vi.getTag(R.id.views);
		// A cached map keeps the views found at the first bind; children added to the tree later
		// are not picked up.
		if (result == null) {
			result = Util.getViewsID(vi);
			vi.setTag(R.id.views, result);
		}
		for (Map.Entry<String, List<View>> e : result.entrySet()) {
			for (View v : e.getValue()) {
				Object value = getField(e.getKey(), v, vi);
				if (value != null) {
					setField(v, v.getId(), value);
				}
				try {
					// The tag is read as text, so layout tags such as "?42" also reach handleTag,
					// which ignores them.
					if (v.getTag() != null) {
						handleTag(v, v.getTag() + "");
					}
				} catch (Exception e2) {

				}
			}
		}
		// Always false; the boolean is never a success signal here.
		return false;
	}

	/**
	 * A tag starting with "#" is read as a colour, for example "#ff0000", and used for the item
	 * selector; any other tag is ignored here.
	 */
	public void handleTag(View v, String tag) {
		if (tag.startsWith("#")) {
			Util.setItemSelector(v, Color.parseColor(tag));
		}
	}

	/**
	 * Looks up a public method named "click" plus the button name that takes a View. The listener
	 * passes the original view vi, not the clicked one, and redraws the model when the method
	 * returns true. A missing method makes getMethod throw, so null is returned.
	 */
	protected View.OnClickListener getOnClick(final View vi, String button) {
		try {
			final Method m = getClass().getMethod("click" + button, new Class<?>[] { View.class });
			if (m != null) {
				return new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							m.setAccessible(true);
							// Exceptions thrown by the click method are caught here, so a failing
							// handler does not crash the click.
							Object result = m.invoke(Model.this, new Object[] { vi });
							if (result != null && result instanceof Boolean && (Boolean) result) {
								updateView();
							}
						} catch (Exception e) {

						}
					}
				};
			}
		} catch (Exception e) {

		}
		return null;
	}

	protected Object getIcon() {
		return null;
	}

	/**
	 * Wires the child with id send: a click gathers the visible inputs with getItem, checks them
	 * with validate(View, HashMap) and calls send only when they pass.
	 */
	public void form(final View vi) {
		View temp = vi.findViewById(R.id.send);
		if (temp != null) {
			temp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String, Object> data = getItem(vi);
					if (validate(vi, data)) {
						send(vi, data);
					}
				}
			});
		}
	}

	/**
	 * Empties every EditText among the views Util.getViewsID finds under vi; other widgets keep
	 * their state.
	 */
	public static void clearForm(View vi) {
		HashMap<String, List<View>> views = Util.getViewsID(vi);
		for (Map.Entry<String, List<View>> i : views.entrySet()) {
			for (View v : i.getValue()) {
				if (v instanceof EditText) {
					((EditText) v).setText("");
				}
			}
		}
	}

	protected void send(View vi, HashMap<String, Object> data) {

	}

	protected boolean validate(View vi, HashMap<String, Object> data) {
		return validateNotEmpty(data);
	}

	/**
	 * Text made only of whitespace counts as empty, and an empty map passes. Every value must be
	 * non-null, since toString is called on each.
	 */
	public static boolean validateNotEmpty(HashMap<String, Object> data) {
		for (Object o : data.values()) {
			if (o.toString().trim().length() == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Registering the same view again replaces its model and position, so a recycled row always
	 * points at the model it shows now.
	 */
	protected void addView(View vi, int position) {
		modelViewMap.put(vi, new Pair<Model, Integer>(this, position));
	}

	public String getTag() {
		return null;
	}

	/**
	 * Replays the method list cached on this view by getField and applies a non-null result,
	 * posting the work to the view's own queue. A view never bound through the caching path has no
	 * list and is left alone.
	 */
	public void updateView(final View v) {
		final List<Util.MethodInterface<Object, Model>> methods = (List<Util.MethodInterface<Object, Model>>) v.getTag(R.id.methods);
		if (methods != null) {
			v.post(new Runnable() {

				@Override
				public void run() {
					Object value = invoke(methods);
					if (value != null) {
						setField(v, v.getId(), value);
					}
				}
			});
		}
	}

	/**
	 * Runs every wrapper in order and returns the last result. getField adds getters last, so
	 * their value is the one returned; wrappers that only inject or bind clicks return null.
	 */
	public Object invoke(List<Util.MethodInterface<Object, Model>> methods) {
		Object o = null;
		log("Invoke:List:", methods + "");
		for (Util.MethodInterface<Object, Model> m : methods) {
			o = m.invoke(this);
		}
		return o;
	}

	/**
	 * Resolves a view key to a value by reflection on the runtime class. Candidates are added in
	 * this order: key(View), key(View, View), a public field whose type accepts the view (the view
	 * is injected into it), click plus key as a click handler, then get plus key() or get plus
	 * key(View), or the field's own value. For example a TextView keyed "text1" matches only
	 * gettext1(), so its value is the title.
	 */
	private Object getField(String key, View view, View root) {
		Class<? extends Model> cls = getClass();
		List<Class<? extends Model>> classes = (List<Class<? extends Model>>) view.getTag(R.id.model_content);
		if (classes == null) {
			classes = new ArrayList<>();
		}
		Object o;
		// A cached list is used only when this class is recorded on the view; a view bound by
		// another model class is resolved again for this one.
		List<Util.MethodInterface<Object, Model>> methods = (List<Util.MethodInterface<Object, Model>>) view.getTag(R.id.methods);
		if (methods != null && classes.contains(cls)) {
			o = invoke(methods);
		} else {
			// The class is recorded here, but the list goes into the view tags only on the branch
			// without a no-argument getter.
			classes.add(cls);
			methods = new ArrayList<>();
			try {
				// The view is passed in, so a key-named method can set the view up itself; its
				// return value becomes the result only when no getter follows.
				methods.add(new MethodWrapper(cls.getMethod(key, new Class[] { View.class }), view));
			} catch (Exception e2) {

			}
			try {
				methods.add(new MethodWrapper(cls.getMethod(key, new Class[] { View.class, View.class }), view, root));
			} catch (Exception e2) {

			}
			Field field = null;
			try {
				// getField on a Class finds public fields only, inherited ones included.
				field = cls.getField(key);
				if (field != null) {
					if (field.getType().isInstance(view)) {
						methods.add(new SetFieldWrapper(field, view));
						// The field now receives the view, so it is cleared to stop it also being
						// read back as the value.
						field = null;
					}
				}
			} catch (Exception e) {

			}
			try {
				// Binding click plus key means a method such as clicksave(View) runs when that
				// view is clicked.
				methods.add(new OnClickWrapper(cls.getMethod("click" + key, new Class[] { View.class }), view, view));
			} catch (Exception e2) {

			}
			// When get plus key() exists, the list runs right away and is not stored in the tags,
			// so each bind resolves it again.
			try {
				methods.add(new MethodWrapper(cls.getMethod("get" + key)));
				o = invoke(methods);
			} catch (Exception e) {
				// With no plain getter, get plus key(View) is tried and then the field value; the
				// methods and classes are then cached on the view for later replays.
				try {
					methods.add(new MethodWrapper(cls.getMethod("get" + key, new Class[] { View.class }), view));
				} catch (Exception e2) {
					if (field != null) {
						try {
							methods.add(new FieldWrapper(field));
						} catch (Exception e3) {
						}
					}
				}
				o = invoke(methods);
				// Once cached, updateView(View) and later binds reuse this list without reflection
				// lookups.
				view.setTag(R.id.model_content, classes);
				view.setTag(R.id.methods, methods);
			}
		}
		return o;
	}

	/**
	 * Keys are field names from getFields, so static and transient fields are left out; fields
	 * holding null are omitted rather than mapped to null.
	 */
	public Map<String, Object> getFieldMap() {
		HashMap<String, Object> result = new HashMap<>();
		for (Field f : getFields(getClass())) {
			try {
				Object obj = f.get(this);
				if (obj != null) {
					result.put(f.getName(), f.get(this));
				}
			} catch (Exception e) {

			}
		}
		return result;
	}

	public void setField(View view, int id, Object item) {
		setView(view, id, item, this);
	}

	/**
	 * An empty list clears the tag and shows the empty adapter. A list that is not the same object
	 * as the tagged one gets a new adapter, while the same object only refreshes its adapter. A
	 * sibling PageIndicator with id indicator is then attached to the pager.
	 */
	protected void setPager(ViewPager pager, List l) {
		if (l.isEmpty()) {
			pager.setTag(R.id.list, null);
			setDefault(pager);
		} else {
			// The comparison is by identity, so a new list with equal contents still rebuilds the
			// adapter.
			if (pager.getTag(R.id.list) != l) {
				pager.setTag(R.id.list, l);
				setAdapter(pager, l);
				setPagerLimit(pager, l);
			} else {
				pager.getAdapter().notifyDataSetChanged();
				setPagerLimit(pager, l);
			}
		}
		ViewParent parent = pager.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			View indicator = ((ViewGroup) parent).findViewById(R.id.indicator);
			if (indicator != null && indicator instanceof PageIndicator) {
				((PageIndicator) indicator).setViewPager(pager);
			}
		}
	}

	/**
	 * Keeps every page alive by using the list size as the offscreen limit; a list of 5 keeps all
	 * 5 pages built.
	 */
	protected void setPagerLimit(ViewPager pager, List l) {
		pager.setOffscreenPageLimit(l.size());
	}

	/**
	 * The first element picks the adapter: models use LayoutPagerAdapter, with the tag layout when
	 * there is one, and other items get an adapter only when the pager tag names a layout. The
	 * list must not be empty.
	 */
	protected void setAdapter(ViewPager pager, List l) {
		pager.setVisibility(View.VISIBLE);
		Object i = l.get(0);
		int layout = getLayoutFromTag(pager);
		if (i instanceof Model) {
			pager.setAdapter(layout > 0 ? new LayoutPagerAdapter<>(layout, l) : new LayoutPagerAdapter<>(l));
			if (pager.getContext() instanceof SlidingFragmentActivity) {
				final SlidingMenu slidingMenu = ((SlidingFragmentActivity) pager.getContext()).getSlidingMenu();
				// When the host has a sliding menu that accepts touches, the menu takes
				// full-screen swipes only on page 0 and edge swipes elsewhere, so horizontal drags
				// on later pages move the pager.
				if (slidingMenu.getTouchModeAbove() != SlidingMenu.TOUCHMODE_NONE) {
					ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							log("PAGE:", "" + position);
							// The listener is also called once with the current page, so the touch
							// mode is right before any swipe.
							if (position == 0) {
								slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
							} else {
								slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
							}
						};
					};
					listener.onPageSelected(pager.getCurrentItem());
					pager.setOnPageChangeListener(listener);
				}
			}
		} else {
			// Without a layout tag, non-model items leave the pager's previous adapter in place.
			if (layout > 0) {
				SimpleLayoutPagerAdapter adapter = new SimpleLayoutPagerAdapter<>(this, layout, l);
				pager.setAdapter(adapter);
				if (pager.getContext() instanceof SlidingFragmentActivity) {
					final SlidingMenu slidingMenu = ((SlidingFragmentActivity) pager.getContext()).getSlidingMenu();
					if (slidingMenu.getTouchModeAbove() != SlidingMenu.TOUCHMODE_NONE) {
						ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								log("PAGE:", "" + position);
								if (position == 0) {
									slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
								} else {
									slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
								}
							};
						};
						listener.onPageSelected(pager.getCurrentItem());
						pager.setOnPageChangeListener(listener);
					}
				}
			}
		}
	}

	/**
	 * Drops the first character of the view tag and parses the rest, so "?42" gives 42; a missing
	 * tag or text that does not parse, such as "#ff0000", gives 0.
	 */
	public static int getLayoutFromTag(View v) {
		int layout = 0;
		if (v.getTag() != null) {
			try {
				layout = Integer.valueOf(v.getTag().toString().substring(1));
			} catch (Exception e) {
			}
		}
		return layout;
	}

	protected void setDefault(ViewPager v) {
		v.setAdapter(new EmptyPagerAdapter(R.layout.empty));
	}

	/**
	 * An empty view is inflated and attached once. An empty list clears the tag and installs the
	 * default; a list other than the tagged one gets a new adapter; the same list refreshes its
	 * ArrayAdapter, looking inside a header or footer wrapper first, or is rebuilt when no
	 * ArrayAdapter is found. Returns null for an empty list.
	 */
	protected ArrayAdapter setList(final AdapterView list, final List l) {
		ArrayAdapter adapter = null;
		list.setEnabled(true);
		// getEmptyList adds the new view to the list's parent, so the list must sit inside a
		// ViewGroup.
		if (list.getEmptyView() == null) {
			list.setEmptyView(getEmptyList(list));
		}
		if (l.isEmpty()) {
			list.setTag(R.id.list, null);
			setDefault(list, l);
		} else {
			if (list.getTag(R.id.list) != l) {
				adapter = getAdapter(list, l);
				if (adapter != null) {
					list.setAdapter(adapter);
				}
			} else {
				// ListView wraps its adapter when headers or footers exist, so the wrapped adapter
				// has to be taken out before the ArrayAdapter test.
				Adapter temp = list.getAdapter();
				if (temp instanceof WrapperListAdapter) {
					temp = ((WrapperListAdapter) temp).getWrappedAdapter();
				}
				if (temp instanceof ArrayAdapter) {
					adapter = (ArrayAdapter) temp;
					adapter.notifyDataSetChanged();
				} else {
					adapter = getAdapter(list, l);
					if (adapter != null) {
						list.setAdapter(adapter);
					}
				}
			}
		}
		return adapter;
	}

	/**
	 * Subclasses return the id of a view in the list's parent to move into the list as header; 0
	 * means no header.
	 */
	public int getHeader(View v) {
		return 0;
	}

	public int getFooter(View v) {
		return 0;
	}

	/**
	 * On the first call the configured view is moved into the list; afterwards the first or last
	 * child is rebound as header or footer.
	 */
	public void setHeaderFooter(ListView lv) {
		if (getHeader(lv) > 0) {
			if (lv.getHeaderViewsCount() <= 0) {
				addHeader(lv, lv.getParent());
			} else if (lv.getChildAt(0) != null) {
				setHeader(lv.getChildAt(0));
			}
		}
		if (getFooter(lv) > 0) {
			if (lv.getFooterViewsCount() <= 0) {
				addFooter(lv, lv.getParent());
			} else if (lv.getChildAt(lv.getChildCount() - 1) != null) {
				setFooter(lv.getChildAt(lv.getChildCount() - 1));
			}
		}
	}

	protected void setFooter(View footer) {
		getData(footer, -1);
	}

	protected void setHeader(View header) {
		getData(header, -1);
	}

	/**
	 * Moves the view found in the parent into the list: it is detached from its old parent, given
	 * list layout params, added as footer and bound with position -1.
	 */
	protected void addFooter(ListView lv, ViewParent parent) {
		View footer = ((ViewGroup) parent).findViewById(getFooter(lv));
		if (footer != null) {
			((ViewGroup) footer.getParent()).removeView(footer);
			footer.setLayoutParams(Util.generateLayoutParams(lv));
			lv.addFooterView(footer);
			setFooter(footer);
			// Clearing the adapter makes the next setList build a fresh one, since an empty
			// wrapper is not an ArrayAdapter, now that the footer is in place.
			lv.setAdapter(null);
		}
	}

	protected void addHeader(ListView lv, ViewParent parent) {
		View header = ((ViewGroup) parent).findViewById(getHeader(lv));
		if (header != null) {
			((ViewGroup) header.getParent()).removeView(header);
			header.setLayoutParams(Util.generateLayoutParams(lv));
			lv.addHeaderView(header);
			setHeader(header);
			lv.setAdapter(null);
		}
	}

	/**
	 * Same steps as the other setList, for platform AdapterView widgets.
	 */
	protected ArrayAdapter setList(final android.widget.AdapterView list, final List l) {
		ArrayAdapter adapter = null;
		list.setEnabled(true);
		if (list.getEmptyView() == null) {
			list.setEmptyView(getEmptyList(list));
		}
		if (l.isEmpty()) {
			list.setTag(R.id.list, null);
			setDefault(list, l);
		} else {
			if (list.getTag(R.id.list) != l) {
				adapter = getAdapter(list, l);
				if (adapter != null) {
					list.setAdapter(adapter);
				}
			} else {
				Adapter temp = list.getAdapter();
				if (temp instanceof WrapperListAdapter) {
					temp = ((WrapperListAdapter) temp).getWrappedAdapter();
				}
				if (temp instanceof ArrayAdapter) {
					adapter = (ArrayAdapter) temp;
					adapter.notifyDataSetChanged();
				} else {
					adapter = getAdapter(list, l);
					if (adapter != null) {
						list.setAdapter(adapter);
					}
				}
			}
		}
		return adapter;
	}

	/**
	 * Inflates getEmptyLayout, writes getEmptyMsg into its android.R.id.empty text when present,
	 * and adds the view to the list's parent.
	 */
	protected View getEmptyList(ViewGroup list) {
		LayoutInflater inflater = (LayoutInflater) list.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(getEmptyLayout(list), list, false);
		TextView tv = (TextView) v.findViewById(android.R.id.empty);
		if (tv != null) {
			tv.setText(getEmptyMsg(list));
		}
		((ViewGroup) list.getParent()).addView(v);
		return v;
	}

	public static String getName(int id) {
		return MainApplication.baseContext.getResources().getResourceName(id);
	}

	/**
	 * Tags the list with l first, so setList later sees the same list and only refreshes. The
	 * first element decides the adapter, so l must not be empty. Model items get a model adapter
	 * whose rows are offered to overrideChild; other items get a plain text ArrayAdapter.
	 */
	public ArrayAdapter getAdapter(final View list, final List l) {
		list.setTag(R.id.list, l);
		Object i = l.get(0);
		int layout = getLayoutFromTag(list);
		ArrayAdapter adapter;
		if (i instanceof Model) {
			ViewChanger vc = new ViewChanger() {
				@Override
				public boolean getData(View v, int position) {
					// The bounds check keeps a position past the list's current size from reaching
					// l.get.
					return position < l.size() ? overrideChild(v, position, (Model) l.get(position), list.getId()) : false;
				}
			};
			if (layout > 0) {
				adapter = getAdapter(list.getContext(), layout, vc, l);
			} else {
				adapter = getAdapter(list.getContext(), vc, l);
			}
		} else {
			// Without a layout tag the rows use small_text; the items' toString gives the text.
			adapter = new ArrayAdapter<>(list.getContext(), layout > 0 ? layout : R.layout.small_text, l);
		}
		return adapter;
	}

	protected boolean overrideChild(View v, int position, Model object, int id) {
		return false;
	}

	public String getShareImage() {
		return null;
	}

	/**
	 * The picker starts at the current hour and minute, and opens both when the field gains focus
	 * and when it is clicked. The context must be a holoeverywhere Activity, since it is cast for
	 * show.
	 */
	protected void setTime(final TextView v) {
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(new Date());
		final TimePickerDialog calender = new TimePickerDialog();
		calender.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
				// The picked time becomes milliseconds since midnight; 9:05 gives (9 × 60 + 5) ×
				// 60 × 1000 = 32,700,000, which formats as "09:05".
				Date dateSelected = new Date((hourOfDay * 60 + minute) * 60 * 1000);
				// the millis are counted from midnight UTC, so format them in UTC
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				v.setText(format.format(dateSelected));
			}
		});
		// The start time is taken when setTime runs, not when the picker opens.
		calender.setTime(c.get(GregorianCalendar.HOUR_OF_DAY), c.get(GregorianCalendar.MINUTE));
		v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					calender.show((org.holoeverywhere.app.Activity) v.getContext());
				}
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calender.show((org.holoeverywhere.app.Activity) v.getContext());
			}
		});
	}

	public void setDate(TextView et) {
		setDate(et, new Date());
	}

	/**
	 * The field is filled with date at once; the picker starts there, and a later pick is written
	 * in the same Util.SimpleDate format.
	 */
	public void setDate(final TextView et, Date date) {
		log("Date", "getDate:" + et);
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(date);
		final DatePickerDialog calender = new DatePickerDialog();
		calender.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
				// Month values are zero-based, both from the picker and for GregorianCalendar, so
				// they pass through unchanged.
				Date selectedDate = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
				et.setText(Util.SimpleDate.format(selectedDate));
			}
		});
		calender.setDate(c.get(GregorianCalendar.YEAR), c.get(GregorianCalendar.MONTH), c.get(GregorianCalendar.DAY_OF_MONTH));
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					calender.show((org.holoeverywhere.app.Activity) v.getContext());
				}
			}
		});
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calender.show((org.holoeverywhere.app.Activity) v.getContext());
			}
		});
		et.setText(Util.SimpleDate.format(date));
	}

	/**
	 * Replaces the action bar with the custom action_bar_menu layout and makes its back child
	 * finish the activity.
	 */
	public void setActionBar(ActionBar ab) {
		ab.setCustomView(R.layout.action_bar_menu);
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		back(ab.getCustomView().findViewById(R.id.back));
	}

	public void back(View v) {
		Util.touchAlpha(v);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Model.getActivity(v).finish();
			}
		});
	}

	/**
	 * Lists every activity that can take the intent, lets the user pick one through
	 * Util.chooseDialog, and starts the chosen component directly in a new task.
	 */
	public void share(final Context ctx, final Intent shareIntent) {
		PackageManager pm = ctx.getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
		List<ActivityModel> models = new ArrayList<>();
		for (ResolveInfo app : activityList) {
			models.add(new ActivityModel(ctx, app));
		}
		Util.chooseDialog(ctx, "Pilih Applikasi", new Util.ReturnInterface<ActivityModel>() {
			@Override
			public void get(ActivityModel obj) {
				ResolveInfo app = obj.app;
				ActivityInfo activity = app.activityInfo;
				ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				// The launcher category and task flags are added to the caller's intent, so the
				// same object is changed.
				shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntent.setComponent(name);
				ctx.startActivity(shareIntent);
			}
		}, models.toArray(new ActivityModel[0]));
	}

	public void onResume(View v) {

	}

	public void onPause(View v) {

	}

	public void onDestroy(View v) {

	}

	public String getShareText(View v) {
		return getDescription();
	}

	public String getShareTitle(View v) {
		return v.getResources().getString(R.string.app_name);
	}

	public void clickshare(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getShareTitle(v));
		intent.putExtra(Intent.EXTRA_TEXT, getShareText(v));
		String image = getShareImage();
		if (image != null) {
			// A web address is shared as a file only when ImageLoader has it in its disc cache;
			// otherwise the address is appended to the description text.
			if (image.startsWith("http")) {
				File img = ImageLoader.getInstance().getDiscCache().get(image);
				if (img != null && img.exists()) {
					Bitmap m = BitmapFactory.decodeFile(img.getAbsolutePath());
					intent.setType("image/*");
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					m.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
					m.recycle();
					// A single fixed file name, so each share overwrites the previous one.
					File f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
					try {
						f.createNewFile();
						try (FileOutputStream fo = new FileOutputStream(f)) {
							fo.write(bytes.toByteArray());
						}
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					intent.putExtra(Intent.EXTRA_TEXT, getDescription() + " " + Uri.parse(image));
				}
			} else {
				// Any other string is opened as a content URI through the content resolver.
				try {
					InputStream in = v.getContext().getContentResolver().openInputStream(Uri.parse(image));
					Bitmap m = BitmapFactory.decodeStream(in);
					in.close();
					intent.setType("image/*");
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					m.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
					m.recycle();
					File f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
					try {
						f.createNewFile();
						try (FileOutputStream fo = new FileOutputStream(f)) {
							fo.write(bytes.toByteArray());
						}
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		log("Share:", intent.getType() + ":" + intent.getExtras());
		share(v.getContext(), intent);
	}

	/**
	 * A Spinner is disabled rather than given an empty adapter; the platform AdapterView check
	 * runs before the holoeverywhere one.
	 */
	protected void setDefault(ViewGroup list, List l) {
		if (list instanceof Spinner) {
			list.setEnabled(false);
		} else if (list instanceof android.widget.AdapterView) {
			((android.widget.AdapterView) list).setAdapter(getEmptyAdapter(list, l));
		} else if (list instanceof AdapterView) {
			((AdapterView) list).setAdapter(getEmptyAdapter(list, l));
		}
	}

	/**
	 * Everything is written at error level, and only for classes in logModels.
	 */
	public void log(String tag, String msg) {
		if (logModels.contains(getClass())) {
			Log.e(tag, msg);
		}
	}

	/**
	 * The empty row uses getEmptyLayout and getEmptyMsg, so subclasses can change both per view.
	 */
	protected ArrayAdapter getEmptyAdapter(View v, List l) {
		return new EmptyAdapter(v.getContext(), getEmptyLayout(v), getEmptyMsg(v));
	}

	protected int getEmptyLayout(View v) {
		return R.layout.empty;
	}

	protected String getEmptyMsg(View v) {
		return "Belum Ada Item Pada List Ini";
	}

	protected void setDefault(ImageView iv) {

	}

	public HashMap<String, Object> getProperties() {
		return new HashMap<String, Object>();
	}

	public int getLayout() {
		return android.R.layout.simple_list_item_1;
	}

	/**
	 * "?42" gives layout 42; null, "42" and "?0" fall back to getLayout().
	 */
	public int getLayout(Object obj) {
		return obj == null || !obj.toString().matches(Model.tag_regex) ? getLayout() : Integer.valueOf(obj.toString().substring(1));
	}

	/**
	 * Copies every non-null field of model onto this instance through add and returns this, so
	 * callers keep the original object.
	 */
	public Model merge(Model model) {
		add(model.getFieldMap());
		return this;
	}

	public String getDescription() {
		return null;
	}

	/**
	 * The decimal hash of the title; for example the title "a" gives "97". Two titles with the
	 * same hash share an id.
	 */
	public String getId() {
		return getTitle().hashCode() + "";
	}

	/**
	 * Models are equal when their ids match; a String is equal when it is the id or the title, so
	 * the model titled "a" equals both "97" and "a".
	 */
	public boolean equals(Object o) {
		return getId() == null ? super.equals(o) : o instanceof Model ? getId().equals(((Model) o).getId()) : o instanceof String && (o.equals(getId()) || o.equals(getTitle()));
	}

	/**
	 * Consistent with equals: models with the same id hash alike.
	 */
	public int hashCode() {
		return getId() != null ? getId().hashCode() : super.hashCode();
	}

	public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater, Context ctx, int theme) {

	}

	public void onImageCreated(Bitmap bm) {

	}

	public boolean onOptionsItemSelected(MenuItem item, View view) {
		return false;
	}

	public boolean createActionMode(ActionMode mode, android.view.Menu menu, Context ctx) {
		return false;
	}

	/**
	 * Only fields whose name is in the map with a non-null value change, so a null in the map
	 * never erases data. A nested Model value is offered to updateModel first; when that merges it
	 * into the existing object, the field keeps its old reference. Set failures, such as a type
	 * mismatch, are logged and skipped.
	 */
	public void add(Map<String, Object> map) {
		for (Field f : getFields(getClass())) {
			Object obj = map.get(f.getName());
			if (obj != null) {
				// The field is replaced unless the value is a model that updateModel handled.
				if (!((obj instanceof Model) && updateModel((Model) obj, f))) {
					try {
						f.setAccessible(true);
						f.set(this, obj);
					} catch (Exception e) {
						log("Locs:" + f.getName(), f.getType() + ":" + obj.getClass());
					}
				}
			}
		}
	}

	/**
	 * Merges only persistent incoming models into a Model already held by the field, then redraws
	 * that object's views. Returns true in that case, so add keeps the existing instance that
	 * views are bound to.
	 */
	protected boolean updateModel(Model obj, Field f) {
		try {
			if (obj.isPersistance()) {
				Object o = f.get(this);
				if (o != null && o instanceof Model) {
					Model m = ((Model) o).merge(obj);
					if (m != null) {
						m.updateView();
					}
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	protected boolean isPersistance() {
		return false;
	}

	/**
	 * Gathers form values keyed by view key, from visible views only.
	 */
	public HashMap<String, Object> getItem(View vi) {
		HashMap<String, List<View>> views = Util.getViewsID(vi);
		HashMap<String, Object> result = new HashMap<String, Object>();
		for (Map.Entry<String, List<View>> i : views.entrySet()) {
			for (View v : i.getValue()) {
				// Hidden and gone views are skipped, so fields hidden by setView drop out of the
				// form.
				if (v.getVisibility() == View.VISIBLE) {
					Object item = extract(v);
					if (item != null) {
						// When several visible views share a key, the last one with a value wins.
						result.put(i.getKey(), item);
					}
				}
			}
		}
		return result;
	}

	/**
	 * An R.id.item tag takes precedence over the widget's own value. For a RadioButton, the result
	 * is the 1-based position of the checked child among all of its parent's children, not only
	 * radio buttons; a checked third child gives 3. A Spinner with nothing selected gives null.
	 */
	protected Object extract(View v) {
		Object i = v.getTag(R.id.item);
		if (i == null) {
			if (v instanceof EditText) {
				i = ((EditText) v).getText().toString();
			} else if (v instanceof Spinner) {
				// Spinner model items give their id, other items their text, and an empty
				// selection gives nothing.
				Object obj = ((Spinner) v).getSelectedItem();
				if (obj instanceof Model) {
					i = ((Model) obj).getId();
				} else if (obj != null) {
					i = obj.toString();
				}
			} else if (v instanceof RadioButton) {
				ViewGroup parent = ((ViewGroup) v.getParent());
				for (int x = 0; x < parent.getChildCount(); x++) {
					View child = parent.getChildAt(x);
					if (child instanceof RadioButton && ((RadioButton) child).isChecked()) {
						i = x + 1;
						break;
					}
				}
			}
		}
		return i;
	}

	@Override
	public int compareTo(Model another) {
		// Orders by title text, case-sensitive; both titles must be non-null.
		return getTitle().toString().compareTo(another.getTitle().toString());
	}

	public static <E extends Model> ArrayAdapter<E> getAdapter(Context ctx, List<E> models) {
		return getAdapter(ctx, models, null, false);
	}

	public static <E extends Model> ArrayAdapter<E> getAdapter(Context ctx, ViewChanger listener, List<E> models) {
		return getAdapter(ctx, models, listener, false);
	}

	public static <E extends Model> ArrayAdapter<E> getAdapter(Context ctx, int layout, List<E> models) {
		return getAdapter(ctx, layout, models, null, false);
	}

	public static <E extends Model> ArrayAdapter<E> getAdapter(Context ctx, int layout, ViewChanger listener, List<E> models) {
		return getAdapter(ctx, layout, models, listener, false);
	}

	/**
	 * Each row uses its own model's getLayout(); a layout of 0 or less falls back to
	 * ArrayAdapter's text row. With isInfinite the count is Integer.MAX_VALUE and positions wrap
	 * around the list. A ListConnector list is given the adapter.
	 */
	public static <E extends Model> ArrayAdapter<E> getAdapter(Context ctx, final List<E> models, final ViewChanger listener, final boolean isInfinite) {
		ArrayAdapter<E> result = new ArrayAdapter<E>(ctx, android.R.layout.simple_list_item_1, models) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (!models.isEmpty()) {
					// Wrapping: with 3 models, position 7 shows model 7 % 3 = 1.
					E model = models.get(position % models.size());
					// Rows go through getListView, which reuses a recycled row only when it was
					// inflated from the same layout.
					if (model.getLayout() > 0) {
						convertView = model.getListView(convertView, model.getLayout(), position, parent);
						if (listener != null) {
							listener.getData(convertView, position);
						}
					} else {
						convertView = super.getView(position, convertView, parent);
					}
				}
				return convertView;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return getView(position, convertView, parent);
			}

			@Override
			public int getCount() {
				// An empty list reports 0 even in infinite mode.
				return !isInfinite ? models.size() : models.isEmpty() ? 0 : Integer.MAX_VALUE;
			}

			@Override
			public E getItem(int position) {
				return models.isEmpty() ? null : super.getItem(position % models.size());
			}

			@Override
			public long getItemId(int position) {
				return models.isEmpty() ? 0 : getItem(position % models.size()).hashCode();
			};
		};
		if (models instanceof ListConnector) {
			((ListConnector) models).setAdapter(result);
		}
		return result;
	}

	/**
	 * Same as the adapter above, but every row uses the given layout instead of each model's
	 * getLayout().
	 */
	public static <E extends Model> ArrayAdapter<E> getAdapter(Context ctx, final int layout, final List<E> models, final ViewChanger listener, final boolean isInfinite) {
		ArrayAdapter<E> result = new ArrayAdapter<E>(ctx, android.R.layout.simple_list_item_1, models) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (!models.isEmpty()) {
					if (layout > 0) {
						convertView = models.get(position % models.size()).getListView(convertView, layout, position, parent);
						if (listener != null) {
							listener.getData(convertView, position);
						}
					} else {
						convertView = super.getView(position, convertView, parent);
					}
				}
				return convertView;
			}

			@Override
			public int getCount() {
				return !isInfinite ? models.size() : models.isEmpty() ? 0 : Integer.MAX_VALUE;
			}

			@Override
			public E getItem(int position) {
				return models.isEmpty() ? null : super.getItem(position % models.size());
			}

			@Override
			public long getItemId(int position) {
				return models.isEmpty() ? 0 : getItem(position % models.size()).hashCode();
			};
		};
		if (models instanceof ListConnector) {
			((ListConnector) models).setAdapter(result);
		}
		return result;
	}

	/**
	 * Walks from the class up through every superclass, subclass fields first, and skips static
	 * and transient fields. Each field is made accessible, so private ones are read and set too.
	 */
	public static List<Field> getFields(Class<?> tmpClass) {
		List<Field> fieldList = fieldCache.get(tmpClass);
		if (fieldList == null) {
			fieldList = new ArrayList<>();
			// Model's own instance fields are all transient and its others static, so it adds
			// nothing; only subclass fields are found.
			for (; tmpClass != null; tmpClass = tmpClass.getSuperclass()) {
				for (Field f : tmpClass.getDeclaredFields()) {
					if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
						f.setAccessible(true);
						fieldList.add(f);
					}
				}
			}
		}
		return fieldList;
	}

	/**
	 * The first instance registered for a class and id wins; a later instance is merged into it
	 * and the registered one is returned. Callers must use the return value.
	 */
	public Model synchronize() {
		String key = getClass().getName() + ":" + getId();
		Model temp = modelMap.get(key);
		if (temp != null) {
			if (temp != this) {
				temp.merge(this);
			}
		} else {
			modelMap.put(key, this);
			temp = this;
		}
		return temp;
	}

	/**
	 * Loads the copy stored under url and, when an instance with the same id is registered,
	 * returns that one instead; the loaded copy is not registered.
	 */
	public static <T extends Model> T getUrl(Class<T> type, String url) {
		T model = Util.getVar(MainApplication.baseContext, url, type);
		if (model != null) {
			T cached = (T) modelMap.get(type.getName() + ":" + model.getId());
			if (cached != null) {
				return cached;
			}
		}
		return model;
	}

	/**
	 * Stores the model under url and registers it under its class and id.
	 */
	public static void setModel(Model m, String url) {
		Util.setVar(MainApplication.baseContext, url, m);
		setModel(m);
	}

	public static void setModel(Model m) {
		modelMap.put(m.getClass().getName() + ":" + m.getId(), m);
	}

	public static <T extends Model> T get(Class<T> type, String id) {
		return (T) modelMap.get(type.getName() + ":" + id);
	}

	/**
	 * When no instance is registered, one is built with a String id constructor or else a
	 * no-argument constructor, filled from the database, registered, and then updated.
	 */
	public static <T extends Model> T get(Class<T> type, ModelDatabase modelDatabase, String id) {
		T model = (T) modelMap.get(type.getName() + ":" + id);
		if (model == null) {
			try {
				// A missing constructor throws and moves to the no-argument fallback; when both
				// fail, null is returned.
				Constructor<T> constructor = type.getConstructor(String.class);
				model = constructor.newInstance(id);
			} catch (Exception e) {
				try {
					model = type.newInstance();
				} catch (Exception e2) {

				}
			}
			if (model != null) {
				// Registering before update() means lookups during the fetch find this same
				// instance.
				modelDatabase.get(model, id);
				setModel(model);
				model.update();
			}
		}
		return model;
	}

	/**
	 * Order: registry, then the copy stored under class name and id, then a new instance. Any
	 * non-null result is registered and updated.
	 */
	public static <T extends Model> T get(Context ctx, Class<T> type, String id) {
		T model = (T) modelMap.get(type.getName() + ":" + id);
		if (model == null) {
			// This key differs from the updateURL key that save(Context) writes.
			model = Util.getVar(ctx, type.getName() + ":" + id, type);
			if (model == null) {
				try {
					Constructor<T> constructor = type.getConstructor(String.class);
					model = constructor.newInstance(id);
				} catch (Exception e) {
					try {
						model = type.newInstance();
					} catch (Exception e2) {

					}
				}
			}
			if (model != null) {
				setModel(model);
				model.update();
			}
		}
		return model;
	}

	public static void setView(View view, int id, Object item) {
		setView(view, id, item, null);
	}

	/**
	 * Writes one value into a view, choosing by type in this order: Boolean, Model, Map, Fragment,
	 * ProgressBar, then by view type for other non-empty values; anything left hides the view.
	 * Examples: 0 on an ImageView hides it, 0 on a TextView shows "0", "" hides a TextView but
	 * clears an EditText.
	 */
	public static void setView(final View view, final int id, Object value, final Model model) {
		View v = view;
		// With id 0 the view itself is used; findViewById also returns the view itself when its
		// own id matches.
		if (view != null && id != 0) {
			v = view.findViewById(id);
		}
		if (v != null) {
			if (model != null) {
				model.setUpView(v);
			}
			v.getVisibility();
			// The view is shown first; later branches may hide it again.
			v.setVisibility(View.VISIBLE);
			// Object arrays become lists, so an array can feed the list and pager branches.
			if (value.getClass().isArray()) {
				value = Arrays.asList((Object[]) value);
			}
			// A Boolean checks a RadioButton, or on other views shows it when true and hides it
			// when false.
			if (value != null && value instanceof Boolean) {
				if (v instanceof RadioButton) {
					((RadioButton) v).setChecked((Boolean) value);
				} else {
					v.setVisibility((Boolean) value ? View.VISIBLE : View.GONE);
				}
			} else if (value != null && value instanceof Model) {
				final Model modelValue = (Model) value;
				final View target = v;
				// Nested models and maps bind 30 ms later, posted to the view, so they run after
				// the current binding pass.
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						modelValue.getData(target, -1);
					}
				}, 30);
			} else if (value != null && value instanceof Map) {
				final Map mapValue = (Map) value;
				final View target = v;
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						setData(target, mapValue, model);
					}
				}, 30);
			} else if (value != null && value instanceof Fragment && v.getContext() instanceof FragmentActivity) {
				Object currentValue = v.getTag(R.id.content);
				// The same fragment already shown is left alone, so rebinding does not replace it
				// again.
				if (value.equals(currentValue)) {
					return;
				}
				v.setTag(R.id.content, value);
				final ViewGroup vi = (ViewGroup) v;
				final Fragment fragment = (Fragment) value;
				// When the container has content, the old content animates out before the
				// replacement; an empty container is replaced at once.
				if (vi.getChildCount() > 0) {
					AnimateOnResume.animate((ViewGroup) v, false, new Runnable() {

						@Override
						public void run() {
							try {
								FragmentManager fragmentManager = ((FragmentActivity) vi.getContext()).getSupportFragmentManager();
								FragmentTransaction t = fragmentManager.beginTransaction();
								t.replace(vi.getId(), fragment);
								// Allowing state loss keeps the commit from throwing when it runs
								// after the activity state was saved.
								t.commitAllowingStateLoss();
							} catch (Exception e) {
							}
						}
					});
				} else {
					FragmentTransaction t = ((FragmentActivity) vi.getContext()).getSupportFragmentManager().beginTransaction();
					t.replace(vi.getId(), fragment);
					t.commitAllowingStateLoss();
				}
			} else if (v instanceof ProgressBar) {
				ProgressBar pb = (ProgressBar) v;
				if (value != null && value instanceof Integer) {
					pb.setProgress((Integer) value);
				}
			} else if (value != null && (value.toString().length() != 0 || v instanceof EditText) && !(value instanceof Integer && (Integer) value <= 0 && !(v instanceof TextView))) {
				if (v instanceof TextView) {
					TextView text = (TextView) v;
					if (value != null) {
						if (value instanceof CharSequence) {
							text.setText((CharSequence) value);
						} else {
							text.setText(value.toString());
						}
					}
				} else if (v instanceof ImageView) {
					final ImageView iv = (ImageView) v;
					iv.setVisibility(View.VISIBLE);
					// The same value already shown is skipped, so a rebind does not reload the
					// image.
					if (value.equals(iv.getTag(R.id.image))) {
						return;
					}
					if (model != null) {
						model.setDefault(iv);
						if (model.hasPhoto(iv.getId())) {
							model.setPhotoView(iv);
						}
					}
					if (value instanceof String) {
						// The first String bind saves the view's current drawable; later binds
						// show it again while the new image loads.
						Drawable dr = (Drawable) iv.getTag(R.id.default_img);
						if (dr != null) {
							iv.setImageDrawable(dr);
						} else {
							Drawable current = iv.getDrawable();
							iv.setTag(R.id.default_img, current);
						}
						try {
							String url = value.toString();
							if(url.startsWith("base64://")){
								setB64Image(url, iv, model);
							}
							else {
								// The model is passed as load listener so its onLoading hooks
								// fire; without a model a LoadListener named after the file is
								// used.
								ImageLoader.getInstance().displayImage(url, iv, model != null ? model : new LoadListener(Util.getFileName(url)));
							}
						} catch (Exception e) {

						}
					} else if (value instanceof Integer) {
						iv.setImageResource((Integer) value);
					} else if (value instanceof File) {
						Drawable dr = (Drawable) iv.getTag(R.id.default_img);
						if (dr != null) {
							iv.setImageDrawable(dr);
						} else {
							dr = iv.getDrawable();
							iv.setTag(R.id.default_img, dr);
						}
						if (((File) value).isFile() && ((File) value).exists()) {
							try {
								ImageLoader.getInstance().displayImage("file://" + ((File) value).getAbsolutePath(), iv, model != null ? model : new LoadListener(((File) value).getName()));
							} catch (Exception e) {

							}
						} else {
							iv.setVisibility(View.GONE);
						}
					} else if (value instanceof Bitmap) {
						iv.setImageBitmap((Bitmap) value);
					}
					// Drawables are tested outside the chain above; none of those types is a
					// Drawable, so there is no overlap.
					if (value instanceof Drawable) {
						iv.setImageDrawable((Drawable) value);
					}
					// Remembering the value lets the check above skip the next identical bind.
					iv.setTag(R.id.image, value);
				} else if (v instanceof ExpandableListView) {

					ExpandableListAdapter temp = ((ExpandableListView) v).getExpandableListAdapter();
					// The same list object only refreshes the adapter; a new list gets a new one
					// through setExpandableList.
					if (temp != null && v.getTag(R.id.list) == value && temp instanceof BaseExpandableListAdapter) {
						((BaseExpandableListAdapter) temp).notifyDataSetChanged();
					} else if (value instanceof List) {
						List l = (List) value;
						if (model != null) {
							model.setExpandableList((ExpandableListView) v, l);
						}
					}
				} else if (v instanceof android.widget.AdapterView) {
					android.widget.AdapterView list = (android.widget.AdapterView) v;
					// Header and footer go in before the adapter, since setList may rebuild the
					// adapter afterwards.
					if (list instanceof ListView) {
						if (model != null) {
							model.setHeaderFooter((ListView) list);
						}
					}
					if (value instanceof List) {
						List l = (List) value;
						if (model != null) {
							model.setList(list, l);
						}
					}
				} else if (v instanceof AdapterView) {
					AdapterView list = (AdapterView) v;

					if (value instanceof List) {
						List l = (List) value;
						if (model != null) {
							model.setList(list, l);
						}
					}
				} else if (v instanceof ViewPager) {
					ViewPager pager = (ViewPager) v;
					if (value != null) {
						if (value instanceof List) {
							List l = (List) value;
							if (model != null) {
								model.setPager(pager, l);
							}
						}
					}
				} else if (v instanceof ViewGroup) {
					// Other containers are filled directly from a list, or take a Bitmap or
					// Drawable as background.
					ViewGroup list = (ViewGroup) v;
					if (value instanceof List) {
						List l = (List) value;
						if (model != null) {
							model.setList(list, l);
						}
					} else if (value instanceof Bitmap) {
						list.setBackgroundDrawable(new BitmapDrawable(list.getResources(), (Bitmap) value));
					} else if (value instanceof Drawable) {
						list.setBackgroundDrawable((Drawable) value);
					}
				}
			} else {
				// Null, empty text and non-positive numbers on non-text views end here and hide
				// the view.
				v.setVisibility(View.GONE);
			}

			if (model != null) {
				model.finishUpView(v);
			}
		}
	}

	public static void setB64Image(final String url, final ImageView iv, final Model m){
		final String image = url.substring("base64://".length());
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected void onPostExecute(String img) {
				if(img != null){
					ImageLoader.getInstance().displayImage(img, iv, m != null ? m : new LoadListener(Util.getFileName(url)));
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				String s = null;
				try {
					s = Util.base64toUri(image);
				}
				catch (Exception e){}
				return s;
			}
		}.execute();
	}

	/**
	 * Fills a subtree from a map keyed by view key; views without a value in the map are left
	 * untouched. The key map is cached in the R.id.views tag, as in getViewsData.
	 */
	public static void setData(View v, Map data, Model m) {
		HashMap<String, List<View>> result = (HashMap<String, List<View>>) v.getTag(R.id.views);
		if (result == null) {
			result = Util.getViewsID(v);
			v.setTag(R.id.views, result);
		}
		for (Map.Entry<String, List<View>> view : result.entrySet()) {
			Object value = data.get(view.getKey());

			for (View vi : view.getValue()) {
				if (value != null) {
					setView(vi, vi.getId(), value, m);
				}
			}
		}
	}

	/**
	 * Builds rows into a plain container by index through an adapter. Extra children are removed,
	 * each row is rebound through getView with the old child, and a returned view that differs
	 * replaces the old one; 5 children and 3 items remove indexes 3 and 4, then rebind 0 to 2.
	 */
	protected void setList(ViewGroup list, List l) {
		list.setEnabled(true);
		ArrayAdapter adapter;
		if (l.isEmpty()) {
			list.setTag(R.id.list, null);
			adapter = getEmptyAdapter(list, l);
		} else {
			adapter = getAdapter(list, l);
		}
		// Removing at index s repeatedly trims from the end until the child count equals the
		// adapter count.
		int s = adapter.getCount();
		while (s < list.getChildCount()) {
			list.removeViewAt(s);
		}
		for (int x = 0; x < adapter.getCount(); x++) {
			View old = list.getChildAt(x);
			View v = adapter.getView(x, old, list);
			// A returned view that is a different object takes the old child's place at the same
			// index.
			if (v != old) {
				if (old != null) {
					list.removeViewAt(x);
				}
				list.addView(v, x);
			}
		}
	}

	protected void finishUpView(View v) {

	}

	/**
	 * A list of models gets ModelExpandableAdapter with every group expanded, and, unless
	 * isFixedGroup, a click that toggles the group. A map gets SimpleExpandableAdapter, and its
	 * groups are expanded only when fixed. The R.id.list tag is set for non-empty lists only.
	 */
	protected void setExpandableList(final ExpandableListView v, Object obj) {
		if (obj instanceof List) {
			final List l = (List) obj;
			if (l.isEmpty()) {
				v.setAdapter(new EmptyExpandableAdapter(v.getContext(), R.layout.empty));
			} else {
				v.setTag(R.id.list, obj);
				Object i = l.get(0);
				if (i instanceof Model) {
					int layout = getLayoutFromTag(v);
					ModelExpandableAdapter adapter;
					if (layout > 0) {
						adapter = new ModelExpandableAdapter(v.getContext(), l, -1, layout);
					} else {
						adapter = new ModelExpandableAdapter(v.getContext(), l);
					}
					v.setAdapter(adapter);
					if (!isFixedGroup(v.getId())) {
						adapter.setListener(new ExpandableListView.OnGroupClickListener() {

							@Override
							public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
								// expandGroup returns false for a group already open, so that
								// click collapses it; returning true stops the default handling.
								if (!parent.expandGroup(groupPosition)) {
									parent.collapseGroup(groupPosition);
								}
								return true;
							}
						});
					}
					for (int x = 0; x < adapter.getGroupCount(); x++) {
						v.expandGroup(x);
					}

				}
			}
		}
		if (obj instanceof Map) {
			try {
				Map<Object, List<Object>> map = (Map<Object, List<Object>>) obj;
				int layout = getLayoutFromTag(v);
				SimpleExpandableAdapter adapter;
				if (layout > 0) {
					adapter = new SimpleExpandableAdapter(v.getContext(), map, -1, layout);
				} else {
					adapter = new SimpleExpandableAdapter(v.getContext(), map);
				}
				v.setAdapter(adapter);
				if (!isFixedGroup(v.getId())) {
					adapter.setListener(new ExpandableListView.OnGroupClickListener() {

						@Override
						public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
							if (!parent.expandGroup(groupPosition)) {
								parent.collapseGroup(groupPosition);
							}
							return true;
						}
					});
				} else {
					// For maps, fixed groups are opened once here because clicks cannot toggle
					// them.
					for (int x = 0; x < adapter.getGroupCount(); x++) {
						v.expandGroup(x);
					}
				}
			} catch (Exception e) {

			}
		}
	}

	public boolean isFixedGroup(int id) {
		return false;
	}

	public List getChild() {
		return new ArrayList();
	}

	public boolean hasPhoto(int id) {
		return false;
	}

	protected void setUpView(View v) {

	}

	public void end(final View vi) {
		log("Finish:", true + "");
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log("Finish:", "onClick");
				((Activity) v.getContext()).finish();
			}
		});
	}

	/**
	 * Clicking the image opens PhotoViewFragment in SingleModeActivity. When the surrounding list
	 * gives a photo list, it opens at this photo's index; a photo not in the list starts at 0. A
	 * null getPhoto result ignores the click.
	 */
	protected void setPhotoView(final ImageView iv) {
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoViewFragment.Photo p = getPhoto(iv.getId());
				if (p != null) {
					List<PhotoViewFragment.Photo> photos = getPhotoList(iv);
					log("Photo:", photos + ":" + p);
					Bundle b;
					if (photos != null) {
						// indexOf gives -1 for a missing photo, which is shown as the first page.
						int index = photos.indexOf(p);
						b = PhotoViewFragment.init(v.getContext(), index <= 0 ? 0 : index, photos.toArray(new PhotoViewFragment.Photo[0])).getArguments();
					} else {
						b = PhotoViewFragment.init(v.getContext(), 0, p).getArguments();
					}
					b.putInt("theme", R.style.Holo_Theme);
					SingleModeActivity.initFragment(v.getContext(), b, PhotoViewFragment.class);
				}
			}
		});
	}

	/**
	 * Finds the ancestor that Util.getParentWithTag returns for R.id.list and gathers one photo
	 * per list item for the same image id. Returns null unless its first element is of this
	 * model's class.
	 */
	public List<PhotoViewFragment.Photo> getPhotoList(ImageView iv) {
		View parent = Util.getParentWithTag(iv, R.id.list);
		if (parent != null) {
			List l = (List) parent.getTag(R.id.list);
			if (!l.isEmpty()) {
				Object o = l.get(0);
				// Items with no photo for this view are left out, so indexes follow the photos,
				// not the rows.
				if (getClass().isInstance(o)) {
					List<PhotoViewFragment.Photo> list = new ArrayList<>();
					for (Model m : (List<Model>) l) {
						PhotoViewFragment.Photo photo = m.getPhoto(iv.getId());
						if (photo != null) {
							list.add(photo);
						}
					}
					return list;
				}
			}
		}
		return null;
	}

	public PhotoViewFragment.Photo getPhoto(int id) {
		return null;
	}

	public void clicksave(View v) {
		sendResult(v.getContext());
	}

	public void onClose() {

	}

	public Model getMenu() {
		return null;
	}

	/**
	 * The text "null" in any case counts as empty, so "NULL" is empty.
	 */
	public static boolean isEmpty(CharSequence item) {
		return item == null || item.length() == 0 || "null".equalsIgnoreCase(item + "");
	}

	public static boolean isEmpty(Object[] item) {
		return item == null || item.length == 0;
	}

	public static <T> boolean isEmpty(Collection<T> item) {
		return item == null || item.size() == 0;
	}

	/**
	 * Looks up the model last registered for this exact view; unregistered views give null.
	 */
	public static Model getModel(View v) {
		Pair<Model, Integer> r = modelViewMap.get(v);
		return r == null ? null : r.first;
	}

	public boolean hasMenu(int layout) {
		return true;
	}

	/**
	 * Calls a method with arguments fixed when it was found, usually the view and root. Exceptions
	 * are logged and give null, which callers treat as no value.
	 */
	public static class MethodWrapper implements Util.MethodInterface<Object, Model> {

		Object[] item;

		Method method;

		/**
		 * Made accessible once here, not on every call.
		 */
		public MethodWrapper(Method method, Object... item) {
			this.method = method;
			this.item = item;
			method.setAccessible(true);
		}

		@Override
		public Object invoke(Model o) {
			o.log("Invoke:Method", this + ":" + Arrays.asList(item));
			try {
				return method.invoke(o, item);
			} catch (Exception e) {
				o.log("Invoke:1:", this + ":" + Log.getStackTraceString(e));
			}
			return null;
		}

		public String toString() {
			return method.getName() + "(" + Arrays.asList(method.getParameterTypes()) + ")";
		}
	}

	/**
	 * Invoking does not run the method: it installs a click listener on the view and returns null,
	 * so it never supplies a value.
	 */
	public static class OnClickWrapper implements Util.MethodInterface<Object, Model> {

		Object[] item;

		Method method;

		View view;

		public OnClickWrapper(Method method, View view, Object... item) {
			this.method = method;
			this.item = item;
			this.view = view;
			method.setAccessible(true);
		}

		public String toString() {
			return method.getName() + "(" + Arrays.asList(method.getParameterTypes()) + ")";
		}

		@Override
		public Object invoke(final Model o) {
			// the click method is bound to the view and runs when it is clicked
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Object result = method.invoke(o, item);
						// A method that returns true redraws every view bound to the model.
						if (result instanceof Boolean && (Boolean) result) {
							o.updateView();
						}
					} catch (Exception e) {
						o.log("Invoke:1:", OnClickWrapper.this + ":" + Log.getStackTraceString(e));
					}
				}
			});
			return null;
		}

	}

	/**
	 * Stores the bound view into the model's field, letting a subclass hold the view; it returns
	 * null, so it supplies no value.
	 */
	public static class SetFieldWrapper implements Util.MethodInterface<Object, Model> {

		Object item;

		Field field;

		public SetFieldWrapper(Field f, Object item) {
			this.field = f;
			this.item = item;
			f.setAccessible(true);
		}

		@Override
		public Object invoke(Model o) {
			o.log("Invoke:Field", this + "");
			try {
				field.set(o, item);
			} catch (Exception e) {
				o.log("Invoke:0:", Log.getStackTraceString(e));
			}
			return null;
		}

		public String toString() {
			return field.getName() + ":" + item;
		}
	}

	/**
	 * Supplies a field's value as the view value, reading it on each replay.
	 */
	public static class FieldWrapper implements Util.MethodInterface<Object, Model> {

		Field field;

		public FieldWrapper(Field f) {
			this.field = f;
			f.setAccessible(true);
		}

		@Override
		public Object invoke(Model o) {
			o.log("Invoke:Field", this + "");
			try {
				return field.get(o);
			} catch (Exception e) {
				o.log("Invoke:Failed:", Log.getStackTraceString(e));
			}
			return null;
		}

		public String toString() {
			return field.getName();
		}
	}

	public boolean validate(Context ctx, HashMap<String, Object> item, List<Pair<String, String>> notEmpty) {
		return validate(ctx, item, notEmpty, null, null);
	}

	/**
	 * Notifies the listener once, then clears it so a second call does not notify again, and
	 * finishes the context when it is an Activity.
	 */
	protected void sendResult(Context ctx) {
		if (listener != null) {
			listener.onEvent(ctx, this, ModelListener.ON_FINISH);
			listener = null;
		}
		if (ctx instanceof Activity) {
			((Activity) ctx).finish();
		}
	}

	public String saveURL() {
		return null;
	}

	/**
	 * Fetches on the calling thread: currentURL is set first so the identity check in updateThread
	 * passes. Returns false when there is no updateURL.
	 */
	public boolean updateThread() throws Exception {
		if (updateURL() != null) {
			currentURL = updateURL();
			return updateThread(MainApplication.baseContext, currentURL);
		}
		return false;
	}

	public void show(Context ctx, int layout, String title) {
		ModelFragment<Model> f = ModelFragment.init(ctx, this, layout, title);
		f.show(ctx);
	}

	public void show(Context ctx) {
		ModelFragment<Model> f = ModelFragment.init(ctx, this);
		f.show(ctx);
	}

	public void showAsActivity(Context ctx, int layout, String title) {
		ModelFragment<Model> f = ModelFragment.init(ctx, this, layout, title);
		f.showAsActivity(ctx);
	}

	public void showAsActivity(Context ctx) {
		ModelFragment<Model> f = ModelFragment.init(ctx, this);
		f.showAsActivity(ctx);
	}

	/**
	 * Builds up to size instances with the no-argument constructor; the first failure is logged
	 * and stops the loop, so the list can be shorter.
	 */
	public static <T extends Model> List<T> dummy(Class<T> cls, int size) {
		ArrayList<T> result = new ArrayList<>();
		for (int x = 0; x < size; x++) {
			try {
				result.add(cls.newInstance());
			} catch (Exception e) {
				Log.e("Exception", Log.getStackTraceString(e));
				break;
			}
		}
		return result;
	}

	/**
	 * Same steps as the other addFooter, for a view the caller already holds; once a footer
	 * exists, the last child is rebound instead.
	 */
	protected void addFooter(ListView lv, View footer) {
		if (lv.getFooterViewsCount() <= 0) {
			((ViewGroup) footer.getParent()).removeView(footer);
			footer.setLayoutParams(Util.generateLayoutParams(lv));
			lv.addFooterView(footer);
			setFooter(footer);
			lv.setAdapter(null);
		} else if (lv.getChildAt(lv.getChildCount() - 1) != null) {
			setFooter(lv.getChildAt(lv.getChildCount() - 1));
		}
	}

	protected void addHeader(ListView lv, View header) {
		if (lv.getHeaderViewsCount() <= 0) {
			((ViewGroup) header.getParent()).removeView(header);
			header.setLayoutParams(Util.generateLayoutParams(lv));
			lv.addHeaderView(header);
			setHeader(header);
			lv.setAdapter(null);
		} else if (lv.getChildAt(0) != null) {
			setHeader(lv.getChildAt(0));
		}
	}

	/**
	 * Replaces the container's content with a fragment for this model; the plain commit throws if
	 * the activity state has already been saved.
	 */
	public ModelFragment<Model> attach(FragmentActivity ctx, int id) {
		ModelFragment<Model> f = ModelFragment.init(ctx, this);
		ctx.getSupportFragmentManager().beginTransaction().replace(id, f).commit();
		return f;
	}

	public ModelFragment<Model> attach(FragmentActivity ctx, int id, int layout) {
		ModelFragment<Model> f = ModelFragment.init(ctx, this, layout, null);
		ctx.getSupportFragmentManager().beginTransaction().replace(id, f).commit();
		return f;
	}

	public void setUpDialog(Context ctx, Dialog dialog) {
	}

	public int getFrame() {
		return 0;
	}

	/**
	 * Inflates getLayout(), binds it with position -1 and wraps it in a focusable popup of
	 * wrap-content size with an empty bitmap background.
	 */
	public PopupWindow getPopup(Context ctx) {
		View item = LayoutInflater.from(ctx).inflate(getLayout(), null);
		getData(item, -1);
		PopupWindow window = new PopupWindow(item, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new BitmapDrawable());
		return window;
	}

	public PopupWindow getPopup(Context ctx, int width, int height) {
		View item = LayoutInflater.from(ctx).inflate(getLayout(), null);
		getData(item, -1);
		PopupWindow window = new PopupWindow(item, width, height, true);
		window.setBackgroundDrawable(new BitmapDrawable());
		return window;
	}

	public PopupWindow getPopup(Context ctx, int layout, int width, int height) {
		View item = LayoutInflater.from(ctx).inflate(layout, null);
		getData(item, -1);
		PopupWindow window = new PopupWindow(item, width, height, true);
		window.setBackgroundDrawable(new BitmapDrawable());
		return window;
	}

	public void setListener(ModelListener listener) {
		this.listener = listener;
	}

	/**
	 * Makes the buttons it holds behave as one group: the clicked button is checked and becomes
	 * unclickable, and every other button is unchecked and clickable again.
	 */
	private static class Click implements View.OnClickListener {
		private List<RadioButton> list = new ArrayList<>();

		public void add(RadioButton b) {
			list.add(b);
		}

		@Override
		public void onClick(View v) {
			for (RadioButton b : list) {
				if (b == v) {
					b.setChecked(true);
					b.setClickable(false);
				} else {
					b.setChecked(false);
					b.setClickable(true);
				}
			}
		}
	}

	/**
	 * setView passes the model as listener, so subclasses can override these to react to image
	 * loads.
	 */
	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	public int getTheme() {
		return 0;
	}

	/**
	 * Keeps the selection in a FixedList of capacity max_selected, cached under R.id.list_item so
	 * later calls keep it. Adding an item already selected removes it when uncheckable, else does
	 * nothing; a new item is checked through setChecked and the view is rebound. An AdapterView
	 * gets item clicks; any other container binds the items and wires each child and its selected
	 * child.
	 */
	public <T> List<T> list_select(final View v, final List<T> item, final int max_selected, final boolean uncheckable) {
		FixedList<T> temp = (FixedList<T>) v.getTag(R.id.list_item);
		if (temp == null) {
			temp = new FixedList<T>(max_selected) {
				@Override
				public boolean add(T object) {
					// A repeated item never reaches super.add, so duplicates are never stored.
					int pos = indexOf(object);
					if (pos > -1) {
						if (uncheckable) {
							remove(pos);
						}
						return false;
					}
					select(object, true);
					setField(v, v.getId(), item);
					return super.add(object);
				}

				@Override
				public T remove(int i) {
					T o = super.remove(i);
					select(o, false);
					setField(v, v.getId(), item);
					return o;
				}
			};
		}
		final List<T> selected = temp;

		v.setTag(R.id.list_item, selected);

		// Reapplies the checked state of items already selected, since the rows may have been
		// rebuilt.
		for (T i : selected) {
			select(i, true);
		}

		final android.widget.AdapterView.OnItemClickListener itemClick = new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> av, View v, int i, long arg3) {
				Object item1;
				// Container clicks pass no adapter, so the item is taken from item by child index;
				// children must follow the list order.
				if (av != null) {
					item1 = av.getAdapter().getItem(i);
				} else {
					item1 = item.get(i);
				}
				if (item1 != null) {
					log("Payment:Click:", i + ":" + item1);
					selected.add((T) item1);
				}
			}
		};

		// Platform AdapterView widgets use the item click listener; containers get a click
		// listener on each child instead.
		if (v instanceof android.widget.AdapterView) {
			log("Payment:SetClick:", "TRUE");
			((android.widget.AdapterView) v).setOnItemClickListener(itemClick);
		} else if (v instanceof ViewGroup) {
			setField(v, v.getId(), item);
			final ViewGroup vg = (ViewGroup) v;
			for (int x = 0; x < vg.getChildCount(); x++) {
				final int ix = x;
				View.OnClickListener onClick = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						itemClick.onItemClick(null, v, ix, 0);
					}
				};
				View cv = vg.getChildAt(x);
				View tv = cv.findViewById(R.id.selected);
				cv.setOnClickListener(onClick);
				tv.setOnClickListener(onClick);
			}
		}
		return selected;
	}

	/**
	 * Looks for setChecked(boolean) declared on the item's own class; inherited methods are not
	 * found, and failures are ignored.
	 */
	private void select(Object i, boolean isSelected) {
		Class<? extends Object> cls = i.getClass();
		try {
			cls.getDeclaredMethod("setChecked", boolean.class).invoke(i, isSelected);
		} catch (Exception e) {
		}
	}

	/**
	 * Registers a receiver for this tag that finishes the activity; finish(ctx, tag) sends that
	 * broadcast.
	 */
	public void setTag(final Context ctx, String tag) {
		new SimpleReceiver<String>(ctx, tag) {
			@Override
			public void onReceive(String obj) {
				((Activity) ctx).finish();
			}
		};
	}

	/**
	 * Every receiver registered through setTag with this tag finishes its activity.
	 */
	public static void finish(Context ctx, String tag) {
		SimpleReceiver.broadcast(ctx, tag, tag);
	}

	/**
	 * Returns false once getField has cached methods on this view for this model class, meaning it
	 * was already bound by this class.
	 */
	public boolean isFirst(View view) {
		List<Class<? extends Model>> classes = (List<Class<? extends Model>>) view.getTag(R.id.model_content);
		if (classes != null) {
			List<Util.MethodInterface<Object, Model>> methods = (List<Util.MethodInterface<Object, Model>>) view.getTag(R.id.methods);
			if (methods != null && classes.contains(getClass())) {
				return false;
			}
		}
		return true;
	}
}
