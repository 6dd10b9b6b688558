// Stands in for HoloEverywhere's LayoutInflater: a plain inflater that resolves bare tags in android.widget and android.view.
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LayoutInflater extends android.view.LayoutInflater {
	public LayoutInflater(android.view.LayoutInflater original, Context context) {
		super(original, context);
	}

	@Override
	public android.view.LayoutInflater cloneInContext(Context newContext) {
		return new LayoutInflater(this, newContext);
	}

	@Override
	protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
		try {
			// Tags resolve to framework classes only; HoloEverywhere's inflater substitutes its
			// own widgets.
			return createView(name, "android.widget.", attrs);
		} catch (ClassNotFoundException e) {
			// android.view.
			return super.onCreateView(name, attrs);
		}
	}
}
