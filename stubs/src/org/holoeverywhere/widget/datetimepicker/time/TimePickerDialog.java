// Stands in for HoloEverywhere's TimePickerDialog: shows the framework 24-hour time picker and hands the chosen time to the listener.
package org.holoeverywhere.widget.datetimepicker.time;

import android.widget.TimePicker;

import org.holoeverywhere.app.Activity;

public class TimePickerDialog {

	public interface OnTimeSetListener {
		/** view is null here: the framework picker has no RadialPickerLayout. */
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	private OnTimeSetListener listener;
	private int hour, minute;

	public void setOnTimeSetListener(OnTimeSetListener listener) {
		this.listener = listener;
	}

	public void setTime(int hourOfDay, int minute) {
		this.hour = hourOfDay;
		this.minute = minute;
	}

	public void show(Activity activity) {
		// Always opens in 24-hour mode; the library's dialog lets its caller choose 12- or 24-hour
		// mode.
		new android.app.TimePickerDialog(activity, new android.app.TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int h, int m) {
				setTime(h, m);
				if (listener != null) listener.onTimeSet(null, h, m);
			}
		}, hour, minute, true).show();
	}
}
