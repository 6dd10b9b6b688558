/*
 * An expandable list over a plain list of models, where each model is a group and the list from
 * its getChild holds its children. It passes a null map to the parent and overrides getGroups and
 * getChildren instead.
 */
package com.bi.adapter;

import android.content.Context;

import com.bi.model.Model;

import java.util.List;

/**
 * Groups are the models of the list, the children of each its getChild().
 */
public class ModelExpandableAdapter extends SimpleExpandableAdapter<Model, Object> {

	private final List<Model> models;

	public ModelExpandableAdapter(Context context, List<Model> models) {
		super(context, null);
		this.models = models;
	}

	public ModelExpandableAdapter(Context context, List<Model> models, int groupLayout, int childLayout) {
		super(context, null, groupLayout, childLayout);
		this.models = models;
	}

	@Override
	protected List<Model> getGroups() {
		return models;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<Object> getChildren(int groupPosition) {
		// The list from getChild is returned as it is, without the empty fallback the parent uses
		// for missing children.
		return getGroup(groupPosition).getChild();
	}
}
