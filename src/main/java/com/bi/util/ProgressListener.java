/*
 * Receives upload progress as an integer percentage from HttpFileUpload.
 */
package com.bi.util;

public interface ProgressListener {
	public void setProgress (int percent);
}
