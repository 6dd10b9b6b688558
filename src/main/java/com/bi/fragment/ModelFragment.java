/*
 * Shows a Model either embedded in an activity or as a dialog, letting the model supply its
 * layout, title, menu, dialog setup and lifecycle hooks. The init methods put the model in the
 * static models cache under a hash of its class name and id, pass that key, title and layout as
 * arguments, and also set data directly; onAttach falls back to the cache only when data is null
 * after recreation, and restarts the app if the entry is gone. onCreateView builds the view,
 * onResume sets titles or sizes the dialog, and onStop broadcasts the model under its class name
 * and hashCode, which is how show and showAsActivity deliver it to their callbacks.
 */
package com.bi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bi.AnimateOnResume;
import com.bi.MainApplication;
import com.bi.MenuActivity;
import com.bi.SingleModeActivity;
import com.bi.Util;
import com.bi.kalam.R;
import com.bi.model.Model;
import com.bi.util.SimpleReceiver;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;

public class ModelFragment<T extends Model> extends CropIntentFragment {

	public final static String ID = "ID";
	public final static String NAME = "NAME";
	public final static String LAYOUT = "LAYOUT";

	/**
	 * Holds five models; adding a sixth drops the least recently used one, and a fragment
	 * recreated after that cannot find its model.
	 */
	public final static LruCache<Integer, Model> models = new LruCache<Integer, Model>(
			5);

	protected T data;
	private Bundle mArguments;
	private View view;

	/**
	 * -1 makes getData bind the whole view; onCreateView sets it to R.id.content when a titled
	 * dialog wraps the layout, so binding targets the inner container.
	 */
	protected int viewId = -1;
	protected String title;
	/**
	 * Taken from the model's getLayout and replaced by the LAYOUT argument when present.
	 */
	protected int layoutres;
	/**
	 * Compared by reference, so the menu fragment is rebuilt only when getMenu returns a different
	 * object than last time.
	 */
	private Model menuModel;
	// receivers registered for their action while attached
	protected HashMap<String, BroadcastReceiver> receiver = new HashMap<String, BroadcastReceiver>();

	/**
	 * initCached returns one fragment per model, matched by the model's equals and hashCode. The
	 * fragment holds its model, so it is held weakly too, else no model would ever leave the map.
	 */
	public static WeakHashMap<Model, WeakReference<ModelFragment>> cache = new WeakHashMap<Model, WeakReference<ModelFragment>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A view from an earlier call is detached from its old parent; it is only returned again
		// when there is neither a dialog nor data, since both branches below inflate a fresh view.
		if (view != null) {
			ViewGroup parent = ((ViewGroup) view.getParent());
			if (null != parent) {
				parent.removeView(view);
			}
		}
		if (getDialog() != null) {
			getDialog().setTitle(title);
			// With a model and a title the window title is hidden; a non-empty title gets the
			// sherlock_layout header, bound by the model with position -1, with the layout placed
			// in R.id.content, while an empty title inflates the layout alone.
			if (data != null && title != null) {
				getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
				if (title.length() > 0) {

					view = inflater.inflate(R.layout.sherlock_layout, null,
							false);

					View v = view.findViewById(R.id.header);
					v.setBackgroundResource(R.color.theme_color);
					data.getData(v, -1);

					viewId = R.id.content;

					ViewGroup vg = (ViewGroup) view.findViewById(R.id.content);
					vg.addView(inflater.inflate(layoutres, vg, false));
				} else {
					view = inflater.inflate(layoutres, container, false);
				}

			} else {
				view = inflater.inflate(layoutres, container, false);
			}
			getData(view);

		} else if (data != null) {
			// Embedded mode: a positive frame id wraps the layout inside that frame's
			// R.id.model_content, otherwise the layout is used alone.
			int frameid = data.getFrame();
			if (frameid > 0) {
				view = inflater.inflate(frameid, container, false);
				ViewGroup vg = (ViewGroup) view
						.findViewById(R.id.model_content);
				vg.addView(inflater.inflate(layoutres, vg, false));
			} else {
				view = inflater.inflate(layoutres, container, false);
			}
			getData(view);

		}
		if (view instanceof ViewGroup)
			new AnimateOnResume((ViewGroup) view);
		return view;
	}

	public void setActionBar() {
		// Skipped in dialog mode and when there is no action bar.
		if (data != null && getDialog() == null && getSupportActionBar() != null)
			data.setActionBar(getSupportActionBar());
	}

	protected void getData(View view) {
		if (data != null) {

			if (viewId > 0) {
				data.getData(view.findViewById(viewId), 0);
			} else {
				data.getData(view, 0);
			}

			// The menu fragment is replaced only in a MenuActivity and only when the model's menu
			// object has changed.
			Model temp = data.getMenu();
			if (menuModel != temp && getActivity() instanceof MenuActivity) {
				((MenuActivity) getActivity())
						.setMenuFragment(ModelFragment.init(getActivity(), temp));
				menuModel = temp;
			}
		}
	}

	@Override
	public String toString() {
		// Also used as the fragment tag by show and showDialog.
		return title != null ? title
				: data != null ? data.toString() : super.toString();
	}

	@Override
	public void onResume() {
		// Embedded mode sets titles on the activity; dialog mode sizes and dims the dialog window
		// instead.
		if (getDialog() == null) {
			if (title != null) {
				setTitle(title);
			} else if (data != null) {
				if (data.getTitle() != null)
					setTitle(data.getTitle());
				if (data.getDescription() != null)
					setSubtitle(data.getDescription());
			}
		} else {
			// Width is 90% of the screen and the height wraps the content; for example, a 1080 px
			// wide screen gives a 972 px dialog.
			getDialog().getWindow().setLayout(
					(int) (Util.screenWidth(getActivity()) * 0.9),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			getDialog().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			if (data != null)
				data.setUpDialog(getSupportActivity(), getDialog());

			getDialog().show();
		}
		if (data != null)
			data.onResume(getView());

		// This runs in both modes, so a dialog also sets the host activity's title and subtitle.
		if (title != null) {
			setTitle(title);
		} else if (data != null) {
			if (data.getTitle() != null)
				setTitle(data.getTitle());
			if (data.getDescription() != null)
				setSubtitle(data.getDescription());
		}
		// Repeated on resume so a menu the model changed while paused is picked up.
		if (data != null) {
			Model temp = data.getMenu();
			if (menuModel != temp && getActivity() instanceof MenuActivity) {
				((MenuActivity) getActivity())
						.setMenuFragment(ModelFragment.init(getActivity(), temp));
				menuModel = temp;
			}
		}

		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style has to be set before super.onCreate so it is in place when the dialog is
		// created.
		setStyle(STYLE_NORMAL, R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mArguments = getArguments();
		// init sets data directly, so this lookup only runs for a fragment recreated from its
		// arguments; a missing entry means it was evicted, and the app is restarted rather than
		// showing an empty fragment.
		if (data == null && mArguments != null && mArguments.containsKey(ID)) {
			data = (T) models.get(mArguments.getInt(ID));
			if (data != null)
				layoutres = data.getLayout();
			else {
				MainApplication.restart();
			}
		}

		// Argument values override the title and layout taken from the model.
		if (mArguments != null && mArguments.containsKey(NAME)) {
			title = mArguments.getString(NAME);
		}
		if (mArguments != null && mArguments.containsKey(LAYOUT)) {
			layoutres = mArguments.getInt(LAYOUT);
		}

		// Each receiver is registered for the action that is its key; only entries added before
		// attach are registered, and onDetach unregisters them all.
		for (Map.Entry<String, BroadcastReceiver> e : receiver
				.entrySet())
			LocalBroadcastManager.getInstance(activity).registerReceiver(
					e.getValue(), new IntentFilter(e.getKey()));

		// The options menu is enabled only when the model reports one for the current layout.
		if (data != null && data.hasMenu(layoutres))
			setHasOptionsMenu(true);

		if (data != null && data.getTag() != null)
			data.setTag(activity, data.getTag());

	}

	@Override
	public void onDetach() {
		super.onDetach();
		for (BroadcastReceiver e : receiver.values())
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(e);
	}

	@Override
	public void onStop() {
		super.onStop();
		// onClose runs before the broadcast; for a model whose hashCode is 42 the action is its
		// class name followed by :42, matching what show and showAsActivity listen for.
		if (this.data != null) {
			this.data.onClose();
			SimpleReceiver.broadcast(getActivity(), data.getClass().getName()
					+ ":" + data.hashCode(), data);
		}
	}

	public static <T extends Model> ModelFragment<T> init(Context ctx, T data) {
		Bundle b = new Bundle();
		// The key is the hashCode of class name, a colon and getId, not object identity, so two
		// instances with the same class and id share one cache slot and the later put wins.
		int id = (data.getClass().getCanonicalName() + ":" + data.getId())
				.hashCode();
		b.putInt(ID, id);
		b.putString(NAME, data.getTitle().toString());
		b.putInt(LAYOUT, data.getLayout());
		models.put(id, data);
		if (data.getTheme() > 0)
			b.putInt("theme", data.getTheme());
		@SuppressWarnings("unchecked")
		ModelFragment<T> fragment = (ModelFragment<T>) Fragment
				.instantiate(ctx, ModelFragment.class.getName());
		fragment.setArguments(b);
		// Setting data and title directly means a new fragment does not depend on the cache;
		// onAttach only fills data when it is null.
		fragment.data = data;
		fragment.title = data.getTitle().toString();
		return fragment;
	}

	public static <T extends Model> Intent initIntent(Context ctx, T data) {
		// Wraps a fresh fragment from init in an Intent for SingleModeActivity.
		return SingleModeActivity.initFragmentIntent(ctx, init(ctx, data));
	}

	public static <T extends Model> ModelFragment<T> init(Context ctx, T data,
			int layoutres, String title) {
		Bundle b = new Bundle();
		int id = (data.getClass().getCanonicalName() + ":" + data.getId())
				.hashCode();
		b.putInt(ID, id);
		// A null title leaves NAME out so titles and toString fall back to the model, and a
		// layoutres of zero or less uses the model's own layout.
		if (title != null) {
			b.putString(NAME, title);
		}
		if (layoutres > 0)
			b.putInt(LAYOUT, layoutres);
		else
			b.putInt(LAYOUT, data.getLayout());
		models.put(id, data);
		if (data.getTheme() > 0)
			b.putInt("theme", data.getTheme());
		@SuppressWarnings("unchecked")
		ModelFragment<T> fragment = (ModelFragment<T>) Fragment
				.instantiate(ctx, ModelFragment.class.getName());
		fragment.setArguments(b);
		fragment.data = data;
		fragment.title = title;
		return fragment;
	}

	/**
	 * With no model, onCreateView inflates the layout only in dialog mode; embedded, no view is
	 * built.
	 */
	public static ModelFragment init(Context ctx, int layoutres, String title) {
		Bundle b = new Bundle();
		b.putString(NAME, title);
		b.putInt(LAYOUT, layoutres);
		ModelFragment fragment = (ModelFragment) Fragment.instantiate(ctx,
				ModelFragment.class.getName());
		fragment.setArguments(b);
		fragment.title = title;
		return fragment;
	}

	@Override
	protected void onImageReceived(Bitmap bm) {
		// Forwards the cropped bitmap, which may be null, to the model.
		if (data != null) {
			data.onImageCreated(bm);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (data != null)
			data.onCreateOptionsMenu(menu, inflater, getActivity(), layoutres);
		// Every item that has an icon is shown in the action bar when room allows, with its action
		// view collapsible.
		for (int x = 0; x < menu.size(); x++) {
			MenuItem i = menu.getItem(x);
			if (i.getIcon() != null)
				MenuItemCompat
						.setShowAsAction(
								i,
								MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
										| MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With a model, the model alone decides whether the item is handled, given the current
		// view.
		return data != null ? data.onOptionsItemSelected(item, getView())
				: super.onOptionsItemSelected(item);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Skipped while detached, since there is no activity to title.
		if (getActivity() != null)
			getActivity().setTitle(title);

	}

	public void setSubtitle(CharSequence subtitle) {
		if (getActivity() != null && getSupportActionBar() != null)
			getSupportActionBar().setSubtitle(subtitle);
	}

	public T getData() {
		return data;
	}

	@Override
	public void onPause() {
		if (this.data != null)
			this.data.onPause(getView());
		super.onPause();
	}

	@Override
	public void onDestroy() {

		if (this.data != null)
			this.data.onDestroy(getView());
		super.onDestroy();
	}

	public void show(Context context) {
		// Inside a FragmentActivity this shows a dialog tagged with toString; any other context
		// opens the fragment through SingleModeActivity.
		if (context instanceof FragmentActivity) {
			show(((FragmentActivity) context).getSupportFragmentManager(),
					this.toString());
		} else
			SingleModeActivity.initFragment(context, this);
	}

	public void showDialog(FragmentActivity context) {
		show(context.getSupportFragmentManager(), this.toString());
	}

	public void closeDialog(Context context) {
		dismiss();
	}

	public void showAsActivity(Context context) {
		SingleModeActivity.initFragment(context, this);
	}

	public void showAsActivity(Context context,
			final Util.ReturnInterface<T> onFinish) {
		if (data != null) {
			// Listens for the action onStop broadcasts for this model, passes the received model
			// to onFinish and unregisters itself after the first delivery; with no model no
			// callback is set up.
			new SimpleReceiver<T>(context, data.getClass().getName() + ":"
					+ data.hashCode()) {
				@Override
				public void onReceive(T obj) {
					onFinish.get(obj);
					this.unregister();
				}

			};
		}
		SingleModeActivity.initFragment(context, this);

	}

	public void show(Context context, final Util.ReturnInterface<T> onFinish) {
		if (data != null) {
			// Same callback setup as showAsActivity, followed by the dialog-or-activity choice of
			// show.
			new SimpleReceiver<T>(context, data.getClass().getName() + ":"
					+ data.hashCode()) {
				@Override
				public void onReceive(T obj) {
					onFinish.get(obj);
					this.unregister();
				}

			};
		}
		if (context instanceof FragmentActivity) {
			show(((FragmentActivity) context).getSupportFragmentManager(),
					this.toString());
		} else
			SingleModeActivity.initFragment(context, this);

	}

	public static <T extends Model> ModelFragment<T> initCached(Context ctx,
			T data) {
		// A hit needs a map entry whose weak reference has not been cleared; otherwise a new
		// fragment is built and cached.
		ModelFragment<T> cached = cache.containsKey(data) ? cache.get(data).get() : null;
		if (cached != null) {
			return cached;
		} else {

			ModelFragment<T> result = ModelFragment.init(ctx, data);
			// The fragment is held weakly so it does not keep itself or its model in the map once
			// nothing else uses it.
			cache.put(data, new WeakReference<ModelFragment>(result));
			return result;
		}
	}
}
