/*
 * An ArrayList capped in add(T): once it holds max_size items, each add first drops the item at
 * index 0, so the newest max_size items remain.
 */
package com.bi.util;

import java.util.ArrayList;

/**
 * A list with a fixed maximum size, whenever we try to go over the limit,
 * the oldest entry is removed and the new one added
 */
public class FixedList<T extends Object> extends ArrayList<T> {
	private static final long serialVersionUID = 3601863427035934128L;
	/**
	 * The maximum size of the list, 0 means unlimited
	 */
	private int max_size = 0;

	public FixedList(int max) {
		super();
		this.max_size = max;
	}

	@Override
	public boolean add(T object) {
		// Eviction goes through remove(int), so a subclass overriding it sees the dropped item.
		if (size() >= max_size && max_size > 0) {
			remove(0);
		}
		return super.add(object);
	}
}
