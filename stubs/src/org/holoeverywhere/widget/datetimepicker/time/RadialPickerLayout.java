// Stands in for HoloEverywhere's RadialPickerLayout (the time picker's view); the stand-in dialog passes none.
package org.holoeverywhere.widget.datetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;

public class RadialPickerLayout extends FrameLayout {
	public RadialPickerLayout(Context context) {
		super(context);
	}
}
