/*
 * Tests trip playback with Robolectric's ShadowMediaPlayer. host() adds every MediaPlayer the app
 * creates to players, in the order they are made. It also makes each stream's info (2000 ms long,
 * no preparation delay) wait on the latch held in buffering. That latch starts at zero, so
 * preparation goes straight through unless a test swaps in a closed one, as playWhileBuffering
 * does. plays counts type-1 events for one content id from one address, and tap sends a down and
 * up pair at an x position on a view.
 */
package com.bi.kalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bi.Util;
import com.bi.kalam.model.MainContainer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.BackendStandIn;

public class TripTest extends AppTest {
	/**
	 * JUnit makes a new test instance for each test, so every test starts with an empty list.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	/**
	 * Holds the latch that the media info provider waits on; a count of 0 lets preparation go
	 * ahead at once.
	 */
	private final AtomicReference<CountDownLatch> buffering = new AtomicReference<>(new CountDownLatch(0));

	@Before
	public void host() {
		// The host's media: each stream is 2 s long and its info arrives once the test ends its buffering.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try {
				// Blocks the thread that prepares the player until the test counts the current
				// latch down.
				buffering.get().await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// A 2000 ms duration, shown as 00:02, and a preparation delay of 0.
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
	}

	/** Opens the trip while its stream buffers, taps play, then lets the stream come in. */
	private Activity playWhileBuffering(Activity main, String title) {
		CountDownLatch gate = new CountDownLatch(1);
		// Set before open, so the new player's preparation waits until gate.countDown.
		buffering.set(gate);
		Activity detail = open(main, title);
		click(detail, "play");
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog must be showing while the stream is held back.
		assertTrue(loading.isShowing());
		gate.countDown();
		// The player just made for this trip is the last one in the list.
		MediaPlayer mp = players.get(players.size() - 1);
		waitFor(() -> mp.isPlaying() && !loading.isShowing());
		return detail;
	}

	private static long plays(int id) {
		// Counts only type-1 events from the address that tripDetailPlaysOnePlayerAtATime signs in
		// with, so events from other tests are not counted.
		return BackendStandIn.events.stream().filter(e -> e.type() == 1 && e.content_id() == id && e.user().equals("hana@mail.example")).count();
	}

	private static void tap(View v, float x) {
		long t = SystemClock.uptimeMillis();
		// Both events share one time and sit at the view's vertical middle, so the view receives a
		// single tap at x.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
	}

	// Title [duration], thumbnail, plays only when tapped, one PLAY event, seek bar and times,
	// recent, one player at a time.
	@Test
	public void tripDetailPlaysOnePlayerAtATime() throws InterruptedException {
		MainActivity main = signIn("hana@mail.example");
		Activity detail = open(main, "Tafsir Al-Fatihah");
		MediaPlayer first = players.get(0);
		waitFor(() -> shadowOf(first).getState() == ShadowMediaPlayer.State.PREPARED);
		// After preparation, 200 ms and the pending main-thread work go by, to show that playback
		// does not start on its own.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(first.isPlaying());
		click(detail, "play");
		assertTrue(first.isPlaying());
		// The title adds the duration from MediaInfo: 2000 ms gives [00:02].
		assertEquals("Tafsir Al-Fatihah [00:02]", text(detail, "title_detail"));
		assertEquals("00:02", text(detail, "t_duration"));
		ImageView thumb = view(detail, "avatar");
		// Waits until the thumbnail has loaded and exactly one play event has been sent.
		waitFor(() -> thumb.getDrawable() != null && plays(6) == 1);

		// Moves the main looper's clock on by 1500 ms. The bar's maximum equals the duration in
		// ms, and its progress must now be past 1400.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		SeekBar bar = view(detail, "progress");
		assertEquals(2000, bar.getMax());
		assertTrue(bar.getProgress() > 1400);
		// c_duration uses another format than t_duration: 0:01 against 00:02.
		assertEquals("0:01", text(detail, "c_duration"));
		// Taps a quarter of the way across the track between the paddings. A quarter of 2000 ms is
		// 500 ms, so the position must drop below 1000.
		tap(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 4f);
		waitFor(() -> first.getCurrentPosition() < 1000);
		waitFor(() -> MainScreenTest.row(main, "Recent").equals(List.of("Tafsir Al-Fatihah")));

		// Pressing play again pauses the player, and the next press resumes it.
		click(detail, "play");
		assertFalse(first.isPlaying());
		click(detail, "play");
		assertTrue(first.isPlaying());

		playWhileBuffering(main, "Sabar dan Syukur");
		// Starting a second trip pauses the first. Content 5 then gets its own play event, while
		// content 6 keeps only one, so resuming did not count as a new play.
		assertFalse(first.isPlaying());
		waitFor(() -> plays(5) == 1);
		assertEquals(1, plays(6));
	}

	// A trip whose file cannot be fetched tells the user, and its player is not kept.
	@Test
	public void unreachableFileToastsAndIsNotKept() {
		MainActivity main = signIn("ika@mail.example");
		// The file URL of the trip found under 6 in MainContainer's contents.
		String file = Util.get(MainContainer.class).contents.get(6).file;
		// Makes ShadowMediaPlayer throw IOException when that URL is set as a data source.
		ShadowMediaPlayer.addException(DataSource.toDataSource(file), new IOException("unreachable"));
		open(main, "Tafsir Al-Fatihah");
		waitFor(() -> ShadowToast.showedToast("Failed to download stream, Check your internet connection"));
		// DefaultPlayer.players is keyed by file, and it keeps no player for the trip that failed.
		assertFalse(DefaultPlayer.players.containsKey(file));
	}

	// Reopening a trip moves the position updates to the new screen; the old bar gets none.
	@Test
	public void reopenedTripUpdatesOnlyItsNewBar() {
		MainActivity main = signIn("joko@mail.example");
		Activity first = open(main, "Tafsir Al-Fatihah");
		SeekBar old = view(first, "progress");
		// The finished screen's bar is kept so the test can check later that it receives no
		// updates.
		first.finish();
		Activity detail = open(main, "Tafsir Al-Fatihah");
		// Waits until the first player created is prepared before pressing play.
		waitFor(() -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.PREPARED);
		click(detail, "play");
		// 500 ms of main-looper time lets position updates run, and only the new screen's bar
		// moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(((SeekBar) view(detail, "progress")).getProgress() > 0);
		assertEquals(0, old.getProgress());
	}
}
