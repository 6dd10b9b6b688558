// Stands in for SlidingMenu's SlidingMenu: the menu view lying behind the activity's content; showing it slides the content aside.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Sits first in the activity's content frame, under the content views (its siblings). Touch modes
 * are kept for the callers; the menu opens and closes through showMenu/showContent/toggle.
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private boolean showing;

	public SlidingMenu(Context context) {
		super(context);
		// the width of content left in sight while the menu shows
		behindOffset = (int) (60 * context.getResources().getDisplayMetrics().density);
		setVisibility(INVISIBLE);
	}

	public void setMenu(View v) {
		removeAllViews();
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	public void setTouchModeAbove(int mode) {
		// Only stored: no drag ever opens this menu, unlike the SlidingMenu library, where
		// TOUCHMODE_MARGIN and TOUCHMODE_FULLSCREEN let a drag open it.
		touchModeAbove = mode;
	}

	public void showMenu() {
		slide(true);
	}

	public void showContent() {
		slide(false);
	}

	public void toggle() {
		slide(!showing);
	}

	private void slide(boolean show) {
		showing = show;
		setVisibility(show ? VISIBLE : INVISIBLE);
		ViewGroup parent = (ViewGroup) getParent();
		if (parent == null) return;
		float x = show ? Math.max(0, parent.getWidth() - behindOffset) : 0;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View c = parent.getChildAt(i);
			if (c != this) c.setTranslationX(x);
		}
	}
}
