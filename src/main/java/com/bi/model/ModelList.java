/*
 * Keeps a list of models fed from a URL. The constructor fills it from the copy cached under the
 * URL, then queues a StartService task that downloads JSON, parses it into cls, caches the result
 * and refills the list on the main thread. add merges a model into an equal entry instead of
 * duplicating it. The static get shares one list per element class and URL hash through modelMap.
 */
package com.bi.model;

import android.content.Context;
import android.util.Log;

import com.bi.MainApplication;
import com.bi.Util;
import com.bi.service.StartService;
import com.bi.util.ListConnector;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

public class ModelList<T extends Model> extends ListConnector<T> {

	private static final long serialVersionUID = -4955975697571658362L;
	/**
	 * Set only when a URL is given; updateThread parses the response with it.
	 */
	protected transient Class<T[]> cls;

	public ModelList() {
	}

	public ModelList(String url, Class<T[]> cls) {
		if (url != null) {
			this.cls = cls;
			T[] temp = Util.getVar(MainApplication.baseContext, url, cls);
			if (temp != null) {
				addAll(Arrays.asList(temp));
			}
			update(url);
		}
	}

	/**
	 * True from queuing until the task has run, so a second update() while one is pending is
	 * ignored; updateThread catches its own exceptions, so the flag is always reset.
	 */
	private transient boolean isUpdating;

	public void update(final String url) {
		if (url != null) {
			if (!isUpdating) {
				isUpdating = true;
				onUpdateStart();
				// The task runs later in StartService's update thread, not on the caller's thread.
				StartService.updating.add(new StartService.UpdateTask() {
					public void run(Context context) {
						updateThread(context, url);
						isUpdating = false;
						onUpdateFinished();
					}
				});
				StartService.startUpdateThread();
			}
		}
	}

	protected void updateThread(final Context context, final String url) {
		try {
			Log.v("Updating:URL", url);
			URL web = new URL(url);
			String str = Util.streamToString(web.openStream());
			Log.v("Updating:Response", str);
			// A parse result of null leaves both the cache and the list unchanged.
			final T[] result = Util.parser.fromJson(str, cls);
			if (result != null) {
				Util.setVar(context, url, result);
				// The list is refilled on the main thread, where the adapter reads it.
				Util.mainThread.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(url)) {
							clear();
						}
						addAll(Arrays.asList(result));
						notifyAdapter();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onUpdateFinished() {
	}

	protected void onUpdateStart() {
	}

	/**
	 * Converts to serializable references; ModelClassList.toModelList reverses this.
	 */
	public ModelClassList toModelClassList() {
		ModelClassList ml = new ModelClassList();
		for (T m : this) {
			ml.add(new ModelClass(m));
		}
		return ml;
	}

	/**
	 * Cache of lists shared across callers, keyed by element array class name, a colon and the
	 * URL's hashCode.
	 */
	public static final HashMap<String, ModelList> modelMap = new HashMap<String, ModelList>();

	/**
	 * Linear search by id; returns null when no entry matches.
	 */
	public T get(String id) {
		T found = null;
		for (T m : this) {
			if (m.getId().equals(id)) {
				found = m;
				break;
			}
		}
		return found;
	}

	/**
	 * Uses indexOf, so a model equal to an existing entry is merged into it and the position is
	 * ignored.
	 */
	@Override
	public void add(int position, T object) {
		int oldPos = indexOf(object);
		if (oldPos < 0) {
			super.add(position, object);
		} else {
			get(oldPos).merge(object);
		}
	}

	@Override
	public boolean add(T object) {
		int oldPos = indexOf(object);
		if (oldPos < 0) {
			return super.add(object);
		} else {
			get(oldPos).merge(object);
			// Reports true even when the model was merged rather than added.
			return true;
		}
	}

	public static <T extends Model> ModelList<T> get(Class<T[]> cls, String url) {
		// For example, a cls of Foo[] and a url gives the key "[L" plus Foo's full name, ";", ":"
		// and url.hashCode().
		ModelList<T> modelList = modelMap.get(cls.getName() + ":" + url.hashCode());
		if (modelList == null) {
			modelList = new ModelList<T>(url, cls);
			Log.v("Updating:Map:", cls.getName() + ":" + url.hashCode() + "");
			modelMap.put(cls.getName() + ":" + url.hashCode(), modelList);
			// The constructor has already queued an update, so while that one is pending
			// isUpdating makes this call do nothing.
			modelList.update(url);
		}
		return modelList;
	}
}
