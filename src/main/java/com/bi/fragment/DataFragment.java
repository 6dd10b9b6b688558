/*
 * Passes a data object to a new fragment through a shared static LruCache rather than the argument
 * Bundle: init stores the object under its hashCode and puts that key in the arguments, and
 * onAttach reads it back into data. The cache keeps three entries, so an object evicted before its
 * fragment attaches leaves data null.
 */
package com.bi.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;

import org.holoeverywhere.app.Activity;

/**
 * Fragment that gets its data object from a shared cache, keyed by the ID argument
 */
public class DataFragment<T> extends CropIntentFragment {

    public final static String ID = "ID";

    /**
     * Shared by every DataFragment; adding a fourth entry evicts the least recently used one.
     */
    public final static LruCache<Integer, Object> models = new LruCache<Integer, Object>(3);
    
    protected T data;
    private Bundle mArguments;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mArguments = getArguments();
		if(mArguments!=null&&mArguments.containsKey(ID)){
			data = (T) models.get(mArguments.getInt(ID));
		
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public static <T> DataFragment<T> init(Context ctx, T data){
		Bundle b = new Bundle();
		// Objects with equal hashCode share one key, so a later put replaces the earlier object.
		int id = data.hashCode();
		b.putInt(ID, id);
		models.put(id,data);
		
		@SuppressWarnings({ "unchecked", "deprecation" })
		DataFragment<T> fragment = (DataFragment<T>) Fragment.instantiate(ctx, DataFragment.class.getName());
		fragment.setArguments(b);

		return fragment;
	}
	
	
	 /**
	  * Same as the other init, but instantiates the given subclass by class name, which needs a
	  * public no-argument constructor.
	  */
	 public static <U,T extends DataFragment<U>> T init(Context ctx, U data, Class<T> cls){
			Bundle b = new Bundle();
			int id = data.hashCode();
			b.putInt(ID, id);
			models.put(id,data);
			
			@SuppressWarnings({ "unchecked", "deprecation" })
			T fragment = (T) Fragment.instantiate(ctx, cls.getName());
			fragment.setArguments(b);

			return fragment;
		}

	/**
	 * Empty, so cropped images are dropped unless a subclass overrides this.
	 */
	@Override
	protected void onImageReceived(Bitmap bm) {
		
	}

		
}
