/*
 * Sends a multipart POST to one URI and returns the response body as a string, or null when
 * anything fails. Each sendNow call stores the parts map, and optionally a listener, then runs
 * doFileUpload on the calling thread. File values become file parts and all other values become
 * text parts. While the entity is written, byte counts become a percentage of the summed file
 * sizes, which is posted to the main looper. A call to cancel() makes the next write callback
 * throw, so the upload ends with null.
 */
package com.bi.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bi.Util;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpFileUpload {
	
	private HashMap<String, Object> data;
	private String username = "<username>";
	private String password = "<password>";
	private URI connectURI;
	private long size = 0;
	private ProgressListener progress;
	private volatile boolean cancel = false;
	
	/**
	 * Building a URL first rejects strings that java.net.URL cannot parse; on any failure
	 * connectURI stays null and only a log line records it.
	 */
	public HttpFileUpload (final String url) {
		try {
			new URL(url);
			connectURI = new URI(url);
		} catch (Exception e) {
			Log.i("HttpFileUpload", "URL Malformatted");
		}
	}
	
	/**
	 * The listener and credentials are assigned only if the URL parses, because an exception skips
	 * the remaining assignments.
	 */
	public HttpFileUpload (final String url, final String username, final String password, ProgressListener progress) {
		try {
			new URL(url);
			connectURI = new URI(url);
			this.progress = progress;
			this.username = username;
			this.password = password;
		} catch (Exception e) {
			Log.i("HttpFileUpload", "URL Malformatted");
		}
	}
	
	public String sendNow(HashMap<String, Object> data) {
		this.data = data;
		return doFileUpload();
	}


	public String sendNow(HashMap<String, Object> data, ProgressListener progress) {
		this.data = data;
		this.progress = progress;
		return doFileUpload();
	}
	
	/**
	 * The flag and the byte total are reset so that an earlier cancel or upload does not carry
	 * into this one.
	 */
	private String doFileUpload() {
		cancel = false;
		size = 0;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(connectURI);
			if (username != null) post.setHeader("X_ASCCPE_USERNAME", username);
			if (password != null) post.setHeader("X_ASCCPE_PASSWORD", password);
			// Write callbacks arrive on the thread writing the request, so progress is handed to
			// the main looper before the listener runs.
			final Handler handler = new Handler(Looper.getMainLooper());
			CustomMultiPartEntity reqEntity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
				
				@Override
				public void transferred(final long num) throws IOException {
					// Throwing here aborts the entity write; the catch below turns this into a
					// null return.
					if (cancel) throw new IOException("Upload Canceled");
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (progress != null && size > 0) {
								progress.setProgress((int) (num*100 / size));
							}
						}
					});
				}
			});
			for (Map.Entry<String, Object> entry : this.data.entrySet()) {
				if (entry.getValue() instanceof File) {
					FileBody fileBody = new FileBody((File) entry.getValue(), "image/png" );
					reqEntity.addPart(""+entry.getKey(), fileBody);
					// Only file parts count toward size, as key length plus file length: key "img"
					// and a 997-byte file give 1000, so 250 bytes transferred reports 25.
					size += (""+entry.getKey()).length() + ((File) entry.getValue()).length();
				} else {
					reqEntity.addPart(""+entry.getKey(), new StringBody(""+entry.getValue()));
				}
			}
			
			post.setEntity(reqEntity);
				
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			return Util.streamToString(resEntity.getContent());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs on success and on failure, so each call's client is released before returning.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	public void cancel() {
		cancel = true;
	}

}
