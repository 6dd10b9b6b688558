/*
 * Handles incoming push messages by reading the id, title and message extras, updating the stored
 * subscription and posting a notification. An id of SUB_FAILED or SUB_EXPIRED opens the
 * subscription screen. Any other id opens MainActivity and reloads the main content.
 * checkPlayServices is a separate guard for an activity to call.
 */
package com.bi.kalam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bi.Util;
import com.bi.fragment.ModelFragment;
import com.bi.kalam.model.MainContainer;
import com.bi.kalam.model.Subscribe;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	public static final int SUB_SUCCESS = 1;
	public static final int SUB_EXPIRED = 2;
	public static final int SUB_FAILED = 3;

	public static boolean checkPlayServices(Activity act) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// 9000 is the request code for the error dialog.
				GooglePlayServicesUtil.getErrorDialog(resultCode, act, 9000).show();
			} else {
				Util.toast(act, "This device is not supported.");
				act.finish();
			}
			// Returns false both when the recoverable-error dialog is shown and when the activity
			// is finished.
			return false;
		}
		return true;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Bundle b = intent.getExtras();
		int id = Integer.valueOf(b.getString("id"));
		String title = b.getString("title");
		String message = b.getString("message");
		Log.w("RES:GCM:", "" + toMap(b));
		Intent i;
		Subscribe sub = Util.get(Subscribe.class);
		// Every id except SUB_EXPIRED resets sub_choice to 0 and saves the subscription, so an
		// expired one keeps its choice.
		if (id != SUB_EXPIRED) {
			sub.sub_choice = 0;
			Util.setInstance(sub);
		}
		if (id == SUB_FAILED || id == SUB_EXPIRED)
			i = ModelFragment.initIntent(ctx, sub);
		else {
			i = new Intent(ctx, MainActivity.class);
			Util.get(MainContainer.class).reload((Context) null);
		}
		// Appending "" turns a missing extra into the text "null".
		Util.showNotification(ctx, i, title + "", message + "", false, -1);
	}

	private HashMap<String, Object> toMap(Bundle b) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		for (String k : b.keySet()) {
			result.put(k, b.get(k));
		}
		return result;
	}
}
