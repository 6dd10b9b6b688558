/*
 * Holds a fixed copy of the given fragments. instantiateItem returns the fragment at once and, on
 * a later main-thread pass, removes it and adds it to the container through the fragment manager.
 * destroyItem does nothing, so fragments stay attached until they are instantiated again, and
 * isViewFromObject matches a page to its fragment through the fragment's view.
 */
package com.bi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bi.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * {@link android.support.v4.view.PagerAdapter} that represents each page as a {@link Fragment}, which is removed and
 * re-added to the page container through the fragment manager whenever the page is instantiated.
 */
public class SimpleFragmentPagerAdapter extends PagerAdapter {

	/**
	 * Copied in the constructor, so later changes to the passed collection don't change the pages.
	 */
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentManager fm;

	public SimpleFragmentPagerAdapter(FragmentManager fm, Collection<Fragment> fragments) {
		this.fm = fm;
		for (Fragment f : fragments) {
			this.fragments.add(f);
		}
	}

	public Fragment getItem(int i) {
		return this.fragments.get(i);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int i) {
		System.out.println("Fragment:Attach:" + i);
		final Fragment f = getItem(i);
		// The work is posted, so the fragment's view may not exist yet when the pager first
		// matches views to this object.
		Util.mainThread.post(new Runnable() {
			@Override
			public void run() {
				// Removing first lets an already added fragment be added again; each
				// executePendingTransactions applies the commit before the next transaction
				// begins.
				SimpleFragmentPagerAdapter.this.fm.beginTransaction().remove(f).commit();
				SimpleFragmentPagerAdapter.this.fm.executePendingTransactions();
				SimpleFragmentPagerAdapter.this.fm.beginTransaction().add(container.getId(), f).commit();
				SimpleFragmentPagerAdapter.this.fm.executePendingTransactions();
			}
		});
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return object instanceof Fragment && ((Fragment) object).getView() == view;
	}

	@Override
	public int getItemPosition(Object object) {
		if (object instanceof Fragment) {
			for (int i = 0; i < this.fragments.size(); i++) {
				// Matched by identity; an object that isn't in the list reports
				// POSITION_UNCHANGED.
				if (this.fragments.get(i) == object) { return i; }
			}
			return POSITION_UNCHANGED;
		} else {
			return POSITION_UNCHANGED;
		}
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int index) {
		// Page titles come from each fragment's toString.
		return getItem(index).toString();
	}
}
