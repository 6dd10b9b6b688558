// Stands in for the Facebook SDK's Session: a sign-in that signs nobody in unless a test hands it a user (setTestUser).
package com.facebook;

import android.app.Activity;

import com.facebook.model.GraphUser;

public class Session {

	public interface StatusCallback {
		/** exception is set when the session could not be opened. */
		void call(Session session, Exception exception);
	}

	public interface GraphUserCallback {
		/** user is null when nobody is signed in. */
		void onCompleted(GraphUser user);
	}

	private static GraphUser testUser;
	private final GraphUser user;

	private Session(GraphUser user) {
		this.user = user;
	}

	/** For tests only: the user the next sessions sign in, or null for none. */
	public static void setTestUser(GraphUser user) {
		testUser = user;
	}

	/** Opens the active session and reports it to callback at once. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		// Ignores activity and allowLoginUI and never shows a login screen, unlike the Facebook
		// SDK, which can show one when allowLoginUI is true.
		Session s = new Session(testUser);
		if (callback != null)
			callback.call(s, s.isOpened() ? null : new Exception("Facebook login failed"));
		return s;
	}

	public boolean isOpened() {
		return user != null;
	}

	/** The "me" request: hands the signed-in user, or null, to callback. */
	public void requestMe(GraphUserCallback callback) {
		callback.onCompleted(user);
	}
}
