/*
 * Shows one fragment as its content the same way SingleModeActivity does, and adds a sliding menu
 * behind it whose content is an empty frame that setMenuFragment fills. The fragment is resolved
 * and its theme applied before super.onCreate, and the frame is installed before the content
 * fragment is shown.
 */
package com.bi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * SingleModeActivity with a sliding menu: the menu model's fragment lies behind the content.
 */
public class MenuActivity extends SlidingFragmentActivity {

	// the same in every instance of the process, so a restored menu fragment finds its frame
	private static final int MENU_FRAME = View.generateViewId();

	protected Fragment frag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (frag == null)
			frag = SingleModeActivity.getFragment(this);
		SingleModeActivity.applyTheme(this, frag);
		super.onCreate(savedInstanceState);
		FrameLayout menu = new FrameLayout(this);
		menu.setId(MENU_FRAME);
		setBehindContentView(menu);
		if (frag != null)
			SingleModeActivity.showFragment(this, frag);
	}

	public void setMenuFragment(Fragment fragment) {
		// commitAllowingStateLoss lets this run even after the activity has saved its state, at
		// the cost of the change not surviving a restore.
		getSupportFragmentManager().beginTransaction().replace(MENU_FRAME, fragment).commitAllowingStateLoss();
	}
}
