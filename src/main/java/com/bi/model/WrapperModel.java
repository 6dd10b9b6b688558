package com.bi.model;

import android.view.View;

/**
 * Delegates binding to the wrapped model but can override its title and layout.
 */
public class WrapperModel<T extends Model> extends Model {
	private String title;
	private T model;
	private int layout;
	/**
	 * @param title - specific title to set this model to. (for example; different from normal title)
	 */
	public WrapperModel(T in,int layout,String title) {
		this.title=title;
		this.layout=layout;
		model=in;
	}

	@Override
	public CharSequence getTitle() {
		return title != null ? title : model.getTitle();
	}

	@Override
	public int getLayout() {
		// A layout of 0 or less means the wrapped model's layout is used.
		return layout > 0 ? layout : model.getLayout();
	}

	@Override
	public boolean getData(View v, int position) {
		return model.getData(v, position);
	}

}
