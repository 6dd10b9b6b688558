/*
 * A titled content box shown either as text with an optional image, using the box layout, or as a
 * list of models, using box_2; the constructor picks the layout.
 */
package com.bi.model;

import com.bi.kalam.R;

import java.util.List;

public class Detail extends Model {
    private static final long serialVersionUID = -8324110158882456365L;

	public String title, text, img;
	public List<? extends Model> list;
	private int layout;

    @Override
	public CharSequence getTitle() {
		return title;
	}
    
    @Override
    protected Object getIcon() {
        return R.drawable.canvas;
    }

	public Object getlist() {
		// Gives Boolean false instead of the list when Model.isEmpty reports it empty.
		return isEmpty(list)? false: list;
	}
	
	public Detail(String title, String content) {
		this(title, content, null);
	}
    
    public Detail(String title, String content, String img) {
        this.title = title;
        this.text = content;
        this.img = img;
        this.layout = R.layout.box;
    }
	
	public Detail(String title, List<? extends Model> content) {
		this.title = title;
		this.list = content;
		this.layout = R.layout.box_2;
	}
	
	@Override
	public int getLayout() {
		return layout;
	}

    @Override
	public Object geticon() {
	    return img;
	}
	
}
