/*
 * Main screen hosting the model fragment for TSApp.main. It sends the user to sign-in when no
 * profile exists, and back navigation returns to the beranda model before leaving.
 */
package com.bi.kalam;

import android.content.Context;
import android.os.Bundle;

import com.bi.MenuActivity;
import com.bi.Util;
import com.bi.fragment.ModelFragment;
import com.bi.kalam.model.Profile;
import com.bi.model.LoadModel;

public class MainActivity extends MenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		frag = ModelFragment.init(this, TSApp.main);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Profile.getCurrent() == null) {
			new Profile().showAsActivity(this, R.layout.intro, "Sign-In");
			super.finish();
		}
	}

	@Override
	public void finish() {
		// Back from any other model switches to beranda instead of closing.
		if (TSApp.main.currentModel == TSApp.main.beranda) super.finish();
		else TSApp.main.changeModel(TSApp.main.beranda);

	}

	/**
	 * Loads data through TSApp.main.updateData inside a LoadModel, which then opens this activity.
	 */
	public static void start(final Context ctx) {
		new LoadModel(ctx, MainActivity.class) {

			@Override
			protected boolean load(Util.ReturnInterface<Integer> update) {
				TSApp.main.updateData(ctx);
				return true;
			}
		}.showAsActivity(ctx);
	}
}
