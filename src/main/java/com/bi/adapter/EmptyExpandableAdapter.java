/*
 * Expandable-list adapter whose data is built from one pair of a placeholder text and an empty
 * list, giving a single group title with no children.
 */
package com.bi.adapter;

import android.content.Context;

import com.bi.Util;

import java.util.ArrayList;

public class EmptyExpandableAdapter extends SimpleExpandableAdapter<String, String> {
	private static String text = "No item in this list";

	public EmptyExpandableAdapter(Context context) {
		super(context, Util.asMap(Util.p(text, new ArrayList<String>())));
	}

	public EmptyExpandableAdapter(Context context, int layout) {
		super(context, Util.asMap(Util.p(text, new ArrayList<String>())), layout, android.R.layout.simple_list_item_1);
	}

	/**
	 * The given text labels the group in place of the default; the static field is left unchanged.
	 */
	public EmptyExpandableAdapter(Context context, int layout, String text) {
		super(context, Util.asMap(Util.p(text, new ArrayList<String>())), layout, android.R.layout.simple_list_item_1);
	}
}
