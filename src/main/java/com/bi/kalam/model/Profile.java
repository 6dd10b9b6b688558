/*
 * Holds the signed-in user and drives the login screens. A Google account choice or a Facebook
 * user both lead to signin, which runs on a background task. signin registers for push messages,
 * calls the login request, keeps the returned token and stores this profile. Signing out deletes
 * the stored state and restarts at the splash screen. Other requests attach the token as an API
 * key through setUserData.
 */
package com.bi.kalam.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bi.Request;
import com.bi.Util;
import com.bi.kalam.Constant;
import com.bi.kalam.MainActivity;
import com.bi.kalam.R;
import com.bi.kalam.SplashScreen;
import com.bi.model.Model;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

public class Profile extends Model {

	private static final long serialVersionUID = 987490571195930950L;
	public static List<Model> pager;
	/**
	 * A non-empty username is what the screens treat as signed in. token is the API key returned
	 * by the login request.
	 */
	public String username, token, gcm;
	/**
	 * The app version recorded at sign-in. isSignin compares it with the running version.
	 */
	public int appv;

	@Override
	public CharSequence getTitle() {
		return "Profile";
	}
	public String getusername() { return username; }
	@Override
	public int getLayout() {
		return R.layout.login;
	}
	public void finish(View v) {
		Util.touchAlpha(v);
	}
	/**
	 * Opens the sign-in screen when nobody is signed in. Otherwise it signs out at once, with no
	 * confirmation, unlike logout.
	 */
	public void clickloginButton(View v) {
		if (isEmpty(username)) showAsActivity(v.getContext(), R.layout.signin, "Sign-In");
		else signout(v.getContext());
	}
	public void login(View v) {
		form(v);
	}
	public void register(View v) {
		form(v);
	}
	/**
	 * Asks the user first and signs out only when the answer is true.
	 */
	public static void logout(final Context ctx) {
		Util.showConfirmationDialog(ctx, "Log out dari aplikasi ini ?", "Lanjut", "Batal", new Util.ReturnInterface<Boolean>() {
			@Override
			public void get(Boolean obj) {
				if(obj) signout(ctx);
			}
		});
	}
	/**
	 * Deletes the stored profile, the stored contents with their bookmarks and recent items, and what
	 * the shared reload request last sent, restarts at the splash screen and finishes the caller.
	 * ctx must be an Activity or the cast throws.
	 */
	public static void signout(Context ctx) {
		Util.deleteInstance(Profile.class);
		Util.deleteInstance(MainContainer.class);
		Constant.RELOAD.data = Constant.RELOAD.data2 = null;
		ctx.startActivity(new Intent(ctx, SplashScreen.class));
		((Activity)ctx).finish();
	}
	/**
	 * Fails when the profile was saved under another app version. For example, a profile saved at
	 * version 3 and read by version 4 returns false, even with a username.
	 */
	public boolean isSignin() {
		return !isEmpty(username) && appv == Util.getAppVersion();
	}
	public void clicksignup(View v) {
		showAsActivity(v.getContext(), R.layout.signup, "Sign-Up");
	}
	public void clicksignin(View v) {
		clickfinish(v);
	}
	public String getloginButton() {
		return isEmpty(username) ? "Sign-in" : "Sign-out";
	}
	/**
	 * When already signed in, it closes the screen instead of submitting the form.
	 */
	public void signin_form(View v) {
		if (isEmpty(username)) form(v);
		else clickfinish(v);
	}

	public void signup_form(View v) {
		if (isEmpty(username)) form(v);
		else clickfinish(v);
	}

	public void forget_password(View v) {
		TextView text = (TextView) v;
		// ORs the underline flag into the existing flags so that other paint flags are kept.
		text.setPaintFlags(text.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * Empty override, so this model sends nothing of its own.
	 */
	@Override
	protected void send(View vi, HashMap<String, Object> data) {
	}

	/**
	 * Installs the pressed-state image and a click handler. The click lists the device's Google
	 * accounts, and a null choice does nothing. The chosen account string is used as both email
	 * and name, with account type 1.
	 */
	public void gmail(final View v) {
		((ImageView) v).setImageDrawable(Util.getSelector(
				R.drawable.button_google, R.drawable.button_google_pressed));
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Util.chooseDialog(v.getContext(), "Choose Account",
						new Util.ReturnInterface<String>() {

							@Override
							public void get(final String choosen) {
								if (choosen != null) {
									Util.loadUntilPause(v.getContext(), "Mengambil Account Email");
									// signin makes blocking network calls, so it runs inside
									// loadTask and not on the click thread.
									Request.loadTask(v.getContext(),new Runnable() {
										@Override
										public void run() {
											Profile.this.signin(choosen, choosen, 1, v);
										}
									});
								}
							}

						}, Util.getGoogleId(v.getContext()).toArray(new String[0]));
			}

		});

	}

	/**
	 * Does blocking network calls (GCM registration, then the login request), so callers run it
	 * through Request.loadTask. On any failure setInstance is never reached and nothing is
	 * persisted; username is cleared again and a toast tells the user.
	 */
	public void signin(String email, String name, int account_type, View v) {
		try {
			// The username is set first so that the profile reads as signed in. The catch clears
			// it again if any later step throws.
			this.username = email;

			// Registration comes before the login call because its key travels in that request as
			// gcm_key.
			this.gcm = GoogleCloudMessaging.getInstance(v.getContext()).register("YOUR_GCM_SENDER_ID");
			this.appv = Util.getAppVersion();
			Profile ret = Constant.LOGIN.set("name", name).set("socmed", email).set("account_type", account_type+"").set("gcm_key", gcm).request();
			// Only the token is taken from the server's reply. The other fields of this object
			// stay as set above.
			this.token = ret.token;
			// Saved only after the token is filled in, so the stored profile always carries it.
			Util.setInstance(this);
			MainActivity.start(v.getContext());
			clickfinish(v);
		} catch (Exception e) {
			Log.w("SIGN:", Log.getStackTraceString(e));
			this.username = null;
			Util.toast(v.getContext(), Request.ERROR_CON);
		}
	}

	public void facebook(final View v) {
		((ImageView) v).setImageDrawable(Util.getSelector(
				R.drawable.button_facebook, R.drawable.button_facebook_pressed));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loginFacebook(v);
			}
		});
	}

	/**
	 * Gets a Facebook session and then its user. A null user gives a failure toast. Otherwise the
	 * Facebook id becomes the username and the display name is sent as name, with account type 2.
	 */
	public void loginFacebook(final View v) {
		Util.loadUntilPause(v.getContext(), "Mengambil Account Facebook");
		Util.getFacebookSession(getActivity(v), new Util.ReturnInterface<Session>() {
			@Override
			public void get(Session obj) {
				Log.v("Facebook:C:", ""+obj);
				Util.getLoginFacebook(obj,new Util.ReturnInterface<GraphUser>() {
					@Override
					public void get(final GraphUser user) {
						Log.v("Facebook:B:", ""+user);
						if (user != null) {
							Request.loadTask(v.getContext(),new Runnable() {
								@Override
								public void run() {
									Profile.this.signin(user.getId(), user.getName(), 2, v);
								}
							});
						} else {
							Util.toast(v.getContext(), "Pengambilan Account Gagal");
						}
					}
				});
			}
		});
	}

	/**
	 * Returns the stored profile or a new empty one. The new one is not stored until setInstance
	 * is called.
	 */
	public static Profile getCurrent() {
		Profile m = Util
				.getInstance(Profile.class);
		if (m == null)
			m = new Profile();
		return m;
	}

	public void setUserData(Map<String, Object> data) {

	}

	public void setUserData(HttpRequestBase req) {
		// Adds no header while the token is empty, for example before any sign-in.
		if(!isEmpty(token)) req.addHeader("X-API-Key",token);
	}
}
