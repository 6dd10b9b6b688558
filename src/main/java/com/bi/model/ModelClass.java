/*
 * Serializable reference to a model, stored as its class name and id. toModel loads the model
 * again through Model.get with the given database and returns null if any step throws, such as an
 * unknown class name.
 */
package com.bi.model;

import java.io.Serializable;

public final class ModelClass implements Serializable {
    private static final long serialVersionUID = -4368318807126890564L;
    String cls;
    String id;

    public ModelClass(Model m) {
	cls = m.getClass().getName();
	id  = m.getId();
    }

    @SuppressWarnings("unchecked")
    public Model toModel(ModelDatabase modelDatabase) {
	Model m = null;
	try {
	    // Unchecked cast: a class name that is not a Model subclass surfaces from Model.get or
	    // later, not here.
	    final Class<? extends Model> cls2 = (Class<? extends Model>) Class.forName(cls);
	    m = Model.get(cls2, modelDatabase, id);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return m;
    }
}
