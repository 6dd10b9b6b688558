/*
 * Entry screen: a signed-in profile goes straight to the main activity; otherwise a login fragment
 * with the intro layout is shown.
 */
package com.bi.kalam;

import android.os.Bundle;

import com.bi.SingleModeActivity;
import com.bi.fragment.ModelFragment;
import com.bi.kalam.model.Profile;

public class SplashScreen extends SingleModeActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Profile.getCurrent().isSignin())
			MainActivity.start(this);
		else
			frag = ModelFragment.init(this, Profile.getCurrent(), R.layout.intro, "Login");
		super.onCreate(savedInstanceState);
	}

}
