/*
 * Runs a loading screen: each constructor sets what happens when loading succeeds and then calls
 * loadStart, which schedules load() on a Timer thread after one second. load() calls the
 * overridable load(ReturnInterface), which can report progress back through get(Integer),
 * setProgress and updateView. On success progress becomes 100, onLoadFinished is posted to the
 * main thread and the hosting Activity is finished; on failure progress becomes -1, onLoadFailed
 * runs and the view is refreshed. getData must run first so that finish() knows which Activity to
 * close.
 */
package com.bi.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bi.MainApplication;
import com.bi.Util;
import com.bi.kalam.R;
import com.bi.util.GifAnimationDrawable;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class LoadModel extends Model implements Util.ReturnInterface<Integer> {
    private static final long serialVersionUID = 5578347572747224619L;
    public static int delay = 300;
    /**
     * Encodes the state read by isSuccess, isFailed and isLoading: 0 not started, 1 to 99 loading,
     * 100 or more done, below 0 failed.
     */
    protected transient int progress = 0;
    protected transient Runnable onLoadFinished;
    /**
     * Set only by getData from the bound view; until then finish() has no Activity to close.
     */
    protected transient Context current;
    private transient int layout = R.layout.load_screen;
    private transient Timer t; 
    private transient boolean isFinished;

    /**
     * The context argument is not stored; with this constructor nothing runs on success except
     * finish().
     */
    public LoadModel(Context context) {
	loadStart();
    }
    
    public LoadModel(Context context, int id) {
	this.layout = id;
	loadStart();
    }
    
    /**
     * On success the given model is shown as an activity from the supplied context.
     */
    public LoadModel(final Context current, final Model model) {
	onLoadFinished = new Runnable() {
	    @Override
	    public void run() {
		model.showAsActivity(current);
	    }
	};
	loadStart();
    }
    
    public LoadModel(final Context current, final Model model, final int layout, final String title) {
	onLoadFinished = new Runnable() {
	    @Override
	    public void run() {
		model.showAsActivity(current, layout, title);
	    }
	};
	loadStart();
    }
    
    /**
     * On success the next activity is started and the supplied context is finished when it is an
     * Activity.
     */
    public LoadModel(final Context current, final Class<? extends Activity> next) {
	onLoadFinished = new Runnable() {
	    @Override
	    public void run() {
		current.startActivity(new Intent(current, next));
		if (current instanceof Activity) {
		    ((Activity) current).finish();
		}
	    }
	};
	loadStart();
    }

    public LoadModel(Context context, Runnable onLoadFinished) {
	this.onLoadFinished = onLoadFinished;
	loadStart();
    }
    
    
    /**
     * Binding captures the view's context and clears isFinished, so a load that completes after a
     * rebind can finish the new Activity.
     */
    @Override
    public boolean getData(View view, int i) {
	current = view.getContext();
	isFinished = false;
	return super.getData(view, i);
    }

    public void loadStart() {
	// A non-null timer means a load is already scheduled, so repeated calls such as reload clicks
	// start no second one; the task clears t after load() returns so a later call can retry.
	if (t == null) {
            progress = 1;
            t = new Timer();
            // The one-second delay lets the screen appear and show progress 1 before loading
            // begins.
            t.schedule(new TimerTask() {
                @Override
                public void run() {
            	load();
            	t = null;
                }
            }, 1000);
            updateView();
	}
    }

    public void load() {
        // Success needs both a true result from load(this) and no earlier finish; otherwise the
        // failure path runs.
        if (load(this) && !isFinished) {
            Log.v("Load:T:", "" + progress);
            progress = 100;
            if (onLoadFinished != null) {
                // load() runs on the Timer thread, so the success action is handed to the main
                // thread.
                Util.mainThread.post(onLoadFinished);
            }
            finish();
        } else {
            Log.v("Load:F:", "" + progress);
            progress = -1;
            onLoadFailed();
            updateView();
        }
    }

    public void finish() {
        // Only an Activity context can be closed; isFinished is set only in that case.
        if ((current != null) && (current instanceof Activity)) {
            isFinished = true;
            ((Activity) current).finish();
        }
    }

    /**
     * Hook for subclasses; runs on the failure path of load() and when setProgress receives a
     * negative value.
     */
    protected void onLoadFailed() {
    }

    /**
     * Default reports success at once. Subclasses do their work here, may report progress through
     * returnInterface, and return false to fail.
     */
    protected boolean load(Util.ReturnInterface<Integer> returnInterface) {
	return true;
    }

    public boolean getloading() {
	return isLoading();
    }

    public boolean getfailed() {
	return isFailed();
    }

    public boolean getsuccess() {
	return isSuccess();
    }

    /**
     * With progress at 0, before loadStart has run, none of these three checks is true.
     */
    public boolean isSuccess() {
	return progress >= 100;
    }

    public boolean isFailed() {
	return progress < 0;
    }

    public boolean isLoading() {
	return (progress > 0) && (progress < 100);
    }

    public void setProgress(int progress) {
	// Clamps to 98 and then adds one, so a reported value can never reach the done state; only
	// load() sets 100. A failure stays below 0. For example, 0 becomes 1, 150 becomes 99 and -1
	// stays -1.
	this.progress = progress < 0 ? progress : Math.min(98, progress) + 1;
	// Reads the argument, not the field, so only a negative report triggers the failure hook.
	if (progress < 0) {
            onLoadFailed();
	}
    }

    @Override
    public int getLayout() {
	return layout;
    }

    @Override
    public CharSequence getTitle() {
	return MainApplication.baseContext.getString(R.string.app_name);
    }

    /**
     * Retry action: restarts loading unless a load is already scheduled.
     */
    public void clickreload(View view) {
	loadStart();
    }

    /**
     * Progress callback handed to load(ReturnInterface); it may run on the Timer thread.
     */
    @Override
    public void get(Integer value) {
        setProgress(value);
        updateView();
    }

    /**
     * Animates dots in a TextView, one step per second, forever while the view exists; other view
     * types are ignored.
     */
    public void indicator(View view) {
        if (view instanceof TextView) {
            final TextView tv = (TextView) view;
            final StringBuilder loading = new StringBuilder("●");
            view.postDelayed(new Runnable() {
		@Override
		public void run() {
		    // Once the text reaches four dots it is cut back to one, so the display cycles 1, 2, 3
		    // dots: the fourth append gives length 4 and delete(0, 3) leaves a single dot.
		    if (loading.length() > 3) {
			loading.delete(0, loading.length() - 1);
		    }
		    tv.setText(loading.toString());
		    loading.append("●");
		    tv.postDelayed(this, 1000);
		}
            }, 1000);
        }
    }
    
    /**
     * Loads a looping animated progress image from a raw resource into the view, which must be an
     * ImageView; read errors are only printed.
     */
    public void load(View view) {
        try {
	    final GifAnimationDrawable gif = new GifAnimationDrawable(view.getResources().openRawResource(R.raw.progress_bar));
	    gif.setOneShot(false);
	    // A LightingColorFilter multiplies by 0 and adds white, so every pixel is drawn white.
	    gif.setColorFilter(new LightingColorFilter(0x000000,0xffffffff));
	    ((ImageView) view).setImageDrawable(gif);
	    // Starting is posted to the view's queue, so it runs after the drawable has been set on
	    // the view.
	    view.post(new Runnable() {
		@Override
		public void run() {
		    gif.setVisible(true, true);
		}
	    });
        } catch (IOException e) {
    	e.printStackTrace();
        }
    }
    
    @Override
    public int getTheme() {
        return R.style.Holo_Theme_Light_NoActionBar;
    }

}
