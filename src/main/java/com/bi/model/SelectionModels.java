/*
 * A titled list of choices that opens as its own screen when the view with id menu_id is clicked;
 * picking a row stores it as selected_item, calls onSelected and makes the title show that item.
 * The list may be given up front or fetched by a GetInterface, first on a background thread and,
 * if that yields null, again behind a LoadModel screen.
 */
package com.bi.model;

import android.view.View;

import com.bi.Util;
import com.bi.kalam.R;
import com.bi.util.ListConnector;

public class SelectionModels<T> extends Models<T> implements android.view.View.OnClickListener{
	private transient Util.GetInterface<ListConnector<T>> updateTimeline;
	private transient Util.ReturnInterface<T> onSelected;
	private transient Thread updateThread;
	public T selected_item;
	public int menu_id;
	
	public SelectionModels(String title,int menuId,ListConnector<T> models, Util.ReturnInterface<T> onSelected) {
		super(title,R.layout.filter_listview,models);
		menu_id=menuId;
		this.onSelected=onSelected;
	}
	public SelectionModels(String title,int menuId,Util.GetInterface<ListConnector<T>> get, Util.ReturnInterface<T> onSelected) {
		super(title,R.layout.filter_listview,(T[]) new Object[0]);
		menu_id=menuId;
		this.onSelected=onSelected;
		updateTimeline=get;
		timeline=null;
		// updateThread is cleared when the fetch ends, which is what the polling loop in onClick
		// waits for.
		updateThread=new Thread(){
			public void run() {
				timeline=get.get();
				updateThread=null;
			};
		};
		updateThread.start();
	}
	public SelectionModels(String title,int menuId,Util.ReturnInterface<T> onSelected, T ... models) {
		super(title,R.layout.filter_listview,models);
		menu_id=menuId;
		this.onSelected=onSelected;
	}
	@Override
	public boolean getData(View v, int position) {
		if(v.getId()==menu_id){
			v.setOnClickListener(this);
		}
		return super.getData(v, position);
	}
	@Override
	protected boolean overrideChild(View v,int position,final Model object, int num) {
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selected_item=(T)object;
				if(onSelected!=null)
				onSelected.get(selected_item);
				clickfinish(v);
				updateView();
			}
		});
		return super.overrideChild(v, position, object, num);
	}
	@Override
	public CharSequence getTitle() {
		return selected_item!=null ? selected_item.toString() : super.getTitle();
	}
	@Override
	public void onClick(View v) {
		if(timeline==null){
			// A fetch is still running: the LoadModel polls every 400 ms until it ends and
			// succeeds only if it produced a list.
			if(updateThread != null){
				
				new LoadModel(v.getContext(),this) {
					
					@Override
					protected boolean load(Util.ReturnInterface<Integer> update) {
						try{
							while(updateThread!=null)
								Thread.sleep(400);
						}catch(Exception e){
							e.printStackTrace();
						}
						return timeline!=null;
					}
				} .showAsActivity(v.getContext());
			}else{
				// The background fetch ended with null, so the list is fetched again inside the
				// LoadModel.
				new LoadModel(v.getContext(),this) {
					
					@Override
					protected boolean load(Util.ReturnInterface<Integer> update) {
						timeline=updateTimeline.get();
						return timeline!=null;
					}
				} .showAsActivity(v.getContext());
			}
		}else
		showAsActivity(v.getContext());
		
	}
}
