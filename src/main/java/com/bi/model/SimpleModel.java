/*
 * A plain model with a title, a description, an optional icon resource and a layout, plus extra
 * values keyed by view id that getData writes into matching views.
 */
package com.bi.model;

import android.util.SparseArray;
import android.view.View;

import com.bi.kalam.R;

public class SimpleModel extends Model {
	private static final long serialVersionUID = 4477622802326223887L;
	public String f_name;
	public String f_content;
	public SparseArray<Object> map;
	private Integer icon;
	private int layout = R.layout.itemlist;

	
	public SimpleModel(Integer image,int contentLayout) {
		// The name is built from the image, so image 5 gives "Model5".
		f_name = "Model"+image;
		icon = image;
		layout = contentLayout;
	}

	public SimpleModel(Integer image, String createName, String createContent) {
		f_name = createName;
		f_content = createContent;
		icon = image;
	}

	public SimpleModel(String name) {
		f_name = name;
		f_content = "Decription";
	}
	
	public SimpleModel(String name,int contentLayout) {
		f_name = name;
		layout = contentLayout;
	}

	public SimpleModel(String name, String description,int contentLayout) {
		f_name = name;
		f_content = description;
		layout = contentLayout;
	}

	/**
	 * The map is created on first use; returning this allows chained calls such as set(a,
	 * x).set(b, y).
	 */
	public SimpleModel set(int key, Object value) {
		if(map==null)
			map=new SparseArray<Object>();
		map.put(key, value);
		return this;
	}
	
	public boolean getData(View v, int position) {
		// Only the default layout is filled field by field into the standard icon, text1 and text2
		// views; any other layout goes to the superclass. Map entries are applied afterwards in
		// either case, and the result is always false.
		if (layout != R.layout.itemlist)
			super.getData(v, position);
		else {
			if (icon != null)
				setField(v, android.R.id.icon, icon);
			if (getTitle() != null)
				setField(v, android.R.id.text1, getTitle());
			if (getDescription() != null)
				setField(v, android.R.id.text2, getDescription());
		}
		if (map != null) {
			for (int x = 0; x < map.size(); x++)
				setField(v, map.keyAt(x), map.valueAt(x));
		}
		return false;
	}

	@Override
	protected Object getIcon() {
		return icon;
	}

	public String getTitle() {
		return f_name;
	}

	public void setTitle(String title) {
		f_name = title;
	}

	public void setDescription(String desc) {
		f_content = desc;
	}

	public void setIcon(Integer icon) {
		this.icon = icon;
	}

	@Override
	public int getLayout() {
		return layout;
	}
	
	@Override
	public String toString() {
		return getTitle();
	}

	@Override
	public String getDescription() {
		return f_content;
	}

	public void setLayout(int layout) {
		this.layout=layout;
		
	}
}
