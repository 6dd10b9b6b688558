/*
 * Declares a single back-press hook returning a boolean for implementers.
 */
package com.bi;

public interface FragmentActivityExtension {
	public boolean onBackPressed();
}
