/*
 * Shows fragments as plain views: each fragment's onCreateView is called directly once per
 * position with no fragment manager, and the resulting view is cached and added again on later
 * visits. onResume forwards to every fragment's onResume by direct call.
 */
package com.bi.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SimpleViewPagerAdapter extends PagerAdapter {

	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final SparseArray<View> views = new SparseArray<View>();

	public SimpleViewPagerAdapter(Collection<Fragment> fragments) {
		for (Fragment f : fragments) {
			this.fragments.add(f);
		}
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays cached, so this fragment's onCreateView is not called again for this
		// position.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		if (this.views.get(position) == null) {
			LayoutInflater inflater = (LayoutInflater) container.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A null saved state is passed because the view is built fresh.
			View v = this.fragments.get(position).onCreateView(inflater, container,
					null);
			this.views.put(position, v);
			container.addView(v);
			return this.views.get(position);
		} else {
			container.addView(this.views.get(position));
			return this.views.get(position);
		}
	}

	@Override
	public CharSequence getPageTitle(int index) {
		// Page titles come from each fragment's toString.
		return this.fragments.get(index).toString();
	}

	public void onResume() {
		for (Fragment f : this.fragments) {
			f.onResume();
		}
	}
}
