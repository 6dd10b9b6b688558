/*
 * Keeps one audio stream for the player screen and receives that stream's callbacks. setUri stops
 * the previous AbstractPlayer, swaps in the new one and redraws the view. The view layer asks
 * getplay for the play or pause icon and sends taps to clickplay. The stream reports back through
 * setPlay, which swaps the icon, and setIndicator, which opens or dismisses a buffering dialog.
 * getContext uses the play button's view that getplay recorded, and falls back to the activity.
 */
package com.bi.kalam.model;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bi.Util;
import com.bi.kalam.AbstractPlayer;
import com.bi.kalam.R;
import com.bi.kalam.StreamingHandler;
import com.bi.kalam.StreamingPlayer;
import com.bi.model.Model;

import java.text.SimpleDateFormat;

public class Player extends Model implements StreamingHandler {
	private static final long serialVersionUID = -1215995496997586412L;
	private static final SimpleDateFormat DURATION_F = new SimpleDateFormat(
			"H:mm:ss");
	private static final String DEFAULT_URI = System.getProperty("kalam.radio_uri", "http://radio.example:7160/");

	private transient Drawable play = Util.getSelector(R.drawable.ic_play, R.drawable.ic_play_purple);
	private transient Drawable pause = Util.getSelector(R.drawable.ic_pause, R.drawable.ic_pause_purple);
	public transient AbstractPlayer mp;
	private transient View playb;
	public transient Dialog loading;
	public String uri;
	public String title;

	public Player() {
		// Starts on the default stream. The kalam.radio_uri system property can override its uri.
		setUri("< Streaming Radio Contoh >",DEFAULT_URI, new StreamingPlayer(DEFAULT_URI, this));
	}

	/**
	 * The old player is stopped before its reference is replaced, so a stream that is swapped out
	 * does not keep playing with nothing pointing at it.
	 */
	public void setUri(String title, String uri, AbstractPlayer p) {
		this.title = title;
		this.uri = uri;
		if(mp != null) mp.stop();
		mp = p;
		Log.w("MP:UV:", title+":"+uri);
		updateView();
	}

	/**
	 * Records v so that later stream callbacks can reach a context. It returns the play icon while
	 * the stream is stopped and the pause icon while it runs.
	 */
	public Drawable getplay(View v) {
		Log.w("MP:PLAY:2:", v+":"+uri);
		this.playb = v;
		return !mp.isRunning() ? play : pause;
	}

	@SuppressLint("NewApi")
	public void clickplay(View v) {
		if (mp.isRunning()) {
			mp.pause();
		} else {
			mp.start();
			// Only one audio source plays at a time
			if(Trip.current != null && Trip.current.isRunning()) Trip.current.pause();
		}
	}

	public String getc_duration() {
		return Util.toTime(mp.getCurrentPosition());
	}

	public String gett_duration() {
		return Util.toTime(mp.getDuration());
	}

	@Override
	public CharSequence getTitle() {
		return title;
	}

	public void content(View vi) {
		// Swallow touches so they don't reach views underneath
		vi.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				return true;
			}
		});
	}

	@Override
	public void setPlay(boolean set) {
		// set true means the stream is playing, so the button shows the pause icon.
		updateView(R.id.play, !set ? play : pause);
	}

	/**
	 * Opens a buffering dialog only when set is true and no dialog is held. Any call made while a
	 * dialog is held cancels it if it is showing, redraws, and clears the field, so a later true
	 * call opens a new dialog.
	 */
	@Override
	public void setIndicator(boolean set) {
		if(loading == null && set)
			loading = Util.showLoading(getContext(), "Buffering...");
		else if(loading != null) {
			if (loading.isShowing()) {
		    	loading.cancel();
		    	updateView();
		    }
			loading = null;
		}
	}

	@Override
	public void setRecording(boolean set) {
	}

	@Override
	public Context getContext() {
		return playb != null ? playb.getContext() : getActivity();
	}

	/**
	 * The id comes from the uri's hash, so two players on the same uri report the same id.
	 */
	@Override
	public int getPlayerId() {
		return uri.hashCode();
	}
}
