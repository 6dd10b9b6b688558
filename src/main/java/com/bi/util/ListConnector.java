/*
 * An ArrayList that also holds the adapter showing it and the Model owning it, both transient.
 * notifyAdapter refreshes whichever of the two is set, always on the main thread. filter replaces
 * the list's contents with the matching items and keeps the full set in all and the last result in
 * shown. A later query therefore searches every item, and a query of nothing restores them all.
 */
package com.bi.util;

import android.os.Looper;
import android.widget.BaseAdapter;

import com.bi.Util;
import com.bi.model.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A list that knows the adapter showing it and the model owning it, so changes and filtering
 * reach the screen.
 */
public class ListConnector<T> extends ArrayList<T> {
	private static final long serialVersionUID = -2389217735624771502L;

	/**
	 * Decides whether an item matches a search query.
	 */
	public interface Filter {
		public boolean filter(Object obj, String query);
	}

	/**
	 * Case-insensitive match of the query within the item's text.
	 */
	public static final Filter DEFAULT_FILTER = new Filter() {
		@Override
		public boolean filter(Object obj, String query) {
			// Null items never match. filter below never passes a null query, because it treats
			// null as empty.
			return obj != null && obj.toString().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
		}
	};

	private transient BaseAdapter adapter;
	private transient Model models;
	private transient Filter filter;
	// every item while a filter is applied, and what the filter left in this list
	private transient List<T> all, shown;

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void setModels(Model models) {
		this.models = models;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	/**
	 * Tells the adapter, or without one the owning model, that the items changed. Called from a
	 * background thread it posts to the main thread.
	 */
	public void notifyAdapter() {
		// The posted Runnable calls this method again, and that second call takes the main-thread
		// branch.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Util.mainThread.post(new Runnable() {
				@Override
				public void run() {
					notifyAdapter();
				}
			});
		} else if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else if (models != null) {
			models.updateView();
		}
	}

	/**
	 * Keeps only the items matching query; an empty query brings every item back. Returns whether
	 * any item matched.
	 */
	public boolean filter(String query) {
		// items changed by their owner since the last filter become the new full set
		if (all == null || !equals(shown)) {
			// Example: filtering [Adab, Sabar] with "ab" leaves [Adab] and shown == [Adab]. If the
			// owner then adds Syukur, the list no longer equals shown, so the next filter starts
			// from [Adab, Syukur].
			all = new ArrayList<T>(this);
		}
		Filter f = filter != null ? filter : DEFAULT_FILTER;
		boolean empty = query == null || query.length() == 0;
		List<T> result = new ArrayList<T>();
		for (T t : all) {
			if (empty || f.filter(t, query)) {
				result.add(t);
			}
		}
		// The super calls clear and refill the list without running any subclass override of clear
		// or addAll.
		super.clear();
		super.addAll(result);
		// An empty query drops the saved full set, because the list now holds every item again.
		if (empty) {
			all = null;
		} else {
			shown = result;
		}
		notifyAdapter();
		return !result.isEmpty();
	}
}
