/*
 * A pager adapter with exactly one page, which EfficientPagerAdapter builds from the given layout.
 */
package com.bi.adapter;

/**
 * One page of the given layout, shown in place of an empty list.
 */
public class EmptyPagerAdapter extends EfficientPagerAdapter {

	public EmptyPagerAdapter(int layout) {
		super(layout);
	}

	@Override
	public int getCount() {
		return 1;
	}
}
