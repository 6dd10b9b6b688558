/*
 * Wraps a ResolveInfo as a Model row using the itemlist layout. The label and icon are loaded once
 * from the package manager in the constructor and then returned as the title and icon. All three
 * fields are transient, so a deserialized copy holds none of them.
 */
package com.bi.model;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.bi.kalam.R;

/**
 * An app that can handle an intent, shown with its label (text1) and icon (icon).
 */
public class ActivityModel extends Model {
	private static final long serialVersionUID = -2936602591736367124L;

	public transient ResolveInfo app;
	private transient CharSequence label;
	private transient Drawable icon;

	public ActivityModel(Context ctx, ResolveInfo app) {
		this.app = app;
		label = app.loadLabel(ctx.getPackageManager());
		icon = app.loadIcon(ctx.getPackageManager());
	}

	@Override
	public CharSequence getTitle() {
		return label;
	}

	@Override
	protected Object getIcon() {
		return icon;
	}

	@Override
	public int getLayout() {
		return R.layout.itemlist;
	}
}
