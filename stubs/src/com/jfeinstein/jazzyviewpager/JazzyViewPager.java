// Stands in for JazzyViewPager: a support ViewPager with a page transition effect (Stack only).
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Stack
	}

	public JazzyViewPager(Context context) {
		super(context);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		// Stack: the page on the right stays in place under the one sliding off to the left
		// (reverse drawing order draws left pages on top).
		setPageTransformer(true, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				page.setTranslationX(position > 0 ? -position * page.getWidth() : 0);
			}
		});
	}
}
