/*
 * Tests of the Infaq purchase screens and of push messages. The purchase flow is driven through
 * its buttons, and the subscription requests the backend recorded are checked afterwards. Push
 * messages are sent as broadcasts; the notification each one raises is inspected, or its tap
 * intent is opened.
 */
package com.bi.kalam;

import static com.bi.kalam.TripActionsTest.screen;
import static com.bi.kalam.TripActionsTest.subscriber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.bi.SingleModeActivity;
import com.bi.kalam.model.MainContainer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.server.BackendStandIn;

public class InfaqPushTest extends AppTest {
	/**
	 * Types of the subscription requests the backend recorded for user, in arrival order; the flow
	 * test expects 1 after confirm, then 0 after cancel.
	 */
	List<Integer> asked(String user) {
		return BackendStandIn.subscriptions.stream().filter(s -> s.user().equals(user)).map(s -> s.type()).collect(Collectors.toList());
	}

	/** Delivers a push message as GCM does and returns the notification it gave. */
	Notification push(String id, String title) {
		// The action and package category are those of a GCM receive broadcast; title and message
		// come back as the notification's title and text.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.bi.kalam").putExtra("id", id).putExtra("title", title).putExtra("message", "Pesan " + id));
		NotificationManager nm = (NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE);
		// Waits by title because earlier pushes in the same test leave their notifications posted.
		waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))));
		// getNotification(-1) returns the one posted with id -1 and no tag, so every push is
		// expected under that id, each new one replacing the last.
		return shadowOf(nm).getNotification(-1);
	}

	/** Opens what a tap on the notification opens. */
	Activity tap(Notification n) {
		// The saved intent is the one the PendingIntent was built from; nothing is sent.
		Intent i = shadowOf(n.contentIntent).getSavedIntent();
		return (Activity) Robolectric.buildActivity(SingleModeActivity.class, i).setup().get();
	}

	@Test
	public void infaqChoosesDetailsConfirmsAndCancels() {
		MainActivity main = signIn("infaq@mail.example");
		menu(main, "Infaq");
		Activity choice = screen(this, "buy");
		click(choice, "buy");
		Activity details = screen(this, "price");
		// The choice screen is expected to finish itself once details open.
		assertTrue(choice.isFinishing());
		assertEquals("Rp 60.000", text(details, "price"));
		assertEquals("6 Bulan", text(details, "duration"));
		// Only the date-time format of the expiry is checked, not its value.
		assertTrue(text(details, "expired_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		click(details, "confirm");
		// Confirm hands off to an SMS intent; next() would drop it for having no component, so it
		// is read from the shadow directly.
		assertEquals("sms:+620000000000", shadowOf(app).getNextStartedActivity().getDataString());
		click(details, "cancel");
		screen(this, "buy");
		assertEquals(List.of(1, 0), asked("infaq@mail.example"));
	}

	@Test
	public void activeSubscriptionShowsNotice() {
		MainActivity main = subscriber(this, "aktif@mail.example");
		menu(main, "Infaq");
		assertTrue(text(screen(this, "buy"), "msg").startsWith("Status langganan anda telah aktif."));
	}

	@Test
	public void pushSuccessReloadsAndOpensMain() {
		signIn("dorong@mail.example");
		// The backend marks the user subscribed before the push, so the reload the push sets off
		// already sees it.
		BackendStandIn.activate("dorong@mail.example", 12);
		Notification n = push("1", "Infaq Berhasil");
		assertTrue(MainContainer.issubscribed());
		assertEquals("Pesan 1", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void pushExpiredAndFailedOpenInfaq() {
		signIn("habis@mail.example");
		// Both failure titles open the Infaq screen, recognised by its 6-month buy button.
		assertEquals("Infaq 6 Bulan", text(tap(push("2", "Langganan Habis")), "buy"));
		assertEquals("Infaq 6 Bulan", text(tap(push("3", "Infaq Gagal")), "buy"));
	}
}
