// Stands in for HoloEverywhere's LayoutInflater: a plain inflater that resolves bare tags in android.widget, android.webkit and android.view.
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LayoutInflater extends android.view.LayoutInflater {
	private static final String[] PREFIXES = { "android.widget.", "android.webkit." };

	public LayoutInflater(android.view.LayoutInflater original, Context context) {
		super(original, context);
	}

	@Override
	public android.view.LayoutInflater cloneInContext(Context newContext) {
		return new LayoutInflater(this, newContext);
	}

	@Override
	protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
		for (String prefix : PREFIXES) {
			try {
				View v = createView(name, prefix, attrs);
				if (v != null) return v;
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		// android.view.
		return super.onCreateView(name, attrs);
	}
}
