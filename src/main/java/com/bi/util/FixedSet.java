package com.bi.util;

import java.util.Collection;
import java.util.HashSet;

/**
 * A class that creates a fixed size set, whenever we try to go over the limit,
 * we remove an arbitrary entry and add the new one
 */
public class FixedSet<T extends Object> extends HashSet<T> {
	private static final long serialVersionUID = -5285963744801559911L;
	/**
	 * The maximum size of the set, 0 means unlimited
	 */
	private int max_size = 0;
	
	public FixedSet() {
		super();
	}
	
	public FixedSet(int max) {
		super();
		this.max_size = max;
	}
	
	@Override
	public boolean add(T object) {
		// When full and max_size is positive, one entry chosen by iteration order is evicted
		// first to make room for a new object.
		if (size() == max_size && max_size > 0 && !contains(object)) {
			this.remove(this.iterator().next());
		}
		return super.add(object);
	}
	
	@Override
	public boolean addAll(Collection<? extends T> collection) {
		boolean changed = false;
		for (T object : collection) {
			changed |= add(object);
		}
		return changed;
	}
}
