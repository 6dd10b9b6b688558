/*
 * Shows one menu entry as a button model: with the default row layout it puts the title, styled in
 * Roboto Light through Util.font, into text1 and attaches the click listener to that text view.
 * Any other layout is bound by the parent class instead.
 */
package com.bi.model;

import android.view.View;

import com.bi.Util;
import com.bi.kalam.R;
import com.bi.kalam.TSApp;

public class Menu extends ButtonModel {
	private static final long serialVersionUID = 4477622802326223887L;
	private int layout = R.layout.item_menu;

    public Menu(String name, View.OnClickListener onClickListener) {
	super(name, 0, onClickListener);
    }

    @Override
    public boolean getData(View view, int i) {
	// Non-default layouts use ButtonModel's binding.
	if (layout != R.layout.item_menu) {
	    super.getData(view, i);
	} else {
	    if (getTitle() != null) {
        	setField(view, android.R.id.text1, getTitle());
	    }
	    if (listener != null) {
		view.findViewById(android.R.id.text1).setOnClickListener(listener);
	    }
	}
	// Returns false on both paths, whatever the parent binding returned.
	return false;
    }

    @Override
    public CharSequence getTitle() {
	return Util.font(title, TSApp.RobotoLight);
    }

    @Override
    public String toString() {
	return "" + getTitle();
    }

    @Override
    public int getLayout() {
	return layout;
    }
}
