/*
 * Tests Request against BackendStandIn, checking each result both in the returned value and in
 * what the backend recorded in its users, uploads and events. The tests cover synchronous GETs,
 * multipart POSTs with fields and a file, error replies, TypeToken parsing, the asynchronous
 * delivery modes and the stored queue of persistent requests. The persistent test relies on its
 * order of steps. Requests are queued before a user is signed in, so they stay saved. The
 * in-memory queue is then dropped, so startPendingRequest must read it back from storage.
 */
package com.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;

import com.bi.kalam.AppTest;
import com.bi.kalam.model.Trip;
import com.bi.util.SimpleReceiver;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendStandIn;
import stubs.server.BackendStandIn.Event;

public class RequestTest extends AppTest {
	// A GET (url params formatted in) parsed into a class or kept raw, and multipart POSTs, one with a file.
	@Test
	public void getAndMultipartPost() throws Exception {
		// The single-argument set fills the %s, giving files/0/contents.json. With Map.class the
		// JSON comes back untyped, so categories is read as a plain List.
		Map<?, ?> contents = new Request<>("files/%s/contents.json", Map.class).set("0").request();
		assertEquals(2, ((List<?>) contents.get("categories")).size());
		// With String.class the body is returned unparsed, and a "<" is enough to tell that markup
		// came back.
		assertTrue(new Request<>("files/0/ads.html", String.class).request().contains("<"));
		// Each keyed set adds a POST field and returns the same Request, so the fields add up
		// along the chain.
		Map<?, ?> reg = new Request<>("register", Map.class).set("socmed", "rina@mail.example").set("name", "Rina")
				.set("account_type", "google").set("gcm_key", "g-1").request();
		assertEquals("rina@mail.example", reg.get("username"));
		assertEquals("Rina", BackendStandIn.users.get("rina@mail.example").name);
		// Files.writeString returns the Path it wrote, so the file exists with known text before
		// it is attached.
		File f = Files.writeString(new File(app.getCacheDir(), "lampiran.txt").toPath(), "isi lampiran").toFile();
		// A File value makes the body carry the file, and the backend records the file's text
		// rather than its name, hence "isi lampiran" in the next check.
		assertTrue(new Request<>("api/upload", String.class).set("note", "kedua").set("kind", "catatan").set("file", f).request().contains("\"success\":true"));
		assertTrue(BackendStandIn.uploads.contains(Map.of("note", "kedua", "kind", "catatan", "file", "isi lampiran")));
	}

	// A Status error is toasted and gives null; a value set to null is left out of the POST.
	@Test
	public void statusErrorIsToastedAndGivesNull() {
		// The later set of name to null drops the earlier "X", so the backend finds name missing.
		// request returns null instead of throwing, and because a context was given, the message
		// is toasted.
		assertNull(new Request<>("register", Map.class).context(app).set("socmed", "x@mail.example").set("name", "X").set("name", null).request());
		assertEquals("Data tidak lengkap: name", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The generic field can only be filled with Trip objects if the full type from the TypeToken
	 * reaches the parser.
	 */
	static class Listed<E> {
		List<E> trips;
	}

	// A TypeToken's type arguments are kept: the trips come back as Trip models.
	@Test
	public void typeTokenKeepsItsTypeArguments() {
		Listed<Trip> l = new Request<>("files/%s/contents.json", new TypeToken<Listed<Trip>>() {}).set("0").request();
		// Reading title performs a cast to Trip on the list element, so this line fails if the
		// elements came back untyped.
		assertEquals("Adab Menuntut Ilmu", l.trips.get(0).title);
	}

	// Modes 0 (loading screen), 1 (loading thread), 2 (progress dialog) and no context all deliver.
	@Test
	public void asyncModesDeliverTheResult() {
		Activity act = Robolectric.buildActivity(SingleModeActivity.class).setup().get();
		// A copy-on-write list, since results may be added from another thread while waitFor reads
		// the size.
		List<String> got = new CopyOnWriteArrayList<>();
		Request<String> r = new Request<>("files/0/ads.html", String.class);
		r.requestAsync(act, got::add, 0);
		// Mode 0 opens a loading activity, and the test waits for it to appear and then to finish
		// once the result is delivered.
		Activity loading = waitForActivity(SingleModeActivity.class);
		waitFor(() -> got.size() == 1 && loading.isFinishing());
		r.requestAsync(act, got::add, 1);
		waitFor(() -> got.size() == 2);
		r.requestAsync(act, got::add, 2);
		// Mode 2 shows a ProgressDialog, which must be dismissed once the result arrives.
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> got.size() == 3 && !d.isShowing());
		for (String s : got) assertTrue(s.contains("<"));
		// Without a context or callback, the only sign of delivery is the user the backend
		// registers.
		new Request<>("register", Map.class).set("socmed", "async@mail.example").set("name", "A").set("account_type", "google")
				.set("gcm_key", "g-2").requestAsync();
		waitFor(() -> BackendStandIn.users.containsKey("async@mail.example"));
	}

	// A failed persistent request stays saved at the head of the queue; a retry after a restart sends all in order.
	@Test
	public void persistentRequestsWaitInOrderUntilTheyGoThrough() {
		List<Object> heard = new CopyOnWriteArrayList<>();
		// The receiver listens on the same name, "events", that the persistent requests use, so it
		// hears only requests that went through.
		new SimpleReceiver<Object>(app, "events") {
			public void onReceive(Object o) {
				heard.add(o);
			}
		};
		new Request<>("api/event", Request.Status.class).set("type", "2").set("content_id", "3").persistentRequest(app, "events");
		new Request<>("api/event", Request.Status.class).set("type", "3").set("content_id", "4").persistentRequest(app, "events");
		// A null pendingThread means the sending attempt has ended, so the queue can be checked.
		waitFor(() -> Request.pendingThread == null);
		// Both requests failed before sign-in and so both remain in the stored queue.
		assertEquals(2, Util.getVar("persistentRequests", ArrayList.class, null).size());
		assertTrue(heard.isEmpty());
		signIn("queue@mail.example");
		Request.persistentRequests = null; // as after a restart: the queue is read back from storage
		Request.startPendingRequest(app);
		waitFor(() -> heard.size() == 2);
		List<Event> sent = new ArrayList<>();
		for (Event e : BackendStandIn.events) if (e.user().equals("queue@mail.example")) sent.add(e);
		// Equal lists prove both events arrived for the signed-in user in the order they were
		// queued.
		assertEquals(List.of(new Event("queue@mail.example", 2, 3), new Event("queue@mail.example", 3, 4)), sent);
		// After success the stored queue is emptied.
		assertTrue(Util.getVar("persistentRequests", ArrayList.class, null).isEmpty());
	}
}
