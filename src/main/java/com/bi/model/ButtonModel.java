/*
 * A button or menu entry holding a title, an icon resource and a click listener, which getData
 * binds onto a row view. It wires the click, puts the icon into an ImageView, either the
 * android.R.id.icon child or the row itself, and the title into a TextView. When no ImageView is
 * found the icon is drawn left of the text instead. setEnabled rebinds through updateView only
 * when the value changes.
 */
package com.bi.model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bi.Util;
import com.bi.kalam.R;

public class ButtonModel extends Model {
    private static final long serialVersionUID = 8463467236246240416L;

	public String title;
    /**
     * The icon defaults to the system app icon; a layout of -1 lets getLayout choose.
     */
    public int icon = android.R.drawable.sym_def_app_icon, layout = -1;

    /**
     * A blank, disabled entry with icon 0, which binds as a transparent image.
     */
    public ButtonModel() { this.title = ""; this.icon = 0; enabled = false; }
    public ButtonModel(int icon) { this.icon = icon; }
    public ButtonModel(String title) { this.title = title; }
    public ButtonModel(String title, int icon) { this.title = title; this.icon = icon; }
    /**
     * Wraps the callback so it receives this model rather than the clicked view.
     */
    public ButtonModel(String title, int icon, final Util.ReturnInterface<ButtonModel> onClick) {
        this.title = title;
        this.icon = icon;
        this.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) { onClick.get(ButtonModel.this); }
        };
	}

	public transient View.OnClickListener listener;
    public ButtonModel(String title, int icon, View.OnClickListener listener) { this.title = title; this.icon = icon; this.listener = listener; }
    
    private transient boolean enabled = true;
    public void setEnabled(boolean enabled) {
    	if (this.enabled != enabled) {
    		this.enabled = enabled;
    		updateView();
    	}
	}
    
    @Override
    public CharSequence getTitle() {
        return title;
    }
    
    public transient View v;
    
    @Override
    public boolean getData(View view, int position) {
    	v = view;
		// The wrapper reads listener at click time, so a later replacement takes effect without
		// rebinding, as long as a listener was set at bind time.
		if (listener != null) v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
            }
        });
		
		boolean has_icon = false;
		
		View temp = view.findViewById(android.R.id.icon);
		// v starts as the row itself and moves to the icon child when one exists.
		if (temp != null) v = temp;
        if (v instanceof ImageView) {
        	has_icon = true;
        	// An icon of 0 or less shows transparent; with a listener the icon goes through
        	// Util.setSelector with gray and is sized 40 by 40.
        	if (icon > 0) {
        		if (listener != null) {
        			Drawable d = Util.setSelector(icon, Color.GRAY);
                    d.setBounds(0, 0, 40, 40);
        			((ImageView) v).setImageDrawable(d);
        		} else ((ImageView) v).setImageResource(icon);
        	} else ((ImageView) v).setImageResource(android.R.color.transparent);
        }
        
		temp = view.findViewById(R.id.title);
		// Without a title child, v stays as the icon view or the row, and the TextView test
		// applies to that.
		if (temp != null) v = temp;
        if (v instanceof TextView) {
            ((TextView) v).setText(title);
            if (!has_icon && icon > 0) {
            	Drawable d = Util.setSelector(icon, Color.WHITE);
                d.setBounds(0, 0, 40, 40);
                ((TextView) v).setCompoundDrawables(d, null, null, null);
            }
        }
        
        view.setEnabled(enabled);
        
        return false;
    }
    
	@Override
	public int getLayout() {
		// layout wins when positive; otherwise a titled entry uses item_menu and an untitled one
		// the icon layout.
		return layout > 0? layout: title != null? R.layout.item_menu: R.layout.icon;
	}
	
    @Override
    public String getId() {
        // Titled entries use Model's id; untitled ones use the icon resource number.
        return "" + (title != null? super.getId(): icon);
    }
    
}
