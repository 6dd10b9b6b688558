/*
 * Tests of the launcher: what it shows when signed out, the direct start to the main screen when
 * signed in, Google and Facebook sign-ins with what they register on the backend, and the failure
 * paths that leave nobody signed in. Facebook sign-in is driven through Session.setTestUser, which
 * is reset after each use.
 */
package com.bi.kalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bi.Request;
import com.bi.kalam.model.Profile;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendStandIn;

public class SignInTest extends AppTest {
	/**
	 * Each call builds a new launcher, as a cold start would.
	 */
	private Activity splash() {
		return Robolectric.buildActivity(SplashScreen.class).setup().get();
	}

	// Signed out: the intro pages, then the sign-in page; nothing else opens.
	@Test
	public void startSignedOutShowsIntroAndSignInPage() {
		Activity splash = splash();
		ViewPager pager = view(splash, "pager");
		// Five pages, four with an icon; the sign-in buttons are on the fifth, at index 4.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(4, views(splash, "icon").size());
		for (View v : views(splash, "icon")) assertNotNull(((ImageView) v).getDrawable());
		pager.setCurrentItem(4);
		assertNotNull(view(splash, "gmail"));
		assertNotNull(view(splash, "facebook"));
		// Signed out, the launcher starts nothing by itself.
		assertNull(next());
	}

	// Signed in: the start loads the contents and opens the main screen; an app update signs out.
	@Test
	public void startSignedInLoadsContentsAndOpensMainScreen() {
		signIn("dewi@mail.example");
		// Added after sign-in, so only the next start can pick it up.
		BackendStandIn.putTrip("{id:20,category_id:'2',title:'Surat Al-Kautsar',update_date:'2014-06-01 08:00:00',duration:'00:02',file:'trip.mp3',thumbnail:'thumb.png'}");
		MainActivity main;
		try {
			Activity splash = splash();
			// Signed in, the launcher shows no intro pager.
			assertTrue(views(splash, "pager").isEmpty());
			main = waitForActivity(MainActivity.class);
		} finally {
			BackendStandIn.removeTrip(20);
		}
		// The new trip leads the Murottal row, which shows the start reloaded contents.
		assertEquals("Surat Al-Kautsar", MainScreenTest.row(main, "Murottal").get(0));

		// A higher installed versionCode makes the launcher treat the app as updated; it is
		// expected to sign out and show the sign-in page again.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode += 1;
		Activity splash = splash();
		assertNotNull(view(splash, "gmail"));
		assertNull(next());
	}

	// The chosen Google account registers with its push token and opens the main screen.
	@Test
	public void googleAccountSignsInAndOpensMainScreen() {
		MainActivity main = signIn("ani@mail.example");
		assertTrue(Profile.getCurrent().isSignin());
		BackendStandIn.User u = BackendStandIn.users.get("ani@mail.example");
		assertEquals("ani@mail.example", u.name);
		// Google accounts register as type "1"; Facebook ones register as "2", as the test below
		// checks.
		assertEquals("1", u.account_type);
		assertFalse(u.gcm_key.isEmpty());
		assertFalse(MainScreenTest.row(main, "Kajian").isEmpty());
	}

	// A register that fails tells the user and signs nobody in.
	@Test
	public void failedRegisterToasts() {
		shadowOf(AccountManager.get(app)).addAccount(new Account("gita@mail.example", "com.google"));
		click(splash(), "gmail");
		// Set after the chooser opens but before an account is picked, so only the register call
		// fails.
		BackendStandIn.registerDown = true;
		try {
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			waitFor(() -> ShadowToast.showedToast(Request.ERROR_CON));
		} finally {
			BackendStandIn.registerDown = false;
		}
		assertFalse(Profile.getCurrent().isSignin());
	}

	// The Facebook user signs in with account type 2 and gets the main screen.
	@Test
	public void facebookSignsIn() {
		// Only id and name are given; the backend stores the user under the id.
		Session.setTestUser(new GraphUser() {
			public String getId() { return "100001"; }
			public String getName() { return "Budi Santoso"; }
		});
		try {
			click(splash(), "facebook");
			waitForActivity(MainActivity.class);
		} finally {
			Session.setTestUser(null);
		}
		assertTrue(Profile.getCurrent().isSignin());
		BackendStandIn.User u = BackendStandIn.users.get("100001");
		assertEquals("Budi Santoso", u.name);
		assertEquals("2", u.account_type);
	}

	// A Facebook sign-in that gives no user shows the failure toast and signs nobody in.
	@Test
	public void facebookWithoutUserShowsFailureToast() {
		Session.setTestUser(null);
		click(splash(), "facebook");
		// Checked straight after the click; the looper pass below runs any posted work so next()
		// would see an activity started from it.
		assertEquals("Pengambilan Account Gagal", ShadowToast.getTextOfLatestToast());
		waitFor(() -> true);
		assertNull(next());
		assertFalse(Profile.getCurrent().isSignin());
	}
}
