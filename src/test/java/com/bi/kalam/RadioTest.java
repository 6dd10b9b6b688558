package com.bi.kalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.bi.kalam.model.MainContainer;
import com.bi.kalam.model.Player;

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
		waitFor(() -> radio.mp.isRunning() && !buffering.isShowing());
		click(main, "play");
		waitFor(() -> !radio.mp.isRunning());
	}

	@Test
	public void streamFailuresToast() {
		MainActivity main = signIn("radio2@mail.example");
		Player radio = MainContainer.drawer;
		String title = radio.title, uri = radio.uri;
		try {
			radio.setUri("Mati", "http://127.0.0.1:1/", new StreamingPlayer("http://127.0.0.1:1/", radio));
			click(main, "play");
			waitFor(() -> ShadowToast.showedToast("Failed to download stream, Check your internet connection"));
			String page = BackendStandIn.baseUrl() + "files/1/ads.html";
			radio.setUri("Bukan MP3", page, new StreamingPlayer(page, radio));
			click(main, "play");
			waitFor(() -> ShadowToast.showedToast("Problem  connecting to server try again later"));
			assertFalse(radio.mp.isRunning());
		} finally {
			radio.setUri(title, uri, new StreamingPlayer(uri, radio));
		}
	}
}
