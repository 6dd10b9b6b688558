/*
 * Source of items in numbered pages: get returns the items for one page and hasNext reports
 * whether another page follows.
 */
package com.bi.model;

import java.util.List;

public interface PagedModel<T> {
	public List<T> get(int page);

	public boolean hasNext();
}
