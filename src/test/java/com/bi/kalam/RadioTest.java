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
		try {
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
}
