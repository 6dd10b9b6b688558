/*
 * A pager adapter that turns each model into a page view, reusing views the parent class keeps in
 * recycle.
 */
package com.bi.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.bi.model.Model;

import java.util.List;

/**
 * Each page is a model bound to the given layout, or to its own getLayout() when none is given.
 */
public class LayoutPagerAdapter<T extends Model> extends SimpleLayoutPagerAdapter<T> {

	private final List<T> models;
	private final int layout;

	public LayoutPagerAdapter(int layout, List<T> models) {
		super(null, layout, models);
		this.layout = layout;
		this.models = models;
	}

	public LayoutPagerAdapter(List<T> models) {
		this(0, models);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Wraps the position, so 7 with 3 models shows models.get(1); a count larger than the list
		// repeats it.
		position = position % models.size();
		T data = models.get(position);
		// A recycled view is popped when one is available; a layout of 0, from the one-argument
		// constructor, lets each model choose its own.
		View v = data.getListView(recycle.isEmpty() ? null : recycle.pop(), layout > 0 ? layout : data.getLayout(), position, container);
		container.addView(v);
		return v;
	}
}
