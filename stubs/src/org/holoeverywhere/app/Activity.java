// Stands in for HoloEverywhere's Activity: appcompat's AppCompatActivity whose inflater is HoloEverywhere's LayoutInflater.
package org.holoeverywhere.app;

import android.support.v7.app.AppCompatActivity;

import org.holoeverywhere.LayoutInflater;

public class Activity extends AppCompatActivity {
	private LayoutInflater inflater;

	@Override
	public Object getSystemService(String name) {
		if (LAYOUT_INFLATER_SERVICE.equals(name)) {
			if (inflater == null)
				inflater = new LayoutInflater((android.view.LayoutInflater) super.getSystemService(name), this);
			return inflater;
		}
		return super.getSystemService(name);
	}
}
