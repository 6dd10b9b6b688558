/*
 * Tests the trip detail screen's bookmark, share and download actions, checking what reaches
 * BackendStandIn and what the app shows. Each test signs in its own address with AppTest's signIn,
 * opens TRIP with open and presses views by their id names. It then polls with waitFor until
 * BackendStandIn's users or events, the notification list or the download folder show the result.
 * The static helpers take the AppTest as an argument, so other test classes can call them too.
 * subscriber needs a user that signIn has already registered, because activate looks the user up
 * by address.
 */
package com.bi.kalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.ListView;

import com.bi.SingleModeActivity;
import com.bi.Util;
import com.bi.kalam.model.MainContainer;
import com.bi.kalam.model.Trip;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendStandIn;

public class TripActionsTest extends AppTest {
	/**
	 * Every test opens this trip; the bookmark and event checks show that its content id is 6.
	 */
	static final String TRIP = "Tafsir Al-Fatihah";

	/** Waits for the app to start a screen showing a view with that id, and shows it. */
	static Activity screen(AppTest t, String id) {
		// A one-element array lets the lambda hand back the activity it finds, since a local
		// variable captured by a lambda must stay effectively final.
		Activity[] a = new Activity[1];
		waitFor(() -> {
			// Each poll takes the next started activity and keeps it only if it has a view with
			// that id name; an activity without one is passed over.
			Activity n = t.next();
			if (n != null && !views(n, id).isEmpty()) a[0] = n;
			return a[0] != null;
		});
		return a[0];
	}

	/** Signs in, has the server stand-in confirm a subscription, and reloads by "Ambil Ulang". */
	static MainActivity subscriber(AppTest t, String email) {
		MainActivity main = t.signIn(email);
		// Makes the subscription paid for 6 months; activate throws NullPointerException if signIn
		// had not registered this address first.
		BackendStandIn.activate(email, 6);
		click(main, "ic_menu_rotate");
		// After the reload, polls until MainContainer reports the subscription.
		waitFor(MainContainer::issubscribed);
		return main;
	}

	static int icon(Activity a, String id) {
		// Robolectric records the resource id each drawable was created from, so the icon can be
		// compared with an R.drawable constant.
		return shadowOf(((ImageView) view(a, id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bookmarkTogglesLibraryAndServerSet() {
		MainActivity main = signIn("buku@mail.example");
		Activity detail = open(main, TRIP);
		// Not bookmarked at first, because this address has never saved a bookmark.
		assertEquals(R.drawable.ic_bookmark, icon(detail, "wish"));
		click(detail, "wish");
		assertEquals(R.drawable.ic_bookmarked, icon(detail, "wish"));
		// The icon changes as soon as it is clicked, but the server set is polled until it holds
		// content 6.
		waitFor(() -> BackendStandIn.users.get("buku@mail.example").bookmark.contains(6));
		detail.finish();
		menu(main, "Perpustakaan Saya");
		ListView list = view(main, "bookmarks");
		// The list holds exactly one entry, and that entry is TRIP.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(TRIP, ((Trip) list.getAdapter().getItem(0)).title);
		detail = open(main, TRIP);
		click(detail, "wish");
		assertEquals(R.drawable.ic_bookmark, icon(detail, "wish"));
		// list is the ListView fetched before the trip was reopened, so the library must update
		// without being opened again.
		waitFor(() -> BackendStandIn.users.get("buku@mail.example").bookmark.isEmpty() && list.getAdapter().getCount() == 0);
	}

	@Test
	public void shareSendsEventAndOpensChosenApp() throws Exception {
		ComponentName chat = new ComponentName("chat.example", "chat.example.Send");
		// One activity that handles ACTION_SEND with text/plain, so the chooser has exactly one
		// item.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
		MainActivity main = signIn("bagi@mail.example");
		Activity detail = open(main, TRIP);
		click(detail, "share");
		// Sharing sends a type-3 event for content 6.
		waitFor(() -> BackendStandIn.events.contains(new BackendStandIn.Event("bagi@mail.example", 3, 6)));
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, chooser.getListView().getAdapter().getCount());
		// Choosing the only item starts an activity, and the shadow application records its
		// intent.
		shadowOf(chooser).clickOnItem(0);
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(chat, sent.getComponent());
		// Only the start of the shared text is fixed; more text may follow it.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Saya sedang mendengarkan " + TRIP + " via aplikasi Kalam."));
	}

	@Test
	public void subscriberDownloadsTripWithProgress() throws Exception {
		MainActivity main = subscriber(this, "unduh@mail.example");
		Activity detail = open(main, TRIP);
		File saved = new File(Util.downloadFolder, TRIP + ".mp3");
		// Removes any file left by an earlier run, so the length check below can pass only on a
		// new download.
		saved.delete();
		NotificationManager nm = (NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE);
		// performClick returns true only when a click listener is set. The notification is read
		// straight after the click, without waiting, so it must be posted during the click.
		assertTrue(view(detail, "save").performClick());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(TRIP + ".mp3", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		// The expected size is that of trip.mp3 on the test class path.
		long size = getClass().getResourceAsStream("/trip.mp3").readAllBytes().length;
		// the finished download's notification goes away
		waitFor(() -> saved.length() == size && shadowOf(nm).getAllNotifications().isEmpty());
		// A finished download is also reported, as a type-2 event for content 6.
		waitFor(() -> BackendStandIn.events.contains(new BackendStandIn.Event("unduh@mail.example", 2, 6)));
	}

	@Test
	public void downloadByOthersOpensInfaq() {
		MainActivity main = signIn("gratis@mail.example");
		Activity detail = open(main, TRIP);
		click(detail, "save");
		// A user without a subscription is sent to the infaq screen instead, and no file is
		// written.
		Activity infaq = waitForActivity(SingleModeActivity.class);
		assertEquals("Infaq 6 Bulan", text(infaq, "buy"));
		assertFalse(new File(Util.downloadFolder, TRIP + ".mp3").exists());
	}
}
