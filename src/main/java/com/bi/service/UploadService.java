/*
 * Uploads queued key-value maps, often holding files, to server URLs on one background thread, and
 * keeps unsent work across service restarts. Callers put a map in the static DATA_MAP under its
 * hashCode and start the service with a Bundle naming that id and the URL. onStartCommand queues
 * the Bundle; with no extras it instead re-queues failed tasks or scans the UPLOAD_FILE
 * preferences for files. The worker pops Bundles and calls upload, which posts the map, parses a
 * JSON Response and records titled failures for retry. onDestroy serializes the maps and the queue
 * into the DATA_MAP preferences, and onCreate reads them back.
 */
package com.bi.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;

import com.bi.Util;
import com.bi.kalam.R;
import com.bi.util.Base64;
import com.bi.util.HttpFileUpload;
import com.bi.util.ProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class UploadService extends Service
{
	/**
	 * Keys of a task Bundle: URL is the target, DATA the int id of the map in DATA_MAP, NAME an
	 * optional title that enables the notification and failure retry, and CLEAN_ON_FINISH deletes
	 * the map's files after a successful upload.
	 */
	public static final String CLEAN_ON_FINISH = "clean";
	public static final String URL = "url";
	public static final String DATA = "properties";
	public static final String NAME = "name";
	public static final String UPLOAD_FILE = "UPLOAD_FILE";

	/**
	 * Parsed from the server's JSON reply; only success is read here, and a reply that parses to
	 * null counts as an exception.
	 */
	public static class Response
	{
		public boolean success;
		public int error;
	}

	public interface ResponseListener
	{
		public void onFinish(String response);
	}

	/**
	 * Keyed by the id in each task's DATA extra, which the static helpers take from the map's
	 * hashCode, so two maps with equal contents share one slot and the later call replaces the
	 * earlier map and listener.
	 */
	public static final SparseArray<HashMap<String, Object>> DATA_MAP = new SparseArray<HashMap<String, Object>>();
	public static final SparseArray<ResponseListener> LISTENER_MAP = new SparseArray<UploadService.ResponseListener>();

	public class LocalBinder extends Binder
	{
		UploadService getService()
		{
			// Return this instance so clients can call public methods
			return UploadService.this;
		}
	}

	/**
	 * Pending tasks, popped from the front by the worker under the service's monitor.
	 */
	private LinkedList<Bundle> uploadTask;
	/**
	 * Titled tasks whose upload failed, held until a start without extras or onDestroy moves them
	 * back into uploadTask.
	 */
	private HashSet<Bundle> failedTask;
	/**
	 * The single worker, or null when none runs; startUploadThread starts a new one only when this
	 * is null.
	 */
	private Thread uploadThread;

	@Override
	public IBinder onBind(Intent arg0)
	{
		return mBinder;
	}

	/**
	 * Built here so onCreate can fill uploadTask from saved state.
	 */
	public UploadService()
	{
		super();
		failedTask = new HashSet<Bundle>();
		uploadTask = new LinkedList<Bundle>();
	}

	@Override
	public void onCreate()
	{
		// Keys here are either decimal DATA_MAP ids, each holding one serialized map, or
		// "uploadTask", holding the serialized list of task maps.
		SharedPreferences pref = getSharedPreferences("DATA_MAP", Context.MODE_PRIVATE);
		Set<String> keys = pref.getAll().keySet();
		for (String k : keys)
		{
			String data = pref.getString(k, null);
			System.out.println("Up:Load:" + k + ":" + (data == null));
			if (k.equals("uploadTask") == false)
			{

				try
				{
					// A key that is not a number, or data that does not decode to a map, lands in
					// the catch and is skipped while other keys still load.
					HashMap<String, Object> p = (HashMap<String, Object>) Base64.decodeToObject(data);
					if (p != null)
						DATA_MAP.put(Integer.valueOf(k), p);
					System.out.println("Up:Load:" + p);
				} catch (Exception e)
				{
					e.printStackTrace();
					System.out.println("Up:Load:1:Failed");
				}
			}
			else
			{
				try
				{
					// Each saved map is rebuilt with only the four task keys; a missing DATA id
					// throws, which ends the restore after the tasks already added.
					ArrayList<HashMap<String, Object>> temp = (ArrayList<HashMap<String, Object>>) Base64.decodeToObject(data);
					for (HashMap<String, Object> task : temp)
					{
						Bundle b = new Bundle();
						if (task.containsKey(UploadService.CLEAN_ON_FINISH))
							b.putBoolean(UploadService.CLEAN_ON_FINISH, (Boolean) task.get(UploadService.CLEAN_ON_FINISH));
						b.putString(UploadService.URL, "" + task.get(UploadService.URL));
						if (task.containsKey(UploadService.NAME))
							b.putString(UploadService.NAME, "" + task.get(UploadService.NAME));
						b.putInt(UploadService.DATA, (Integer) task.get(UploadService.DATA));
						uploadTask.add(b);

					}
					System.out.println("Up:Load:" + uploadTask);
				} catch (Exception e)
				{
					e.printStackTrace();
					System.out.println("Up:Load:2:Failed");
				}
			}
		}
		// Restored tasks only run once onStartCommand calls startUploadThread.
		super.onCreate();
	}

	@Override
	public synchronized void onDestroy()
	{
		SharedPreferences.Editor edit = getSharedPreferences("DATA_MAP", Context.MODE_PRIVATE).edit();
		// Clearing first leaves only this snapshot; with no tasks left the file stays empty, so
		// finished maps are not restored.
		edit.clear();
		// Make sure all failed Task will be saved
		uploadTask.addAll(failedTask);

		if (uploadTask.isEmpty() == false)
		{
			// Every map in DATA_MAP is written, including ones no queued task refers to.
			for (int x = 0; x < DATA_MAP.size(); x++)
			{
				HashMap<String, Object> p = DATA_MAP.valueAt(x);
				System.out.println("Up:Save:1");
				// Saved under its DATA_MAP key, the id in its task's DATA extra, even when
				// checkFile has since changed the map's hashCode.
				edit.putString("" + DATA_MAP.keyAt(x), Base64.encodeObject(p));
				System.out.println("Up:Save:" + p);
			}
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
			// Each Bundle is flattened into a map of all its extras so the list can be serialized.
			for (Bundle b : uploadTask)
			{
				HashMap<String, Object> m = new HashMap<String, Object>();
				for (String s : b.keySet())
					m.put(s, b.get(s));
				temp.add(m);
			}
			String data = Base64.encodeObject(temp);
			System.out.println("Up:Save:2:" + data);
			edit.putString("uploadTask", data);
			System.out.println("Up:Save:2:" + temp);
		}
		edit.commit();
		super.onDestroy();
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId)
	{
		System.out.println("Up:onStartCommand:" + (intent != null && intent.getExtras() != null) + ":" + failedTask.isEmpty());
		// A start with extras is a new request and goes to the front, so it runs before older
		// tasks; a start without extras, such as the one StartService sends when the network
		// connects, retries failed tasks first and otherwise scans UPLOAD_FILE.
		if (intent != null && intent.getExtras() != null)
		{
			uploadTask.add(0, intent.getExtras());
			System.out.println("Up:Task:" + intent.getExtras());
		}
		else if (failedTask.isEmpty() == false)
		{
			System.out.println("Up:Retry:" + failedTask);
			uploadTask.addAll(failedTask);
			failedTask.clear();
		}
		else
		{
			System.out.println("Up:Retry:File");
			uploadFileOnly();
		}
		startUploadThread();
		return super.onStartCommand(intent, flags, startId);
	}

	private void uploadFileOnly()
	{
		// Each value is a file path; existing files become untitled tasks using the
		// kalam.upload_url property or the upload_url resource, and clearing afterwards drops
		// paths that did not exist too.
		SharedPreferences pref = getSharedPreferences(UPLOAD_FILE, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> item : pref.getAll().entrySet())
		{
			File file = new File("" + item.getValue());
			if (file.exists() && file.isFile())
			{
				HashMap<String, Object> p = new HashMap<String, Object>();
				p.put("file", file);
				int id = p.hashCode();
				DATA_MAP.put(id, p);

				Bundle extras = new Bundle();
				extras.putBoolean(CLEAN_ON_FINISH, false);
				extras.putString(URL, System.getProperty("kalam.upload_url", getString(R.string.upload_url)));
				extras.putInt(DATA, id);

				uploadTask.add(extras);
			}
		}
		pref.edit().clear().commit();
	}

	private final IBinder mBinder = new LocalBinder();

	private void startUploadThread()
	{
		System.out.println("Uploading:Thread:" + uploadThread);
		if (uploadThread == null)
		{
			System.out.println("Uploading:Thread:Start:" + uploadTask);
			uploadThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// next turns false only when upload returns false, which happens when the
					// request or reply parsing throws; a reply with success false still returns
					// true, so the loop moves on.
					boolean next = true;
					// Stops at the first upload that returns false; the remaining tasks stay
					// queued, and stopping the service lets onDestroy save them. The queue is
					// read, and the thread cleared, under the lock onStartCommand holds, so a
					// task added as the thread ends is not left behind.
					while (true)
					{
						Bundle task;
						synchronized (UploadService.this)
						{
							if (uploadTask.isEmpty() || next == false)
							{
								uploadThread = null;
								stopSelf();
								return;
							}
							task = uploadTask.pop();
						}
						next = upload(task);
					}
				}
			});
			uploadThread.start();
		}
	}

	public boolean upload(final Bundle extras)
	{
		synchronized (this)
		{
			// Removing before the attempt means a task that fails again is recorded once.
			failedTask.remove(extras);
		}

		String url = extras.getString(URL);
		int id = extras.getInt(DATA);
		String title = extras.getString(NAME);
		boolean isClean = extras.containsKey(CLEAN_ON_FINISH) ? extras.getBoolean(CLEAN_ON_FINISH) : false;
		// A task whose map is gone, for example already removed after a success, is skipped and
		// counts as done.
		HashMap<String, Object> p = DATA_MAP.get(id);
		ResponseListener listener = LISTENER_MAP.get(id);
		System.out.println("Up:Start:" + id + ":" + title + ":" + DATA_MAP.size());
		if (p != null)
		{
			checkFile(p);
			// Tapping the failure notification restarts the service with a copy of these extras,
			// which onStartCommand queues at the front.
			Intent retry = new Intent(this, UploadService.class).putExtras(new Bundle(extras));
			// Request code 0 and the same component make every retry PendingIntent match, so
			// FLAG_UPDATE_CURRENT puts this task's extras into the shared one.
			PendingIntent retryIntent = PendingIntent.getService(this, 0, retry, PendingIntent.FLAG_UPDATE_CURRENT);
			System.out.println("Uploading:" + p);

			// Holds the notification's progress listener for the upload callback and the
			// main-thread update; untitled tasks get no notification, so the callback checks for
			// null.
			final ProgressListener[] pl = new ProgressListener[1];
			final NotificationCompat.Builder notification = title != null ? Util.progressNotification(this, id, pl) : null;
			if (title != null)
			{
				notification.setTicker(title);
				notification.setSmallIcon(R.drawable.ic_launcher);
				notification.setContentTitle(title);
				notification.setContentText("Upload in progress");
				pl[0].setProgress(0);
			}

			HttpFileUpload con = new HttpFileUpload(url, null, null, new ProgressListener()
			{
				@Override
				public void setProgress(int progress)
				{
					if (pl[0] != null)
						pl[0].setProgress(progress);
				}
			});
			final String result = con.sendNow(p);
			Log.w("Response", "" + result);
			try
			{
				final Response response = Util.parser.fromJson(result, Response.class);
				if (response == null)
					throw new Exception("Response:Null:" + result);
				if (response.success && isClean)
					for (Object value : p.values())
						if (value instanceof File)
							((File) value).delete();
				// Called on the worker thread and removed after success; on failure the listener
				// stays for a later attempt.
				if (response.success && listener != null)
				{
					listener.onFinish(result);
					LISTENER_MAP.remove(id);
				}
				Log.w("Upload:" + title, "" + result);

				// UI progress
				System.out.println("Response:" + response.success);
				// Success drops the map from DATA_MAP; failure records the task only when it has a
				// title, so untitled failures are not retried.
				Util.mainThread.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (response.success)
						{
							if (notification != null)
							{
								notification.setTicker(title + " success");
								notification.setContentText(title + " success");
								pl[0].setProgress(100);
							}
							DATA_MAP.remove(id);
						}
						else if (notification != null)
						{
							synchronized (UploadService.this)
							{
								failedTask.add(extras);
							}
							notification.setTicker(title + " failed");
							notification.setContentText(title + " failed, Tap to retry");
							notification.setContentIntent(retryIntent);
							pl[0].setProgress(-1);
						}
					}
				});
				return true;
			} catch (Exception e)
			{
				// try again later
				e.printStackTrace();
				// Titled tasks are recorded for retry, and returning false stops the worker with
				// the remaining tasks still queued.
				if (notification != null)
				{
					synchronized (this)
					{
						failedTask.add(extras);
					}
					notification.setTicker(title + " failed");
					notification.setContentText(title + " failed, Tap to retry");
					notification.setContentIntent(retryIntent);
					pl[0].setProgress(-1);
				}
				return false;
			}
		}
		return true;
	}

	private boolean checkFile(HashMap<String, Object> p)
	{
		if (p != null)
		{
			// Drop file entries that no longer exist
			for (Iterator<Map.Entry<String, Object>> it = p.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry<String, Object> e = it.next();
				if (e.getValue() instanceof File)
				{
					File f = ((File) e.getValue());
					System.out.println("Up:Check:" + f + ":" + (f.exists() && f.isFile()));
					if (f.exists() == false || f.isFile() == false)
						it.remove();
				}
			}
			// True while entries remain; upload ignores this result.
			return !p.isEmpty();
		}
		return false;

	}

	/**
	 * Starts an untitled, non-cleaning task, so no notification is shown and a failure is not kept
	 * for retry.
	 */
	public static void upload(final Context ctx, final String url, final HashMap<String, Object> p)
	{
		Bundle extras = new Bundle();
		int id = p.hashCode();
		DATA_MAP.put(id, p);
		extras.putBoolean(CLEAN_ON_FINISH, false);
		extras.putString(URL, url);
		extras.putInt(DATA, id);

		ctx.startService(new Intent(ctx, UploadService.class).putExtras(extras));
	}

	/**
	 * Also registers a listener that gets the raw reply when the server reports success.
	 */
	public static void upload(final Context ctx, final String url, final HashMap<String, Object> p, ResponseListener listener)
	{
		Bundle extras = new Bundle();
		int id = p.hashCode();
		DATA_MAP.put(id, p);
		LISTENER_MAP.put(id, listener);
		extras.putBoolean(CLEAN_ON_FINISH, false);
		extras.putString(URL, url);
		extras.putInt(DATA, id);

		ctx.startService(new Intent(ctx, UploadService.class).putExtras(extras));
	}

	/**
	 * Wipes only the saved state; in-memory maps and queued tasks stay, and the next onDestroy
	 * writes them again.
	 */
	public static void clear(Context ctx)
	{
		ctx.getSharedPreferences("DATA_MAP", Context.MODE_PRIVATE).edit().clear().commit();
	}

}
