/*
 * Keeps a list of models that grows page by page from pager U, fetching each page on a background
 * thread. loadPage starts a thread only while update_thread is null and the pager has more, then
 * loadNextPage appends the page at the current item count, notifies the adapter and hides the
 * loading footer on the main thread. reload instead refetches offset 0 and replaces the list. list
 * and comment attach scroll listeners that call loadPage near the bottom, and comment also slides
 * a header view in and out with the scroll.
 */
package com.bi.model;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bi.Util;
import com.bi.kalam.R;
import com.bi.util.ListConnector;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public class PagingModels<T, U extends PagedModel<T>>
		extends Models<T> {
	private static final long serialVersionUID = 1L;
	transient public View loading;
	transient public U next_page;
	transient public Class<U> cls;
	/**
	 * Non-null while a background load runs; reload and loadPage start nothing until the thread
	 * clears it.
	 */
	protected transient volatile Thread update_thread;

	public PagingModels(final String url, final String name, final int id,
			final Class<T[]> type) {
		super(url, name, id, type);
	}

	public PagingModels(String url, String name, int layout) {
		super(url, name, layout);
	}

	public PagingModels(ListConnector<T> array) {
		super(array);
	}

	public PagingModels(String name, int layout, List<T> array) {
		super(name, layout, array);
	}

	public PagingModels(String name, int layout, ListConnector<T> array) {
		super(name, layout, array);
	}

	public PagingModels(String name, int layout, T... elements) {
		super(name, layout, elements);
	}

	public PagingModels(T... elements) {
		super(elements);
	}

	public PagingModels(String name, int layout, U mPager) {
		super(name, layout, (T[]) new Object[0]);
		setPager(mPager);
	}

	/**
	 * Does not check hasNext, and replaces the list only when offset 0 returns items, so an empty
	 * result keeps the old items.
	 */
	public PagingModels reload() {
		final ListConnector<T> timeline = getTimeline();
		if ((update_thread == null) && (next_page != null)) {
			if (loading != null) {
				loading.setVisibility(View.VISIBLE);
			}
			update_thread = new Thread() {
				public void run() {
					try {
						Log.v("Response:Update:", "" + next_page);
						List<T> models = next_page.get(0);
						if (!isEmpty(models)) {
							timeline.clear();
							timeline.addAll(models);
							timeline.notifyAdapter();
							onUpdate(0);
						}
					} catch (Exception e) {
						Log.e("Response:Update:", Log.getStackTraceString(e));
					}
					// This thread is a background thread, so the footer is hidden through the
					// main-thread handler, also after a failed reload.
					Util.mainThread.post(new Runnable() {
						public void run() {
							if (loading != null) {
								loading.setVisibility(View.GONE);
								Log.v("Footer:", "" + (loading.getVisibility() == View.VISIBLE));
							}
						}
					});
					// Clearing update_thread lets loads start again. It also runs after a
					// logged exception.
					update_thread = null;
				}
			};
			update_thread.start();
		}
		return this;
	}

	protected void onUpdate(int start) {
		Util.setInstance(this);
	}
	
	protected void loadPage() {
		Log.v("Page:Load:", "" + ((update_thread == null) && (next_page != null) && next_page.hasNext()));
		if ((update_thread == null) && (next_page != null) && next_page.hasNext()) {
			if (loading != null) {
				loading.setVisibility(View.VISIBLE);
			}
			update_thread = new Thread() {
				public void run() {
					try {
						// The item count is the next offset: with 20 items loaded this asks for
						// get(20); any exception from loadNextPage is logged here.
						loadNextPage(timeline.size());
					} catch (Exception e) {
						Log.e("Response:Update:", Log.getStackTraceString(e));
					}
					update_thread = null;
				}
			};
			update_thread.start();
		}
	}

	protected void loadNextPage(int start) {
		final ListConnector<T> timeline = getTimeline();
		if ((next_page!=null)&&next_page.hasNext()) {
			Log.v("Response:Update:", "" + next_page);
			try {
				List<T> models = next_page.get(start);
				if (!isEmpty(models)) {
					timeline.addAll(models);
					timeline.notifyAdapter();
					onUpdate(start);
				}
			} finally {
				// The footer is hidden even when the page came back empty or failed.
				Util.mainThread.post(new Runnable() {
					public void run() {
						if (loading != null) {
							loading.setVisibility(View.GONE);
							Log.v("Footer:", "" + (loading.getVisibility() == View.VISIBLE));
						}
					}
				});
			}
		}
	}

	/**
	 * Old items are cleared so the new pager's pages are not mixed with them; loadPage then
	 * requests the first page unless a load is still running.
	 */
	public void setPager(U mPager) {
		next_page = mPager;
		final ListConnector<T> timeline = getTimeline();
		if (!isEmpty(timeline)) {
			timeline.clear();
		}
		loadPage();
	}

	/**
	 * @param list
	 *            - This list has to be a @android.widget.ListView or some other
	 *            class extending it.
	 */
	public void list(final View list) {
		ListView list_view = (ListView) list;
		list_view.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads when the last visible item is within two of the end: first 15 plus 5
				// visible is 20, which meets 22 - 2 for a 22-item list.
				if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 2)) {
					loadPage();
				}
			}
		});
	}

	/**
	 * v starts hidden and is shown, pushed up by its own height, once the visible range ends past
	 * position 20 or reaches the end; then it follows the scroll.
	 */
	public void comment(View v, View root) {
		form(v);
		try {
			final ListView lv = (ListView) root.findViewById(R.id.list);
			setUpView(v, lv);
			v.setVisibility(View.GONE);
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {
				int old_pos = Integer.MIN_VALUE;
				int old_scroll = 0;
				int scroll = 0;

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 2)) {
						loadPage();
					}
					// show the header hidden above the list once the user has scrolled far enough
					if (((firstVisibleItem + visibleItemCount) > 20 || (firstVisibleItem + visibleItemCount) >= totalItemCount)
							&& v.getVisibility() != View.VISIBLE) {
						v.setVisibility(View.VISIBLE);
						scroll = (-v.getHeight());
						ViewHelper.setTranslationY(v, scroll);
					}
					// slide the header along with the list scroll, clamped to its own height
					if (v.getVisibility() == View.VISIBLE) {
						View child = lv.getChildAt(lv.getHeaderViewsCount());
						Log.v("Header:2:", child + ":" + lv.getHeaderViewsCount());
						if (child != null) {
							int pos = child.getTop();
							// The child at index getHeaderViewsCount() is tracked; when
							// firstVisibleItem changes that child is a different row, so
							// old_scroll is reset to keep the jump from counting as movement.
							if (old_pos != firstVisibleItem) {
								old_scroll = pos;
							}
							old_pos = firstVisibleItem;
							int dif = scroll;
							scroll = scroll + (pos - old_scroll);
							// With height 100 and scroll -100, a 30 pixel downward move of the
							// tracked row gives -70, sliding v 30 pixels into view; the clamp
							// stops it at 0 and -100.
							scroll = Math.max(Math.min(scroll, 0), -v.getHeight());
							dif -= scroll;
							Log.v("Header:",
									lv.getTop() + ":" + pos + ":" + old_scroll + ":" + scroll + ":" + (pos - old_scroll));
							old_scroll = pos;
							ViewHelper.setTranslationY(v, scroll);
						}
					}
				}
			});
		} catch (Exception e) {
			Log.e("Header:", Log.getStackTraceString(e));
		}
	}

	public void footer(View footer) {
		loading = footer;
	}

	private void setUpView(final View v, final ListView lv) {
		// Runs only once per list; older ListView versions accept addHeaderView only before an
		// adapter is set, so the adapter is detached and restored around it.
		if (lv.getHeaderViewsCount() <= 0) {
			ListAdapter adapter = lv.getAdapter();
			lv.setAdapter(null);
			final View vi = new View(v.getContext());
			lv.addHeaderView(vi);
			// Once Util.onViewUp calls back, the empty header takes v's height, reserving that
			// space at the top of the list.
			Util.onViewUp(v, new Util.ReturnInterface<View>() {
				public void get(View data) {
					ViewGroup.LayoutParams params = Util.generateLayoutParams(lv);
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = v.getHeight();
					vi.setLayoutParams(params);
				}
			});
			lv.setAdapter(adapter);
		}
	}
}
