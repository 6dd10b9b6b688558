/*
 * Base class for the app's Robolectric tests. It starts the backend once per class and resets the
 * app's static state before each test. It gives subclasses helpers that find views by resource
 * entry name, click them and wait for asynchronous results. Lookups walk the activity's decor view
 * and every dialog still showing, so one call covers screens and popups. Waiting goes through
 * waitFor, which drives the main looper while background threads run. next and waitForActivity
 * turn intents the app started into live activities, because Robolectric only records a started
 * activity.
 */
package com.bi.kalam;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bi.Util;
import com.bi.kalam.model.MainContainer;
import com.bi.kalam.model.Profile;
import com.bi.kalam.model.Subscribe;
import com.bi.kalam.model.Trip;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendStandIn;

/** Test host: the backend stand-in, the app's launcher, and ways to look at and click its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Taken afresh before each test; the helpers that read started activities go through its
	 * shadow.
	 */
	protected Application app;

	/**
	 * Runs once per test class, so whatever the backend keeps is shared by that class's tests;
	 * each test here signs in with its own account.
	 */
	@BeforeClass
	public static void server() throws Exception {
		BackendStandIn.start();
	}

	@Before
	public void fresh() {
		app = RuntimeEnvironment.getApplication();
		// The app keeps its shared instances in statics, which outlive one test.
		for (Class<?> c : new Class<?>[] { Profile.class, MainContainer.class, Subscribe.class }) Util.deleteInstance(c);
		// The shared reload request keeps the last timestamp and bookmarks it sent; players are cached.
		Constant.RELOAD.data = Constant.RELOAD.data2 = null;
		DefaultPlayer.players.clear();
		Trip.current = null;
	}

	/** Runs the main looper, letting background work go on, until done holds (10 s at most). */
	public static void waitFor(BooleanSupplier done) {
		// The deadline uses wall-clock time, not looper time, because the awaited work runs on
		// real background threads; the 20 ms sleep gives them time between looper passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// done is checked only after a looper pass, so waitFor(() -> true) is a single pass
			// that runs whatever has been posted.
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Creates and shows the next activity the app started, or null when it started none. */
	public Activity next() {
		// getNextStartedActivity removes the intent it returns, so each started activity is seen
		// once.
		Intent i = shadowOf(app).getNextStartedActivity();
		// Implicit intents such as view or sms links have no component; they are consumed here and
		// dropped.
		if (i == null || i.getComponent() == null) return null;
		try {
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the app to start an activity of cls, and shows it. */
	public <A extends Activity> A waitForActivity(Class<A> cls) {
		final Activity[] a = new Activity[1];
		// Started activities of any other class are consumed and thrown away while waiting.
		waitFor(() -> {
			Activity n = next();
			if (n != null && cls.isInstance(n)) a[0] = n;
			return a[0] != null;
		});
		return cls.cast(a[0]);
	}

	/** The visible views with that id name in the activity and its dialogs. */
	public static List<View> views(Activity a, String id) {
		List<View> out = new ArrayList<>();
		collect(a.getWindow().getDecorView(), id, out);
		// getShownDialogs also lists dialogs already dismissed, so isShowing filters them out.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) collect(d.getWindow().getDecorView(), id, out);
		return out;
	}

	private static void collect(View v, String id, List<View> out) {
		// A view that is not VISIBLE is skipped with its whole subtree, even when its children are
		// VISIBLE themselves.
		if (v.getVisibility() != View.VISIBLE) return;
		// The top byte of a resource id is its package, and ids with a zero top byte have no entry
		// name to look up. -1 is View.NO_ID; its top byte is 0xff, so it would pass the first
		// check without the second.
		if ((v.getId() >>> 24) > 0 && v.getId() != -1 && id.equals(v.getResources().getResourceEntryName(v.getId()))) out.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
	}

	/**
	 * Returns the first match, activity before dialogs; the cast is unchecked, so a wrong V fails
	 * only where the caller uses the result.
	 */
	public static <V extends View> V view(Activity a, String id) {
		List<View> l = views(a, id);
		if (l.isEmpty()) throw new AssertionError("no view " + id);
		return (V) l.get(0);
	}

	public static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	public static void click(Activity a, String id) {
		View v = view(a, id);
		// performClick is false when the view has no click listener, which turns a dead button
		// into a failure instead of a no-op.
		if (!v.performClick()) throw new AssertionError(id + " has no click listener");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the sliding menu (when closed) with the action bar's menu button, and clicks item. */
	public static void menu(Activity main, String item) {
		// The menu's list is found only while the menu is open, and the button toggles, so it is
		// clicked only when the menu is closed.
		if (views(main, "list").isEmpty()) click(main, "menu");
		for (View v : views(main, "text1"))
			if (((TextView) v).getText().toString().equals(item)) {
				if (!v.performClick()) throw new AssertionError(item + " has no click listener");
				waitFor(() -> true);
				return;
			}
		throw new AssertionError("no menu item " + item);
	}

	/** Opens the detail screen of the trip with that title from a list on screen a. */
	public Activity open(Activity a, String title) {
		View[] item = new View[1];
		waitFor(() -> {
			for (View v : views(a, "item"))
				if (((TextView) v.findViewById(R.id.title)).getText().toString().equals(title)) item[0] = v;
			return item[0] != null;
		});
		item[0].performClick();
		return waitForActivity(com.bi.SingleModeActivity.class);
	}

	/** Signs in through the Google button of the launcher's sign-in page and opens the main screen. */
	public MainActivity signIn(String email) {
		// clickOnItem(0) picks the first listed account, so a second signIn in one test needs the
		// earlier account removed first.
		shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		click(splash, "gmail");
		// The account chooser is taken to be the latest dialog the gmail click showed.
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(chooser).clickOnItem(0);
		return waitForActivity(MainActivity.class);
	}
}
