// Stands in for ViewPagerIndicator's PageIndicator: a view that follows a ViewPager's pages.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator {
	/**
	 * Only setViewPager is declared here; the library's PageIndicator also has setCurrentItem and
	 * notifyDataSetChanged.
	 */
	void setViewPager(ViewPager view);
}
