/*
 * A titled form whose FormField rows are added through chained addField calls. clicksend collects
 * each field's id and current text into a map and passes it to the onSend callback, if one is set.
 * Each field shows its default only as a hint, not as entered text.
 */
package com.bi.model;

import android.view.View;
import android.widget.TextView;

import com.bi.Util;
import com.bi.kalam.R;
import com.bi.util.ListConnector;

import java.util.HashMap;
import java.util.Map;

public class FormModel extends Model {
    private String title;
    public ListConnector<FormField> list = new ListConnector<FormField>();
    public FormModel(String title, Util.ReturnInterface<Map<String, Object>> onSend) {
        this.title = title;
        this.onSend = onSend;
    }
    private transient Util.ReturnInterface<Map<String, Object>> onSend;
    
    public void clicksend(View v) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        // A repeated id keeps only the last field's value, since HashMap.put replaces it.
        for (FormField f: list) result.put(f.getId(), f.getValue());
        if (onSend != null) onSend.get(result);
    }

    public FormModel addField(String id, CharSequence name, CharSequence def) {
        list.add(new FormField(id, name, def));
        return this;
    }

    public FormModel addField(String id, CharSequence def) {
        // The display name is derived from the id by Util.idToName.
        addField(id, Util.idToName(id), def);
        return this;
    }

	@Override
	public CharSequence getTitle() {
		return title;
	}

	@Override
	public int getLayout() {
		return R.layout.form;
	}
	
	public static class FormField extends Model {
        private String id;
        public CharSequence name;
        private CharSequence def;
        public FormField(String id, CharSequence title, CharSequence def) {
            this.id = id;
            this.name = title;
            this.def = def;
        }
		@Override
		public CharSequence getTitle() {
			return name;
		}

        public transient TextView field;

        @Override
        public boolean getData(View v, int position) {
            super.getData(v, position);
            // The default is applied only once the text view is bound.
            if (field != null && def != null) {
                field.setHint(def);
            }
            return false;
        }

        @Override
		public int getLayout() {
			return R.layout.field_edittext;
		}

		@Override
		public String getId() {
			return id;
		}

		public Object getValue() {
            // field must be bound first, or this throws a NullPointerException.
            return field.getText();
		}
	}
}
