/*
 * Holds a list of elements (the timeline) and binds it to a list view or view pager with optional
 * header, footer, page indicator and search field. URL-backed instances first load the copy cached
 * under updateURL, then download JSON: with cls set it is parsed as an element array that replaces
 * or extends the timeline, otherwise as a whole instance that is merged in, and the result is
 * saved back to the cache. currentPage tracks paging for previous(), and the search field and
 * editor actions filter the timeline through its filter. Lifecycle and update calls are passed on
 * to elements that are themselves models.
 */
package com.bi.model;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bi.MainApplication;
import com.bi.Util;
import com.bi.kalam.R;
import com.bi.util.ListConnector;
import com.viewpagerindicator.PageIndicator;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Models<T> extends Model implements TextWatcher, TextView.OnEditorActionListener {

    private static final long serialVersionUID = -6037613725422667738L;
    protected transient EditText search;
    /**
     * The only field that is not transient, so it is the one part that serialization keeps.
     */
    public ListConnector<T> timeline;
    protected transient String url;
    protected transient boolean isReverse = false;
    /**
     * Set to the number of full pages loaded, or -1 when the last load was empty or held a partial
     * page, which hides the button bound by previous().
     */
    protected transient int currentPage = 1;
    public static final int perPage = 20;
    protected transient AdapterView list;
    protected transient PageIndicator indicator;
    protected transient Class<T[]> cls;
    protected transient String keyword;
    protected transient String title;
    protected transient int layout = R.layout.listview;

    /**
     * Created lazily, so callers never see a null timeline.
     */
    public ListConnector<T> getTimeline() {
	if (timeline == null) {
	    timeline = new ListConnector<T>();
	}
	return timeline;
    }

    public Models(ListConnector<T> timeline) {
	this.timeline = timeline;
	title = "Timeline@" + timeline.hashCode();
    }

    public Models(String name, int layout, ListConnector<T> timeline) {
	this.layout = layout;
	this.title = name;
	this.timeline = timeline;
    }

    /**
     * Calls the parent's loadOffline and not this class's override; cls is null in this
     * constructor in any case.
     */
    public Models(String url, String name, int layout) {
	this.url = url;
	this.layout = layout;
	this.title = name;
	super.loadOffline();
	update();
    }

    public Models(String url, String title, int layout, Class<T[]> cls) {
	this.url = url;
	this.layout = layout;
	this.title = title;
	this.cls = cls;
	loadOffline();
	update();
    }

    public Models(String name, int layout, Collection<T> elements) {
	this.title = name;
	this.layout = layout;
	timeline = new ListConnector<T>();
	timeline.addAll(elements);
    }

    /**
     * Varargs form; the title comes from the list's hash code because no name is given.
     */
    public Models(T... elements) {
	timeline = new ListConnector<T>();
	timeline.addAll(Arrays.asList(elements));
	title = "Timeline@" + timeline.hashCode();
    }

    public Models(String name, int layout, T... elements) {
	this(name, layout, Arrays.asList(elements));
    }

    /**
     * Refills the timeline from the copy cached under updateURL(); any exception is swallowed and
     * the timeline is left as it was.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected void loadOffline() {
	try {
	    if (cls != null) {
		if (updateURL() != null) {
		    Object[] temp = Util.getVar(MainApplication.baseContext, updateURL() + "", cls);
		    if (temp != null) {
			getTimeline().clear();
			getTimeline().addAll((List) Arrays.asList(temp));
			Log.v("Offline:" + getTitle() + ":Get:", url + ":" + getTimeline() + "");
			// Worked values: 40 cached items gives 40 % 20 == 0 and page 2; 35 items or 0 items
			// gives -1.
			currentPage = ((temp.length % perPage == 0) && (temp.length > 0)) ? getTimeline().size() / perPage : -1;
			// notInitiated is tracked by the parent class; here it is false only when a cached
			// copy exists.
			notInitiated = false;
		    } else {
			currentPage = -1;
			notInitiated = true;
		    }
		}
	    }
	} catch (Exception e) {
	}
    }

    @Override
    public CharSequence getTitle() {
	return title;
    }

    /**
     * Shown only after a full page has loaded; the click asks getPageURL for the following page.
     */
    public void previous(View view) {
	if (currentPage > 0) {
	    view.setVisibility(View.VISIBLE);
	} else {
	    view.setVisibility(View.GONE);
	}
	view.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		// The default getPageURL returns null, so without an override the click only calls
		// onUpdateFinished.
		Object urlPage = getPageURL(currentPage + 1);
		if (urlPage != null) {
		    Util.trace("Updating:URL:DOWN");
		    updateModel(urlPage);
		} else {
		    onUpdateFinished();
		}
	    }
	});
    }

    public void reload(View view) {
	view.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		update();
	    }
	});
    }

    /**
     * With cls set and a non-empty incoming timeline, the incoming timeline replaces this one;
     * otherwise the parent merge applies. Arguments that are not Models are ignored and this is
     * returned.
     */
    @Override
    public Model merge(Model model) {
	if (model instanceof Models) {
	    Models<T> models = (Models<T>) model;
	    if ((cls == null) || (models.timeline == null) || models.timeline.isEmpty()) {
		return super.merge(model);
	    }
	    timeline = models.timeline;
	    return this;
	}
	return this;
    }

    @Override
    public int getLayout() {
	return layout;
    }

    @Override
    public ArrayAdapter getAdapter(View view, List newList) {
	return super.getAdapter(view, newList);
    }

    /**
     * Wires the list, indicator, search field and pager found in the bound view, then runs the
     * parent binding.
     */
    @Override
    public boolean getData(View view, int i) {
	getTimeline().setModels(this);
	View v = view.findViewById(R.id.list);
	if ((v != null) && (v instanceof ListView)) {
	    ListView listView = (ListView) v;
	    // A header is added only on the first bind; later binds refresh the existing first child
	    // instead, and footers work the same way with the last child.
	    if (getHeader(listView) > 0) {
		if (listView.getHeaderViewsCount() <= 0) {
		    addHeader(listView, listView.getParent());
		} else if (listView.getChildAt(0) != null) {
		    setHeader(listView.getChildAt(0));
		}
	    }
	    if (getFooter(listView) > 0) {
		if (listView.getFooterViewsCount() <= 0) {
		    addFooter(listView, listView.getParent());
		} else if (listView.getChildAt(listView.getChildCount() - 1) != null) {
		    setFooter(listView.getChildAt(listView.getChildCount() - 1));
		}
	    }
	    list = listView;
	}
	v = view.findViewById(R.id.indicator);
	if ((v != null) && (v instanceof PageIndicator)) {
	    indicator = (PageIndicator) v;
	}
	v = view.findViewById(R.id.filter);
	if ((v != null) && (v instanceof EditText)) {
	    search = (EditText) v;
	    search.setOnKeyListener(new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
		    // Back pressed in a focused, non-empty search field clears the filter and consumes the
		    // key; an empty field lets Back through.
		    if (search.isFocused()) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (search.getText().toString().length() > 0)) {
			    search.setText("");
			    search("");
			    return true;
			}
		    }
		    return false;
		}
	    });
	    search.addTextChangedListener(this);
	    search.setOnEditorActionListener(this);
	    // Reapplies any text already in the field, for example after a rebind.
	    search(search.getText().toString());
	}
	v = view.findViewById(R.id.pager);
	if ((v != null) && (v instanceof ViewPager)) {
	    setField(v, v.getId(), getTimeline());
	    if (indicator != null) {
		ViewPager pager = (ViewPager) v;
		indicator.setViewPager(pager);
		// A pager with a single page has no use for an indicator, so it is hidden.
		if (pager.getAdapter().getCount() == 1) {
		    ((View) indicator).setVisibility(View.GONE);
		}
	    }
	} else {
	    v = view.findViewById(R.id.list);
	    if (v != null) {
		setField(v, v.getId(), getTimeline());
	    }
	}
	return super.getData(view, i);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void update() {
	// Refreshes this model and then each element that is a Model.
	super.update();
	for (T t : getTimeline()) {
	    if (t instanceof Model) {
		((Model) t).update();
	    }
	}
    }

    /**
     * Handles a GetInterface source through the parent; a String URL is downloaded here. Returns
     * true once the body has been read and parsed, before the list is changed on the main thread.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public boolean updateThread(final Context context, Object url) {
	try {
	    if (url instanceof Util.GetInterface) {
		return super.updateThread(context, url);
	    } else {
		final String url2 = (String) url;
		// A reference comparison with currentURL detects a request that has gone stale; throwing
		// sends it to the catch, so the call returns false.
		if (currentURL != url2) {
		    throw (new IOException());
		}
		Log.v("Updating:URL", url2 + ":" + getTitle());
		URL web = new URL(url2);
		// The reader checks this condition and can abort the download once currentURL changes.
		String str = Util.streamToString(web.openStream(), new Util.GetInterface<Boolean>() {
		    @Override
		    public Boolean get() {
			return currentURL != url2;
		    }
		});
		Log.v("Updating:Response", str);
		if (cls != null) {
		    final Object[] result = Util.parser.fromJson(str, cls);
		    if (result != null) {
			Util.mainThread.post(new Runnable() {
			    @Override
			    public void run() {
				// Only a response for the first-page URL replaces the timeline; responses for
				// later page URLs are appended.
				if (url2.equals(updateURL())) {
				    getTimeline().clear();
				}
				if (!isReverse) {
				    getTimeline().addAll((List) Arrays.asList(result));
				} else {
				    // In reverse mode new items are put at the front.
				    getTimeline().addAll(0, (List) Arrays.asList(result));
				}
				// For example, a page of 20 that brings the timeline to 60 gives page 3; a page of
				// 7 gives -1, since no more pages are expected.
				currentPage = ((result.length % perPage == 0) && (result.length > 0)) ? getTimeline().size() / perPage : -1;
				updateView();
				save(context);
			    }
			});
		    }
		} else {
		    // Without cls the response is parsed as a whole instance of this class and merged into
		    // this one.
		    final Models<T> result = Util.parser.fromJson(str, getClass());
		    if (result != null) {
			Util.mainThread.post(new Runnable() {
			    @Override
			    public void run() {
				if (url2.equals(updateURL()) && (getTimeline() != null)) {
				    getTimeline().clear();
				}
				merge(result);
				updateView();
				save(context);
			    }
			});
		    }
		}
		return true;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return false;
    }

    /**
     * Writes to the same key that loadOffline reads: the element array when cls is set, otherwise
     * the whole model.
     */
    @Override
    public void save(Context context) {
	if (cls != null) {
	    Util.setVar(context, updateURL() + "", timeline, cls);
	} else {
	    Util.setVar(context, updateURL() + "", this);
	}
    }

    @Override
    protected Object updateURL() {
	return getUrl();
    }

    /**
     * New items are put at the front of the timeline.
     */
    public void add(T t) {
	timeline.add(0, t);
    }

    public Object getPageURL(int page) {
	return null;
    }

    public static <T> Models<T> init(String title, int layout, T... models) {
	return new Models<T>(title, layout, models);
    }

    /**
     * Uses the URL's hash when there is a URL, otherwise the title's hash.
     */
    @Override
    public String getId() {
	return (url != null ? url.hashCode() : title.hashCode()) + "";
    }

    /**
     * With a keyword, for example "abc", the result is Util.normalizeUrl(url) followed by
     * "&keyword=abc"; an empty keyword leaves the URL unchanged.
     */
    public String getUrl() {
	return (url == null) ? null : (((keyword != null) && (keyword.length() > 0)) ? (Util.normalizeUrl(url) + "&keyword=" + keyword) : url);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Filters on each keystroke; DEFAULT_FILTER is installed lazily if the timeline has no filter
     * yet.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
	Log.v("Filter", s + "");
	if (getTimeline().getFilter() == null) {
	    getTimeline().setFilter(DEFAULT_FILTER);
	}
	getTimeline().filter(s + "");
    }

    /**
     * Always reports a match, whatever the filter returns; match2 returns the filter's own result.
     */
    @Override
    public boolean match(String q) {
	if (getTimeline().getFilter() == null) {
	    getTimeline().setFilter(DEFAULT_FILTER);
	}
	getTimeline().filter(q);
	return true;
    }

    public boolean match2(String q) {
	if (getTimeline().getFilter() == null) {
	    getTimeline().setFilter(DEFAULT_FILTER);
	}
	return getTimeline().filter(q);
    }

    /**
     * Only the search action is handled; other editor actions fall through to the default
     * handling.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
	String q = view.getText().toString();
	if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	    search(q);
	    return true;
	}

	return false;
    }

    /**
     * Subclasses can override this to change how a query is applied.
     */
    protected void search(String q) {
	match(q);
    }

    /**
     * Passes the lifecycle event on to each element that is a Model; onResume and onDestroy do the
     * same.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void onResume(View view) {
	for (T t : getTimeline()) {
	    if (t instanceof Model) {
		((Model) t).onResume(view);
	    }
	}
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void onPause(View view) {
	for (T t : getTimeline()) {
	    if (t instanceof Model) {
		((Model) t).onPause(view);
	    }
	}
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void onDestroy(View view) {
	for (T t : getTimeline()) {
	    if (t instanceof Model) {
		((Model) t).onDestroy(view);
	    }
	}
    }

    /**
     * Replaces the contents in place, so the adapter bound to the timeline keeps its list, then
     * redraws.
     */
    public void setTimeline(Collection<T> elements) {
	getTimeline().clear();
	getTimeline().addAll(elements);
	updateView();
    }

}
