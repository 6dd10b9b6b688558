/*
 * List of model references; toModelList resolves each one in order and drops any that resolve to
 * null. It is the reverse of ModelList.toModelClassList.
 */
package com.bi.model;

import java.util.ArrayList;

public class ModelClassList extends ArrayList<ModelClass> {
    private static final long serialVersionUID = -4023404368121396271L;

    public ModelList toModelList(ModelDatabase modelDatabase) {
	@SuppressWarnings("unchecked")
	ModelList models = new ModelList();
	for (ModelClass modelClass : this) {
	    final Model m = modelClass.toModel(modelDatabase);
	    if (m != null) {
		models.add(m);
	    }
	}
	return models;
    }

}
