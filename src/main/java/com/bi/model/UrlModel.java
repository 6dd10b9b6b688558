/*
 * A model backed by JSON at a URL: it starts from whatever Model.getUrl holds for that URL and
 * queues a background task that downloads, parses into cls, merges into data, stores the result
 * with Model.setModel and refreshes views.
 */
package com.bi.model;

import android.content.Context;
import android.view.View;

import com.bi.Util;
import com.bi.service.StartService;

import java.net.URL;

public final class UrlModel<T extends Model> extends Model {
	private static final long serialVersionUID = -4672484808051973240L;
	public T data;
	transient public Class<T> cls;
	public String url;
	public boolean updating;
	public String title;
	public int layout;

	public UrlModel(Class<T> model, String url,int layout) {
		cls = model;
		this.url = url;
		this.layout=layout;
		data = Model.getUrl(model, url);
		update();
	}
	
	public UrlModel(Class<T> model, String url,int layout, String title) {
		cls = model;
		this.url = url;
		this.layout=layout;
		data = Model.getUrl(model, url);
		this.title=title;
		update();
	}

	public UrlModel(final T model, String url) {
		cls = (Class<T>) model.getClass();
		this.url = url;
		this.layout=model.getLayout();
		data = model;
		Model temp = Model.getUrl(cls, url);
		if (temp != null)
			data.merge(temp);
		update();
	}

	public void update() {
		// updating keeps a second task from being queued while one is pending; it is reset after
		// the task whether or not the download succeeded, and failures are ignored.
		if (!updating) {
			updating = true;
			StartService.updating.add(new StartService.UpdateTask() {
				@SuppressWarnings("unchecked")
				public void run(Context ctx) {
					try {
						URL web = new URL(url);
						String response = Util.streamToString(web
								.openStream());
						T temp = (T) Util.parser.fromJson(response,
								(Class<?>) cls);
						if (data == null)
							data = temp;
						else
							data.merge(temp);
						Model.setModel(data, url);
						updateView();
						data.updateView();
					} catch (Exception e) {
					}

					updating = false;
				}
			});
			StartService.startUpdateThread();
		}
	}

	@Override
	public String getTitle() {
		// Falls back to the fixed title and then to the URL while no data has been loaded.
		return data != null ? data.getTitle().toString() : title!=null ? title : url;
	}

	@Override
	public String getDescription() {
		return data == null ? url : data.getDescription();
	}

	@Override
	public boolean getData(View v, int position) {
		// With no data yet, the view is registered via addView and a fetch is requested, returning
		// false.
		if (data == null) {
			addView(v, position);
			update();
			return false;
		}
		return data.getData(v, position);
	}

	@Override
	public int getLayout() {
		return layout;
	}
}
