/*
 * Keeps one view per position in a sparse array, so returning to a page re-adds the same view
 * instead of inflating the layout again. Subclasses supply the page count.
 */
package com.bi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter that inflates the given layout once per position and keeps the
 * inflated views for reuse.
 */
public abstract class EfficientPagerAdapter extends PagerAdapter {

	private final int layout;
	/**
	 * Entries are never removed, so memory grows with the number of distinct positions visited.
	 */
	private final SparseArray<View> views = new SparseArray<View>();

	public EfficientPagerAdapter(int layout) {
		super();
		this.layout = layout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in views, so the next instantiateItem for this position attaches it
		// again.
		container.removeView((View) object);
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		if (this.views.get(position) == null) {
			LayoutInflater inflater = (LayoutInflater) container.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the view is added to the container explicitly just
			// below.
			View v = inflater.inflate(layout, container, false);
			this.views.put(position, v);
			container.addView(v);
			return this.views.get(position);
		} else {
			container.addView(this.views.get(position));
			return this.views.get(position);
		}
	}
}
