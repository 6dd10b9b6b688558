/*
 * Runs UploadService as the system would. The app asks for a service start, run builds the service
 * from that intent, and the results are read from BackendStandIn's uploads and the notification
 * manager. A payload map reaches the service through UploadService.DATA_MAP under its hashCode,
 * and only that key goes into the intent. The same key is also the notification id. A refused
 * upload is recognized by its notification text, and the notification's content intent is replayed
 * to retry it.
 */
package com.bi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bi.kalam.AppTest;
import com.bi.service.StartService;
import com.bi.service.UploadService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import stubs.server.BackendStandIn;

public class UploadServiceTest extends AppTest {
	private File file(String name, String text) throws IOException {
		return Files.writeString(new File(app.getCacheDir(), name).toPath(), text).toFile();
	}

	/** The system's part: runs the service for the intent the app started it with. */
	private ServiceController<UploadService> run(Intent i) {
		// The first start uses start id 1; a retry replays with start id 2.
		return Robolectric.buildService(UploadService.class, i).create().startCommand(0, 1);
	}

	static boolean uploaded(String field, String value) {
		return BackendStandIn.uploads.stream().anyMatch(u -> value.equals(u.get(field)));
	}

	private Notification shown(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** A named upload of p (file still empty) that the server refuses, as the notification then tells. */
	private ServiceController<UploadService> refusedNamedUpload(HashMap<String, Object> p, boolean clean) {
		// HashMap's hashCode depends on its entries, so p must not change between being keyed here
		// and being looked up.
		int id = p.hashCode();
		UploadService.DATA_MAP.put(id, p);
		// The empty file is what the server refuses, so writing text into it later lets a retry
		// succeed.
		ServiceController<UploadService> s = run(new Intent(app, UploadService.class).putExtra(UploadService.NAME, "Foto")
				.putExtra(UploadService.URL, System.getProperty("kalam.upload_url")).putExtra(UploadService.DATA, id).putExtra(UploadService.CLEAN_ON_FINISH, clean));
		// Appending "" turns the CharSequence, or a missing one, into a String for the comparison.
		waitFor(() -> shown(id) != null && "Foto failed, Tap to retry".equals(shown(id).extras.getCharSequence(Notification.EXTRA_TEXT) + ""));
		return s;
	}

	// An upload's fields and file reach the server, then its listener gets the reply.
	@Test
	public void uploadSendsFieldsAndFileThenCallsBack() throws Exception {
		HashMap<String, Object> p = new HashMap<>(Map.of("file", file("catatan.txt", "isi catatan"), "note", "pertama"));
		AtomicReference<String> reply = new AtomicReference<>();
		// upload only records the payload and asks for a service start; the next line plays the
		// system's part.
		UploadService.upload(app, System.getProperty("kalam.upload_url"), p, reply::set);
		run(shadowOf(app).getNextStartedService());
		// The DATA_MAP entry is removed when the upload is done, so its absence marks completion.
		waitFor(() -> reply.get() != null && UploadService.DATA_MAP.get(p.hashCode()) == null);
		assertTrue(reply.get().contains("\"success\":true"));
		assertTrue(BackendStandIn.uploads.stream().anyMatch(u -> "pertama".equals(u.get("note")) && "isi catatan".equals(u.get("file"))));
	}

	// A refused named upload is retried from its notification; success cleans the file and ends the notification.
	@Test
	public void refusedUploadIsRetriedFromItsNotification() throws Exception {
		File f = file("foto.txt", "");
		HashMap<String, Object> p = new HashMap<>(Map.of("file", f));
		ServiceController<UploadService> s = refusedNamedUpload(p, true);
		// CLEAN_ON_FINISH is true, yet a failed upload keeps its file for the retry.
		assertTrue(f.exists());
		Files.writeString(f.toPath(), "isi foto");
		// The intent saved in the notification's PendingIntent is delivered again to the same
		// service.
		s.withIntent(shadowOf(shown(p.hashCode()).contentIntent).getSavedIntent()).startCommand(0, 2);
		waitFor(() -> !f.exists() && shown(p.hashCode()) == null);
		assertTrue(uploaded("file", "isi foto"));
	}

	// The queue left when the service stops is saved (here with a payload whose missing file the check dropped);
	// after a restart, going online sends it.
	@Test
	public void savedQueueIsSentAfterRestartWhenOnline() throws Exception {
		File f = file("rekaman.txt", "");
		// Clean is false, so the file must still exist at the end. The "hilang" file is never
		// created, and destroying the service saves the queue.
		refusedNamedUpload(new HashMap<>(Map.of("file", f, "note", "tersimpan", "hilang", new File(app.getCacheDir(), "hilang.txt"))), false).destroy();
		// Clearing the map leaves the saved queue as the only source of the payload.
		UploadService.DATA_MAP.clear();
		Files.writeString(f.toPath(), "isi rekaman");
		// A connectivity broadcast is what makes the app start the service again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> true);
		run(shadowOf(app).getNextStartedService());
		waitFor(() -> uploaded("note", "tersimpan"));
		assertTrue(f.exists());
	}

	// A task added to StartService while online runs once on its update thread.
	@Test
	public void addedTaskRunsWhileOnline() {
		AtomicInteger runs = new AtomicInteger();
		// Runs is counted, so the wait fails if the task never runs and later checks would show
		// extra runs.
		StartService.addTask("hitung", ctx -> runs.incrementAndGet());
		waitFor(() -> runs.get() == 1);
	}
}
