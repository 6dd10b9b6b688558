/*
 * Tests of the radio in the main screen's drawer, reached through the static MainContainer.drawer:
 * start and stop, the toast for each stream fault the backend can be set to, a stop while the
 * stream connects, and the channel count of the track built for a stereo stream. The backend's
 * fault and stereo flags are static and are reset in finally blocks.
 */
package com.bi.kalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.AudioTrack;

import com.bi.kalam.model.MainContainer;
import com.bi.kalam.model.Player;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendStandIn;

public class RadioTest extends AppTest {
	@Test
	public void drawerStreamsRadio() {
		MainActivity main = signIn("radio@mail.example");
		Player radio = MainContainer.drawer;
		click(main, "play");
		ProgressDialog buffering = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Buffering...", shadowOf(buffering).getMessage());
		// The buffering dialog is expected to close once playback runs.
		waitFor(() -> radio.mp.isRunning() && !buffering.isShowing());
		// The same play button stops a running stream.
		click(main, "play");
		waitFor(() -> !radio.mp.isRunning());
	}

	@Test
	public void streamFailuresToast() {
		MainActivity main = signIn("radio2@mail.example");
		Player radio = MainContainer.drawer;
		try {
			// Each radioFault value gives its own toast text, checked in turn.
			BackendStandIn.radioFault = 1;
			click(main, "play");
			waitFor(() -> ShadowToast.showedToast("Failed to download stream, Check your internet connection"));
			BackendStandIn.radioFault = 2;
			click(main, "play");
			waitFor(() -> ShadowToast.showedToast("Problem  connecting to server try again later"));
			assertFalse(radio.mp.isRunning());
		} finally {
			BackendStandIn.radioFault = 0;
		}
	}

	// A stop while the stream still connects holds: the radio does not go on to play.
	@Test
	public void stopWhileConnectingHolds() {
		MainActivity main = signIn("radio3@mail.example");
		Player radio = MainContainer.drawer;
		// Clicked without the looper pass that click makes, so stop runs before connecting has
		// moved on.
		view(main, "play").performClick();
		radio.mp.stop();
		Dialog buffering = ShadowDialog.getLatestDialog();
		waitFor(() -> !buffering.isShowing());
		assertFalse(radio.mp.isRunning());
	}

	private static AudioTrack track(Player radio) {
		try {
			// audioTrack is private in StreamingPlayer; the cast assumes radio.mp is one.
			Field f = StreamingPlayer.class.getDeclaredField("audioTrack");
			f.setAccessible(true);
			return (AudioTrack) f.get(radio.mp);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	// A stereo stream is played on a stereo track; the test lets the stream end before the next one.
	@Test
	public void stereoStreamGetsStereoTrack() {
		MainActivity main = signIn("radio4@mail.example");
		Player radio = MainContainer.drawer;
		BackendStandIn.radioStereo = true;
		try {
			click(main, "play");
			waitFor(() -> track(radio) != null);
			// Two channels, matching the stereo stream.
			assertEquals(2, track(radio).getChannelCount());
		} finally {
			BackendStandIn.radioStereo = false;
			radio.mp.stop();
		}
		waitFor(() -> track(radio) == null);
	}
}
