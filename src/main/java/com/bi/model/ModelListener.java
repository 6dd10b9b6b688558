/*
 * Callback for model events; onEvent receives the context, the model and an event code, of which
 * ON_FINISH is the only one defined here.
 */
package com.bi.model;

import android.content.Context;

public interface ModelListener {
    public final int ON_FINISH = 1;
    
    public boolean onEvent(Context context, Model model, int event);
}
