package com.bi.view;

/**
 * Interface that is called when the index of a TouchDrag changes.
 */
public interface OnIndexChange {

	/**
	 * Called from snap before the animation starts, with the new rest position index.
	 */
	public void indexChange(int index, TouchDrag touchDrag);

}
