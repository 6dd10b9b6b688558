/*
 * A titled list of models, each wrapped in a Check row that holds a back reference to the
 * checklist. The selection lives in one FixedSet sized by max_size and shared by all rows.
 * Checking a box or tapping a row adds or removes that Check from the set and calls updateView on
 * the checklist. getSelected unwraps the selected Checks into their models, in the set's iteration
 * order.
 */
package com.bi.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bi.kalam.R;
import com.bi.util.FixedSet;
import com.bi.util.ListConnector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Checklist<T extends Model> extends Model {
    private static final long serialVersionUID = 1689785755156548136L;
    
    public static class Check<T extends Model> extends Model implements CompoundButton.OnCheckedChangeListener {
        private static final long serialVersionUID = 1689785755156548136L;
        
        /**
         * Both references are transient, so a deserialized Check has neither its model nor its
         * checklist.
         */
        private transient T m;
        private transient Checklist<T> list;
        
        public Check(T m, Checklist<T> list) {
            this.m = m;
            this.list = list;
        }
        
        @Override
        public CharSequence getTitle() {
            return m.getTitle();
        }
        
        public void check(View v) {
            // A recycled box may still hold another Check's listener, which setChecked would fire.
            ((CheckBox) v).setOnCheckedChangeListener(null);
            ((CheckBox) v).setChecked(list.selected.contains(this));
            ((CheckBox) v).setOnCheckedChangeListener(this);
        }
        
        public void clickitem(View v) {
            // No button is involved, so null is passed; the box shows the new state when check(v)
            // runs again.
            onCheckedChanged(null, !list.selected.contains(this));
        }
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The Check itself is the set element, so the same model wrapped twice counts as two
            // entries.
            if (isChecked) list.selected.add(this);
            else list.selected.remove(this);
            list.updateView();
        }
        
        @Override
        public int getLayout() {
            return R.layout.checkbox;
        }
        
    }
    
    public transient ListConnector<Check<T>> list = new ListConnector<Check<T>>();
    public transient String title;
    
    public transient FixedSet<Check<T>> selected;
    
    public Checklist(String title, int max_size, T... list) {
        // The varargs form delegates to the list form, so both build the rows the same way.
        this(title, max_size, Arrays.asList(list));
    }
    
    public Checklist(String title, int max_size, List<T> list) {
        for (T i: list) this.list.add(new Check<T>(i, this));
        this.title = title;
        // The set's capacity is max_size.
        selected = new FixedSet<Check<T>>(max_size);
    }
    
    @Override
    public CharSequence getTitle() {
        return title;
    }
    
    @Override
    public int getLayout() {
        return R.layout.checklist_view;
    }
    
    public List<T> getSelected() {
        ArrayList<T> result = new ArrayList<T>();
        for (Check<T> i: selected) result.add(i.m);
        return result;
    }
    
}
