/*
 * Drives an ExpandableListView from a map of groups to child lists, or from any lists a subclass
 * returns by overriding getGroups and getChildren. Every count, item and view lookup goes through
 * those two methods, so a subclass only has to replace them. Group order is a snapshot of the
 * map's keys, taken at construction and again on notifyDataSetChanged. getView turns items into
 * rows: a Model binds itself, and anything else is inflated and given its text.
 */
package com.bi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bi.Util;
import com.bi.kalam.R;
import com.bi.model.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Groups are the map's keys and children the list of each key. Models bind themselves to the
 * layout; other items show their text in text1.
 */
public class SimpleExpandableAdapter<G, C> extends BaseExpandableListAdapter {

	protected final Context context;
	private final Map<G, List<C>> map;
	/**
	 * A copy of the key order, so positions stay fixed between refreshes; it follows whatever
	 * order the map's key set gives.
	 */
	private final List<G> groups = new ArrayList<G>();
	private int groupLayout = android.R.layout.simple_expandable_list_item_1;
	private int childLayout = android.R.layout.simple_list_item_1;
	private ExpandableListView.OnGroupClickListener listener;

	public SimpleExpandableAdapter(Context context, Map<G, List<C>> map) {
		this.context = context;
		this.map = map;
		// With a null map the list stays empty, and content comes only from a subclass that
		// overrides getGroups and getChildren.
		if (map != null)
			groups.addAll(map.keySet());
	}

	/**
	 * A layout that is not positive keeps the default one.
	 */
	public SimpleExpandableAdapter(Context context, Map<G, List<C>> map, int groupLayout, int childLayout) {
		this(context, map);
		if (groupLayout > 0)
			this.groupLayout = groupLayout;
		if (childLayout > 0)
			this.childLayout = childLayout;
	}

	/**
	 * Handed to the ExpandableListView showing this adapter once it asks for a group view.
	 */
	public void setListener(ExpandableListView.OnGroupClickListener listener) {
		this.listener = listener;
	}

	protected List<G> getGroups() {
		return groups;
	}

	protected List<C> getChildren(int groupPosition) {
		// A group whose key maps to null shows no children instead of failing.
		List<C> l = map.get(getGroup(groupPosition));
		return l != null ? l : Collections.<C> emptyList();
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-reads the keys so that groups added to or removed from the map since the last refresh
		// appear; this must be called after the map changes.
		if (map != null) {
			groups.clear();
			groups.addAll(map.keySet());
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return getGroups().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getChildren(groupPosition).size();
	}

	@Override
	public G getGroup(int groupPosition) {
		return getGroups().get(groupPosition);
	}

	@Override
	public C getChild(int groupPosition, int childPosition) {
		return getChildren(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Set on every group view because the adapter has no other reference to its list view, so
		// the listener takes effect only once a group row is requested.
		if (listener != null && parent instanceof ExpandableListView)
			((ExpandableListView) parent).setOnGroupClickListener(listener);
		return getView(getGroup(groupPosition), groupLayout, groupPosition, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return getView(getChild(groupPosition, childPosition), childLayout, childPosition, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * A recycled view is reused only when it was inflated from the same layout (R.id.content).
	 */
	protected View getView(Object item, int layout, int position, View convertView, ViewGroup parent) {
		if (item instanceof Model)
			return ((Model) item).getListView(convertView, layout, position, parent);
		// The tag holds the layout a view was inflated from, and a recycled view from a different
		// layout is discarded; a group view offered for a child row with another layout is
		// inflated anew.
		if (convertView == null || !Integer.valueOf(layout).equals(convertView.getTag(R.id.content))) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
			convertView.setTag(R.id.content, layout);
			// Applied only to newly inflated views; recycled ones already have the font.
			if (Util.defaultFont != null)
				Util.setAppFont(convertView, Util.defaultFont);
		}
		// A layout whose root is a TextView is used directly; otherwise text1 inside it is used,
		// and if there is none the text is left unset.
		View text = convertView instanceof TextView ? convertView : convertView.findViewById(android.R.id.text1);
		if (text instanceof TextView)
			((TextView) text).setText(String.valueOf(item));
		return convertView;
	}
}
