/*
 * List adapter for an empty state: it reports zero items, supplies a placeholder text that uses
 * the default font when one is set, and stretches any view it builds to its parent's height.
 */
package com.bi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bi.Util;

public class EmptyAdapter extends ArrayAdapter<CharSequence> {

	private String text = "...";

	public EmptyAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}

	public EmptyAdapter(Context context, int layout) {
		super(context, layout, android.R.id.text1);
	}

	public EmptyAdapter(Context context, int layout, String text) {
		super(context, layout, android.R.id.text1);
		this.text = text;
	}

	@Override
	public int getCount() {
		// Zero items keeps the list empty whatever data the adapter holds.
		return 0;
	}

	@Override
	public CharSequence getItem(int position) {
		return Util.defaultFont != null ? Util.setSpannableFont(text) : text;
	}

	@Override
	public View getView(int position, final View convertView, ViewGroup parent) {
		// The superclass reads getItem for this row, so the row shows the placeholder text.
		final View v = super.getView(position, convertView, parent);

		// The callback receives a ViewGroup and copies that group's height onto the row, so the
		// text fills the area.
		Util.onViewUp(parent, new Util.ReturnInterface<ViewGroup>() {
			@Override
			public void get(ViewGroup obj) {
				ViewGroup.LayoutParams param = v.getLayoutParams();
				param.height = obj.getHeight();
				v.setLayoutParams(param);
			}
		});

		return v;
	}
}
