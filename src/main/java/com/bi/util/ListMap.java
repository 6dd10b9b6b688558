/*
 * A HashMap from each key to an ArrayList of its values. add appends a value, creating the list
 * the first time a key is seen.
 */
package com.bi.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A map holding a list of values per key.
 */
public class ListMap<K, V> extends HashMap<K, List<V>> {
	private static final long serialVersionUID = 2716530413207416571L;

	/**
	 * Appends value to the list of key, creating the list on first use.
	 */
	public void add(K key, V value) {
		List<V> l = get(key);
		if (l == null) {
			l = new ArrayList<V>();
			put(key, l);
		}
		l.add(value);
	}
}
