/*
 * Opens one activity for any fragment and decides which fragment it shows. initFragment and
 * initFragmentIntent write the fragment's class name and arguments into the intent's extras, and
 * for a live instance they park it in the static pending table under a fresh id. onCreate then
 * calls getFragment, which takes the parked instance or else instantiates the class from the
 * extras, applies its theme and shows it. MenuActivity reuses these static helpers in the same
 * order.
 */
package com.bi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import com.bi.fragment.ModelFragment;
import com.bi.util.SimpleReceiver;

import org.holoeverywhere.app.Activity;

/**
 * Shows one fragment: the one a subclass puts in frag before super.onCreate, or the one its
 * intent names. The intent's extras are the fragment's arguments, FRAGMENT its class name.
 */
public class SingleModeActivity extends Activity {

	public static final String FRAGMENT = "fragment";
	public static final String THEME = "theme";
	// id of the fragment instance handed over in pending
	private static final String INSTANCE = "fragment_instance";
	/**
	 * Fragments given to initFragmentIntent, kept until their activity takes them, so the very
	 * instance (with its model) is shown. Without it the fragment is made from its arguments.
	 */
	private static final SparseArray<Fragment> pending = new SparseArray<Fragment>();
	/**
	 * It is pre-incremented before use, so the first id is 1 and an intent without INSTANCE (read
	 * as 0) never matches a parked fragment.
	 */
	private static int lastId = 0;

	protected Fragment frag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A subclass may set frag before calling this onCreate, and only when it hasn't is the
		// intent read.
		if (frag == null)
			frag = getFragment(this);
		applyTheme(this, frag);
		super.onCreate(savedInstanceState);
		if (frag != null)
			showFragment(this, frag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MediaUtil listens for this
		Intent result = data != null ? data : new Intent();
		result.putExtra("REQUEST_CODE", requestCode);
		result.putExtra("RESULT_CODE", resultCode);
		SimpleReceiver.broadcast(this, "onActivityResult", result);
	}

	public static void initFragment(Context ctx, Fragment fragment) {
		ctx.startActivity(initFragmentIntent(ctx, fragment));
	}

	public static void initFragment(Context ctx, Bundle arguments, Class<? extends Fragment> cls) {
		Intent i = intent(ctx);
		if (arguments != null)
			i.putExtras(arguments);
		i.putExtra(FRAGMENT, cls.getName());
		ctx.startActivity(i);
	}

	public static Intent initFragmentIntent(Context ctx, Fragment fragment) {
		Intent i = intent(ctx);
		if (fragment.getArguments() != null)
			i.putExtras(fragment.getArguments());
		i.putExtra(FRAGMENT, fragment.getClass().getName());
		synchronized (pending) {
			// Each call parks a new entry, which stays until an activity started with this intent
			// takes it in getFragment.
			pending.put(++lastId, fragment);
			i.putExtra(INSTANCE, lastId);
		}
		return i;
	}

	private static Intent intent(Context ctx) {
		Intent i = new Intent(ctx, SingleModeActivity.class);
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(ctx instanceof android.app.Activity))
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}

	/**
	 * The fragment the activity's intent names, or null.
	 */
	static Fragment getFragment(android.app.Activity a) {
		Bundle extras = a.getIntent() != null ? a.getIntent().getExtras() : null;
		if (extras == null)
			return null;
		Fragment f;
		synchronized (pending) {
			// Removing the entry means a parked instance is shown at most once, so a recreated
			// activity falls back to instantiating from the extras.
			int id = extras.getInt(INSTANCE);
			f = pending.get(id);
			pending.remove(id);
		}
		if (f == null && extras.getString(FRAGMENT) != null)
			f = Fragment.instantiate(a, extras.getString(FRAGMENT), extras);
		return f;
	}

	/**
	 * The fragment's "theme" argument becomes the activity's theme; call before super.onCreate.
	 */
	static void applyTheme(android.app.Activity a, Fragment f) {
		Bundle b = f != null ? f.getArguments() : null;
		// An absent THEME reads as 0 and leaves the theme unchanged.
		if (b != null && b.getInt(THEME) > 0)
			a.setTheme(b.getInt(THEME));
	}

	/**
	 * Puts the fragment in the content frame and lets it set up the action bar.
	 */
	static void showFragment(FragmentActivity a, Fragment f) {
		a.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commit();
		// This runs the replace at once, so the fragment is attached before setActionBar is
		// called.
		a.getSupportFragmentManager().executePendingTransactions();
		if (f instanceof ModelFragment)
			((ModelFragment) f).setActionBar();
	}
}
