/*
 * Callbacks a player uses to update its screen's indicator, playing and recording states.
 */
package com.bi.kalam;

import android.content.Context;

public interface StreamingHandler {
	public Context getContext();
	public void setIndicator(boolean indicator);
	public void setPlay(boolean play);
	public void setRecording(boolean recording);
	public int getPlayerId();
}
