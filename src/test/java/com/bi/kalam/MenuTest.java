/*
 * Tests of the sliding menu on the main screen: each entry's effect on the main screen, the
 * screens and outside links it opens, and the log-out confirmation with what it does to the
 * profile and to the next account's library. Links are checked against the data string of the next
 * started intent, which opened() consumes one at a time.
 */
package com.bi.kalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;

import com.bi.SingleModeActivity;
import com.bi.kalam.model.Profile;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendStandIn;

// A screen tall enough for the whole menu, "Log Out" included.
@Config(qualifiers = "h720dp")
public class MenuTest extends AppTest {
	/**
	 * Consumes the next started intent; when nothing was started the null result throws, which
	 * fails the test.
	 */
	private String opened() {
		return shadowOf(app).getNextStartedActivity().getDataString();
	}

	// Each menu entry opens its screen or link and closes the menu; back returns to beranda.
	@Test
	public void menuOpensScreensAndLinks() {
		MainActivity main = signIn("fajar@mail.example");
		menu(main, "Perpustakaan Saya");
		assertEquals("Perpustakaan Saya", MainScreenTest.title(main));
		assertEquals("Belum Ada Item Pada List Ini", text(main, "empty"));
		assertTrue(views(main, "list").isEmpty());
		// Back: the platform finishes the activity (Robolectric's onBackPressed skips the app's finish()).
		main.finish();
		waitFor(() -> true);
		// finish on the library screen is expected to return to Discover and keep main running.
		assertFalse(main.isFinishing());
		assertEquals("Discover", MainScreenTest.title(main));
		menu(main, "Perpustakaan Saya");
		menu(main, "Beranda");
		assertEquals("Discover", MainScreenTest.title(main));
		assertFalse(views(main, "beranda").isEmpty());

		menu(main, "Toko Contoh");
		// The shop entry opens its link elsewhere and leaves a wait dialog on main.
		assertEquals("http://shop.example/", opened());
		assertEquals("Mohon Menunggu", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

		menu(main, "Tentang Kami");
		Activity about = waitForActivity(SingleModeActivity.class);
		assertEquals("Tentang Kami", about.getTitle().toString());
		String[][] links = { { "email", "mailto:contact@radio.example" }, { "web", "http://radio.example" },
				{ "fb", "https://www.facebook.com/exampleradio" }, { "twitter", "https://twitter.com/exampleradio" },
				{ "youtube", "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID" } };
		// Checked one link per click, since opened() takes the started intents one by one.
		for (String[] l : links) {
			click(about, l[0]);
			assertEquals(l[1], opened());
		}

		menu(main, "Tutorial");
		Activity intro = waitForActivity(SingleModeActivity.class);
		ViewPager pager = view(intro, "pager");
		assertEquals(4, pager.getAdapter().getCount());
		// views finds only visible views, and end is expected on the last of the four pages.
		pager.setCurrentItem(3);
		click(intro, "end");
		assertTrue(intro.isFinishing());

		menu(main, "Infaq");
		Activity infaq = waitForActivity(SingleModeActivity.class);
		assertEquals("Infaq", infaq.getTitle().toString());
		assertFalse(views(infaq, "buy2").isEmpty());
		main.finish();
		// Back on Discover with no sub-screen, finish really ends main, unlike before.
		assertTrue(main.isFinishing());
	}

	// "Log Out" asks first; "Batal" keeps the user, "Lanjut" deletes the profile and shows sign-in;
	// the next account starts with an empty library.
	@Test
	public void logOutConfirmsThenSignsOut() {
		MainActivity main = signIn("gita@mail.example");
		for (String trip : new String[] { "Tafsir Al-Fatihah", "Sabar dan Syukur" }) {
			Activity detail = open(main, trip);
			// wish is expected to bookmark the trip on the backend; the wait below checks that
			// both arrived.
			click(detail, "wish");
			detail.finish();
		}
		waitFor(() -> BackendStandIn.users.get("gita@mail.example").bookmark.size() == 2);
		menu(main, "Log Out");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Log out dari aplikasi ini ?", shadowOf(confirm).getMessage().toString());
		// The negative button is Batal.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertTrue(Profile.getCurrent().isSignin());
		assertFalse(main.isFinishing());
		// Nothing was started, so the user stays on main.
		assertNull(next());

		menu(main, "Log Out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertTrue(main.isFinishing());
		assertFalse(Profile.getCurrent().isSignin());
		// Log-out finishes main and opens the launcher on its sign-in page.
		Activity splash = waitForActivity(SplashScreen.class);
		assertFalse(views(splash, "gmail").isEmpty());

		// Clears the first account so the chooser's item 0 is the new one.
		shadowOf(AccountManager.get(app)).removeAllAccounts();
		main = signIn("hadi@mail.example");
		menu(main, "Perpustakaan Saya");
		assertEquals("Belum Ada Item Pada List Ini", text(main, "empty"));
		// The second account's library is empty on screen and on the backend, so the first
		// account's bookmarks did not carry over.
		assertTrue(BackendStandIn.users.get("hadi@mail.example").bookmark.isEmpty());
	}
}
