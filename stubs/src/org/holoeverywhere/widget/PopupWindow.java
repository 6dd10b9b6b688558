// Stands in for HoloEverywhere's PopupWindow: the framework PopupWindow.
package org.holoeverywhere.widget;

import android.view.View;

public class PopupWindow extends android.widget.PopupWindow {
	public PopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}
}
