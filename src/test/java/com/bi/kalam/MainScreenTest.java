/*
 * Tests of the main screen's beranda: the trips each category row shows, the Recent row, the ad
 * banner, the radio drawer, the action bar menu, and how a reload merges server changes. A row is
 * found by its category_name label, and its trips are read from the sample container inside it,
 * waiting until content has loaded. Some tests change the backend's trip list and restore it in
 * finally blocks, because the backend outlives a single test.
 */
package com.bi.kalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bi.SingleModeActivity;
import com.bi.kalam.model.Trip;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendStandIn;

public class MainScreenTest extends AppTest {
	/** The row of the beranda showing that category name. */
	static ViewGroup rowView(Activity a, String name) {
		// A one-element array, because the lambda cannot assign a local variable.
		ViewGroup[] r = new ViewGroup[1];
		waitFor(() -> {
			for (View n : views(a, "category_name"))
				if (((TextView) n).getText().toString().equals(name)) r[0] = (ViewGroup) n.getParent().getParent();
			return r[0] != null;
		});
		return r[0];
	}

	/** The trip titles a row shows, in order. */
	static List<String> row(Activity a, String name) {
		// sample holds one child per trip shown, each with its own title view.
		ViewGroup s = rowView(a, name).findViewById(R.id.sample);
		List<String> t = new ArrayList<>();
		for (int i = 0; i < s.getChildCount(); i++) t.add(((TextView) s.getChildAt(i).findViewById(R.id.title)).getText().toString());
		return t;
	}

	static String title(MainActivity main) {
		return ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
	}

	/** Runs "Ambil Ulang" from the action bar and waits for its progress dialog to close. */
	static void reload(MainActivity main) {
		click(main, "ic_menu_rotate");
		// Assumes the reload's progress dialog is the latest one shown.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	// Rows of the five newest trips a category with "more", recent, ads, radio, action bar.
	@Test
	public void mainScreenShowsCategoriesRecentAdsAndRadio() {
		MainActivity main = signIn("citra@mail.example");
		// Five titles, although Kajian holds six trips (see the grid test), so a row shows at most
		// five.
		assertEquals(List.of("Tafsir Al-Fatihah", "Sabar dan Syukur", "Birrul Walidain", "Menjaga Lisan", "Keutamaan Sedekah"), row(main, "Kajian"));
		assertEquals(List.of("Surat An-Nas", "Surat Al-Ikhlas"), row(main, "Murottal"));
		assertEquals(View.VISIBLE, rowView(main, "Kajian").findViewById(R.id.more).getVisibility());
		assertEquals(List.of(), row(main, "Recent"));
		// isShown is false when the view or any ancestor is hidden, so either way of hiding more
		// passes.
		assertFalse(rowView(main, "Recent").findViewById(R.id.more).isShown());

		ImageView ads = view(main, "ads");
		// The ad image arrives from the backend asynchronously, so the click waits for it.
		waitFor(() -> ads.getDrawable() != null);
		ads.performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(BackendStandIn.baseUrl() + "files/ads.html", open.getDataString());

		View drawer = view(main, "drawer");
		assertEquals("< Streaming Radio Contoh >", ((TextView) drawer.findViewById(R.id.title)).getText().toString());
		assertTrue(drawer.findViewById(R.id.play).hasOnClickListeners());

		assertEquals("Discover", title(main));
		assertTrue(views(main, "list").isEmpty());
		click(main, "menu");
		assertFalse(views(main, "list").isEmpty());
		click(main, "menu");
		assertTrue(views(main, "list").isEmpty());
	}

	// Recent lists the trips newest opened first.
	@Test
	public void recentKeepsOpeningOrder() {
		MainActivity main = signIn("fani@mail.example");
		for (String t : List.of("Tafsir Al-Fatihah", "Sabar dan Syukur")) {
			// finish returns to main for the next open; idleFor advances the looper clock by a
			// second between the two opens.
			open(main, t).finish();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		}
		// The trip opened second is expected first.
		waitFor(() -> row(main, "Recent").equals(List.of("Sabar dan Syukur", "Tafsir Al-Fatihah")));
	}

	// "Ambil Ulang" merges a trip added on the server, then its removal.
	@Test
	public void reloadMergesAdditionsAndRemovals() {
		MainActivity main = signIn("dodi@mail.example");
		// The expected Murottal row puts this added trip first.
		BackendStandIn.putTrip("{id:21,category_id:'2',title:'Surat Al-Falaq',update_date:'2014-05-09 08:00:00',duration:'00:02',file:'trip.mp3',thumbnail:'thumb.png'}");
		try {
			reload(main);
			waitFor(() -> row(main, "Murottal").equals(List.of("Surat Al-Falaq", "Surat An-Nas", "Surat Al-Ikhlas")));
		} finally {
			BackendStandIn.removeTrip(21);
		}
		// The second reload must drop the removed trip, not only add new ones.
		reload(main);
		waitFor(() -> row(main, "Murottal").equals(List.of("Surat An-Nas", "Surat Al-Ikhlas")));
		// Kajian is unaffected and keeps five trips.
		assertEquals(5, row(main, "Kajian").size());
	}

	// "more" sends an unsubscribed user to Infaq, a subscribed one to the grid of all its trips.
	@Test
	public void moreShowsGridOnlyToSubscribers() {
		MainActivity main = signIn("eka@mail.example");
		rowView(main, "Kajian").findViewById(R.id.more).performClick();
		Activity infaq = waitForActivity(SingleModeActivity.class);
		assertEquals("Infaq", infaq.getTitle().toString());
		assertFalse(views(infaq, "buy").isEmpty());

		// The app sees the new subscription only after a reload.
		BackendStandIn.activate("eka@mail.example", 6);
		reload(main);
		rowView(main, "Kajian").findViewById(R.id.more).performClick();
		Activity grid = waitForActivity(SingleModeActivity.class);
		assertEquals("Kajian", grid.getTitle().toString());
		GridView list = view(grid, "list");
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Tafsir Al-Fatihah", ((Trip) list.getAdapter().getItem(0)).title);
		assertEquals("Adab Menuntut Ilmu", ((Trip) list.getAdapter().getItem(5)).title);
	}
}
