// Stands in for SlidingMenu's SlidingFragmentActivity: a HoloEverywhere Activity with a SlidingMenu behind its content.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.holoeverywhere.app.Activity;

public class SlidingFragmentActivity extends Activity {
	private SlidingMenu menu;

	public SlidingMenu getSlidingMenu() {
		if (menu == null) menu = new SlidingMenu(this);
		return menu;
	}

	public void setBehindContentView(View v) {
		// Skipping this call just leaves no menu, whereas the library throws IllegalStateException
		// when it is never called.
		getSlidingMenu().setMenu(v);
		attachMenu();
	}

	/** Puts the menu first in the content frame, beneath whatever content it holds or gets later. */
	private void attachMenu() {
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		SlidingMenu m = getSlidingMenu();
		if (m.getParent() == root) return;
		if (m.getParent() != null) ((ViewGroup) m.getParent()).removeView(m);
		root.addView(m, 0);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}
}
