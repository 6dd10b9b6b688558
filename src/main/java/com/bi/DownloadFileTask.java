/*
 * Streams the body of an HTTP GET into a file while onProgressUpdate forwards percent values to an
 * optional listener. Progress stays between 0 and 99 while bytes arrive, and 100 is published only
 * after both streams close. Any exception, including the one thrown when cancellation is seen
 * between reads, deletes the partial file and posts a zero progress to the main thread.
 */
package com.bi;

import android.util.Log;

import com.bi.util.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class DownloadFileTask extends Util.DownloadTask {
	private final ProgressListener listener;
	private final String source;
	private final File save;

	DownloadFileTask(ProgressListener listener, String source, File save) {
		this.listener = listener;
		this.source = source;
		this.save = save;
	}

	protected void onProgressUpdate(Integer... progress) {
		if (listener != null) {
			listener.setProgress(progress[0]);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(source);
			HttpResponse response = client.execute(request);
			HttpEntity resEntity = response.getEntity();
			// HttpEntity reports a negative length when the size is unknown.
			long lengthOfFile = resEntity.getContentLength();
			is = resEntity.getContent();

			fos = new FileOutputStream(save);
			byte[] data = new byte[1024];
			int count;
			long total = 0;
			int progress = 0;
			while ((count = is.read(data)) != -1) {
				Log.v("Download:", isCancelled() + ":" + progress);
				// Throwing sends cancellation through the same catch block as a network failure,
				// so the partial file is removed.
				if (isCancelled()) { throw new IOException("Task Cancelled"); }
				total += count;
				// update progress; with no length known it stays at 0
				int progress_temp = lengthOfFile > 0 ? (int) (1 + total * 100 / lengthOfFile) : 0;
				// The +1 can push the last chunk past 100: with a 2048 byte body, 2048 bytes read
				// gives 1 + 100 = 101, so the cap holds that back until the final 100.
				publishProgress(Math.min(progress_temp, 99));
				if (progress_temp % 10 == 0 && progress != progress_temp) {
					progress = progress_temp;
				}
				fos.write(data, 0, count);
			}
			is.close();
			fos.close();
			publishProgress(100);
		} catch (Exception e) {
			// drop the partial file and reset the progress
			Log.v("Download:", "Cancelled");
			if (save.exists()) {
				save.delete();
			}
			Util.mainThread.post(new DownloadProgressRunnable(this));
		}
		// Closes whatever the failure path left open; errors while closing are ignored.
		try {
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		} catch (Exception e) {
		}
		return null;
	}
}
