/*
 * Playback controls a player exposes: start, pause, stop, seeking in milliseconds, position
 * queries and progress callbacks.
 */
package com.bi.kalam;

import com.bi.Util;

public interface AbstractPlayer {
	public int getDuration();
	public void stop();
	public int getCurrentPosition();
	public void start();
	public void pause();
	public void seekTo(int msec);
	public boolean isRunning();
	public void setProgress(final Util.ReturnInterface<Integer> callback);
}
