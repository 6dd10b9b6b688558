/*
 * Click handler that calls wrapper.method reflectively on the model with wrapper.item as its
 * arguments. If the call returns Boolean true, the model refreshes wrapper.view. Any exception,
 * including one thrown by the method, is logged and not rethrown.
 */
package com.bi.model;

import android.util.Log;
import android.view.View;

import java.util.Arrays;

class ModelOnClickListener implements View.OnClickListener {
    private final Model model;
    final Model.OnClickWrapper wrapper;

    ModelOnClickListener(Model.OnClickWrapper onclick, Model model) {
	this.wrapper = onclick;
	this.model = model;
    }

    @Override
    public void onClick(View v) {
	model.log("Invoke:Click:", wrapper + ":" + Arrays.asList(wrapper.item));
	try {
	    // item is passed as the reflective argument array, so its length and types must match the
	    // method's parameters.
	    final Object result = wrapper.method.invoke(model, wrapper.item);
	    if (result != null && result instanceof Boolean) {
		if ((Boolean) result) {
		    model.updateView(wrapper.view);
		}
	    }
	} catch (Exception e) {
	    model.log("Invoke:2:", Log.getStackTraceString(e));
	}
    }
}
