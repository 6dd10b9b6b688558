/*
 * Binds one model item per page into a shared layout and reuses destroyed page views from a stack
 * before it inflates new ones. Positions wrap modulo the item count, so the pager may pass
 * positions past the end of the list. Each bound page is measured without constraints, and the
 * tallest height seen so far is kept for getPageHeight.
 */
package com.bi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bi.Util;
import com.bi.kalam.R;
import com.bi.model.Model;

import java.util.List;
import java.util.Stack;

public class SimpleLayoutPagerAdapter<T> extends PagerAdapter {

	private final List<T> models;
	protected final Stack<View> recycle = new Stack<View>();
	private Model model;
	private int layout = 0, maxHeight;

	public SimpleLayoutPagerAdapter(Model m, int layout, List<T> models) {
		this.model = m;
		this.layout = layout;
		this.models = models;
	}

	@Override
	public int getCount() {
		return this.models.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		position = position % models.size();
		container.removeView((View) object);
		// A pushed view is handed back by the next instantiateItem, for any position.
		this.recycle.push((View) object);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, int position) {
		// With 3 models, position 7 maps to item 1; the list must not be empty, because position %
		// 0 throws ArithmeticException.
		position = position % models.size();
		final T data = models.get(position);

		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// A view destroyed earlier is reused, else a fresh one is inflated.
		View convertView = recycle.isEmpty() ? inflater.inflate(this.layout, container, false) : recycle.pop();
		convertView.setTag(R.id.content, this.layout);
		if (Util.defaultFont != null) {
			Util.setAppFont(convertView, Util.defaultFont);
		}
		Model.setView(convertView, convertView.getId(), data, model);

		// UNSPECIFIED in both directions lets the page report its natural height.
		convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// maxHeight only grows, so a shorter page never lowers it.
		maxHeight = Math.max(maxHeight, convertView.getMeasuredHeight());
		container.addView(convertView);
		return convertView;
	}

	/**
	 * Returns the max height item page is measured to be. (can be used to setup viewpager height)
	 */
	public int getPageHeight() {
		return maxHeight;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes a data change rebuild every page, and those pages are refilled from
		// the recycle stack.
		return POSITION_NONE;
	}

	/**
	 * Returns the item at a specific position
	 */
	public T getItemAt(int position) {
		position = position % models.size();
		return this.models.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		position = position % models.size();
		return this.models.get(position).toString();
	}
}
