// Stands in for HoloEverywhere's DialogFragment: the support library's, with HoloEverywhere's onAttach/onCreateView forms and action bar access.
package org.holoeverywhere.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

public class DialogFragment extends android.support.v4.app.DialogFragment {

	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		if (activity instanceof Activity) onAttach((Activity) activity);
	}

	public void onAttach(Activity activity) {
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(inflater instanceof LayoutInflater ? (LayoutInflater) inflater
				: new LayoutInflater(inflater, inflater.getContext()), container, savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/** The host activity, or null when not attached to a HoloEverywhere Activity. */
	public Activity getSupportActivity() {
		return getActivity() instanceof Activity ? (Activity) getActivity() : null;
	}

	public ActionBar getSupportActionBar() {
		Activity a = getSupportActivity();
		return a == null ? null : a.getSupportActionBar();
	}

	public void setTitle(CharSequence title) {
		if (getActivity() != null) getActivity().setTitle(title);
	}
}
