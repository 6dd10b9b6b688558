package com.bi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bi.MainApplication;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

public class StartService extends BroadcastReceiver
{
	public interface UpdateTask
	{
		public void run(Context ctx);
	}

	// Callers elsewhere add to and remove from the queue directly, while the update thread pops it.
	public static final ConcurrentLinkedDeque<UpdateTask> updating = new ConcurrentLinkedDeque<UpdateTask>();
	public static final HashMap<String, UpdateTask> keys = new HashMap<String, UpdateTask>();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

		// Acts only when a network is connected or connecting; the upload service starts only once
		// fully connected, and startUpdateThread repeats that check itself.
		if (ni != null && ni.isConnectedOrConnecting())
		{
			if (ni.isConnected())
			{
				context.startService(new Intent(context, UploadService.class));
			}
			startUpdateThread();
		}
	}

	private static Thread updateThread;

	public static synchronized void addTask(String name, UpdateTask task)
	{
		keys.put(name, task);
		updating.add(task);
		startUpdateThread();
	}

	public static synchronized void startUpdateThread()
	{
		// At most one update thread is started from here; the thread clears this field when the
		// queue runs dry, so a later call can start a new one.
		if (updateThread == null)
		{
			ConnectivityManager connectivityManager = ((ConnectivityManager) MainApplication.baseContext.getSystemService(Context.CONNECTIVITY_SERVICE));
			NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
			if (ni != null && ni.isConnected())
			{
				updateThread = new Thread()
				{
					@Override
					public void run()
					{
						// Tasks run in queue order; one that throws is dropped and the rest still
						// run. The queue is read, and the thread cleared, under the lock that
						// startUpdateThread holds, so a task added as the thread ends is not left
						// waiting.
						while (true)
							try
							{
								UpdateTask task;
								synchronized (StartService.class)
								{
									if (updating.isEmpty())
									{
										updateThread = null;
										return;
									}
									task = updating.pop();
								}
								task.run(MainApplication.baseContext);
							} catch (Exception e)
							{
							}
					}
				};
				updateThread.start();
			}
		}
	}
}
