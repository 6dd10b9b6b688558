// Stands in for HoloEverywhere's DatePickerDialog: shows the framework date picker and hands the chosen date to the listener.
package org.holoeverywhere.widget.datetimepicker.date;

import android.widget.DatePicker;

import org.holoeverywhere.app.Activity;

public class DatePickerDialog {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	private OnDateSetListener listener;
	private int year, month, day;

	public void setOnDateSetListener(OnDateSetListener listener) {
		this.listener = listener;
	}

	/** monthOfYear is zero-based, as in Calendar. */
	public void setDate(int year, int monthOfYear, int dayOfMonth) {
		this.year = year;
		this.month = monthOfYear;
		this.day = dayOfMonth;
	}

	public void show(Activity activity) {
		new android.app.DatePickerDialog(activity, new android.app.DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int y, int m, int d) {
				// the next show starts from the chosen date
				setDate(y, m, d);
				if (listener != null) listener.onDateSet(DatePickerDialog.this, y, m, d);
			}
		}, year, month, day).show();
	}
}
