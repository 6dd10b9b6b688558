package com.bi.kalam;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.bi.Util;

import java.util.HashMap;

/**
 * One instance per URL, obtained through getInstance. The constructor is private.
 */
public class DefaultPlayer implements AbstractPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	public transient MediaPlayer mp;
	public transient AsyncTask<Void, Void, Void> play;
	public transient StreamingHandler listener;
	private transient Runnable progress;
	private transient volatile boolean prepared;

	private DefaultPlayer(final String url, StreamingHandler player) {
		this.listener = player;
		mp = new MediaPlayer();
		mp.setOnPreparedListener(this);
		mp.setOnCompletionListener(this);
		// Set only when a new player is created, not when a cached one is returned.
		currentMP = mp ;
		// prepare off the main thread; playback starts only through Trip.clickplay
		new Thread(){
			@Override
			public void run() {
				try{
					mp.setDataSource(url);
					Log.e("RES:MP:", "Prepare");
					mp.prepare();
					prepared = true;
						listener.setIndicator(false);
				} catch (Exception e) {
					// A failed setDataSource or prepare drops this player from the cache, so the next
					// open tries again, and tells the listener and the user. Playback never starts.
					Log.e("RES:MP:", Log.getStackTraceString(e));
					// Removed on the main thread, so after getInstance has put this player.
					Util.mainThread.post(new Runnable() {
						public void run() {
							players.remove(url, DefaultPlayer.this);
						}
					});
					listener.setPlay(false);
					Util.toast(listener.getContext(), "Failed to download stream, Check your internet connection");
				}
			}
		}.start();
	}

	@Override
	public void stop() {
		mp.stop();
		listener.setPlay(false);
		Log.e("MP:STOP:", "" + mp.isPlaying());
	}

	@Override
	public void pause() {
		mp.pause();
		listener.setPlay(false);
		Log.e("MP:STOP:", "" + mp.isPlaying());
	}

	@Override
	public void start() {
		mp.start();
		Log.e("MP:START:", "" + mp.isPlaying());
		// Reports playing only if the MediaPlayer actually started.
		if (mp.isPlaying()) listener.setPlay(true);
	}

	@Override
	public int getDuration() {
		// Returns -1 when the MediaPlayer throws, for example when it is not in a valid state.
		int i = -1;
		try {
			i = mp.getDuration();
		}catch(Exception e){
		}
		return i;
	}

	@Override
	public int getCurrentPosition() {
		int i = -1;
		try {
			i = mp.getCurrentPosition();
		}catch(Exception e){
		}
		return i;
	}

	@Override
	public boolean isRunning() {
		return mp.isPlaying();
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
			listener.setIndicator( false);
			if (mp.isPlaying()) listener.setPlay(true);
	}

	public void setListener(StreamingHandler listener) {
		this.listener = listener;
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		if(listener!=null)
			listener.setPlay(false);
	}

	@Override
	public void setProgress(final Util.ReturnInterface<Integer> callback) {
		// polls the playback position every 30 ms; a new call replaces the previous loop
		Util.mainThread.removeCallbacks(progress);
		Util.mainThread.postDelayed(progress = new Runnable() {
			@Override
			public void run() {
				if(mp!=null) {
					// Reports only while playing. A null player reports 0.
					if(mp.isPlaying()) callback.get(mp.getCurrentPosition());
				}else{
					callback.get(0);
				}
				// Reschedules itself until the next setProgress call removes it.
				Util.mainThread.postDelayed(this, 30);
			}
		}, 30);
	}

	@Override
	public void seekTo(int msec) {
		mp.seekTo(msec);
	}

	public static MediaPlayer currentMP;
	public static HashMap<String,DefaultPlayer> players = new HashMap<String, DefaultPlayer>();

	/**
	 * Players are cached by URL. A repeated URL only swaps the listener and does not restart
	 * playback; a new listener of a prepared player is told it is prepared.
	 */
	public static DefaultPlayer getInstance(String url, StreamingHandler player){
		DefaultPlayer result = players.get(url);
		if(result==null){
			result = new DefaultPlayer(url,player);
			players.put(url,result);
		}else{
			result.setListener(player);
			if (result.prepared) player.setIndicator(false);
		}

		return result;
	}
}
