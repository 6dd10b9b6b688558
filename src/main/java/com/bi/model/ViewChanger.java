/*
 * Fills view v with data for the given position; returns a flag.
 */
package com.bi.model;

import android.view.View;

public interface ViewChanger {
	boolean getData(View v, int position);
}
