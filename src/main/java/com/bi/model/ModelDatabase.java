/*
 * A single callback that fills the given Model with the data stored under an id.
 */
package com.bi.model;

/**
 * A store models are read from: Model.get hands it a new instance to fill.
 */
public interface ModelDatabase {
	public void get(Model model, String id);
}
