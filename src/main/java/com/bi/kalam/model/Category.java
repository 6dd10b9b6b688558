/*
 * A named group of trips, shown as a horizontal list. getsample copies at most size trips from the
 * front of the timeline into a reused list. When more is true, getTimeline sorts the underlying
 * list in place. clickmore opens the full grid only for subscribers, using MainContainer's
 * subscription check.
 */
package com.bi.kalam.model;

import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.bi.Util;
import com.bi.kalam.R;
import com.bi.model.Models;
import com.bi.util.ListConnector;

import java.util.Collections;
import java.util.List;

public class Category extends Models<Trip>
{
	private static final long serialVersionUID = 7868201712336136869L;

	public boolean more = true;
	public String category_name;

	public ListConnector<Trip> sample = new ListConnector<Trip>();

	/**
	 * Transient, so it is not stored with the category. It caps getsample at 5 trips unless
	 * setSize changes it.
	 */
	public transient int size = 5;

	public Category()
	{
		// Uses the key "ITEM" and leaves category_name null, so getTitle returns null until the
		// name is set.
		super("ITEM", R.layout.list_horizontal, new Trip[0]);
	}

	public Category(String key, List<Trip> value)
	{
		super(key, R.layout.list_horizontal, value);

		category_name = key;
	}

	public ListConnector<Trip> getsample()
	{
		sample.clear();
		// getTimeline runs on each pass, and re-sorts each time when more is set. For example, 12
		// trips with size 5 copy the first five after sorting.
		for (int x = 0; x < Math.min(size, getTimeline().size()); x++)
		{
			sample.add(getTimeline().get(x));
		}
		Log.w("SAMPLE:" + getTitle(), "" + sample);
		return sample;
	}

	public Category setMore(boolean more)
	{
		this.more = more;
		return this;
	}

	public Category setSize(int size)
	{
		this.size = size;
		return this;
	}

	public void clickmore(View v)
	{
		// Users who are not subscribed get the Subscribe screen instead of the grid view.
		if (!MainContainer.issubscribed())
		{
			Util.get(Subscribe.class).showAsActivity(v.getContext());
		}
		else
		{
			showAsActivity(v.getContext(), R.layout.gridview, null);
		}
	}

	@Override
	public CharSequence getTitle()
	{
		return category_name;
	}

	public void scroll(View v)
	{
		((HorizontalScrollView) v).scrollTo(0, 0);
	}

	/**
	 * Sorts the underlying list in place on every call, so Trip must be Comparable. Recent (the
	 * category without "more") is left unsorted, so it keeps the order addrecent gives it.
	 */
	@Override
	public ListConnector<Trip> getTimeline()
	{
		ListConnector<Trip> r = super.getTimeline();
		if (more) Collections.sort(r);
		return r;
	}

	@Override
	public boolean match(String string)
	{
		return super.match2(string);
	}
}
