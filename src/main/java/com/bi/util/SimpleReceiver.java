/*
 * Keeps one static registry, shared by all instances and locked on the map, that lists the
 * receivers for each key. register and unregister add or remove this instance and drop a key once
 * its list is empty. broadcast runs deliver on the main thread, which copies the key's list under
 * the lock and then calls onReceive outside it. Only receivers registered when delivery runs are
 * reached; nothing is kept for later ones.
 */
package com.bi.util;

import android.content.Context;
import android.os.Looper;

import com.bi.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An in-process receiver: broadcast hands the very object it is given to every receiver
 * registered under the key, on the main thread.
 */
public abstract class SimpleReceiver<T> {

	private static final HashMap<String, List<SimpleReceiver<?>>> receivers = new HashMap<String, List<SimpleReceiver<?>>>();

	private String key;

	public SimpleReceiver() {
	}

	public SimpleReceiver(Context ctx, String key) {
		register(ctx, key);
	}

	/**
	 * A receiver listens under one key at a time; registering again moves it.
	 */
	public void register(Context ctx, String key) {
		// Taking the receiver out of its old key first keeps it in at most one list.
		remove();
		this.key = key;
		synchronized (receivers) {
			List<SimpleReceiver<?>> l = receivers.get(key);
			if (l == null) {
				l = new ArrayList<SimpleReceiver<?>>();
				receivers.put(key, l);
			}
			l.add(this);
		}
	}

	public void unregister() {
		remove();
	}

	// not overridable, so MediaUtil's unregister is not run by register
	private void remove() {
		if (key != null) {
			synchronized (receivers) {
				List<SimpleReceiver<?>> l = receivers.get(key);
				if (l != null) {
					l.remove(this);
					if (l.isEmpty())
						receivers.remove(key);
				}
			}
			// Cleared so that a second unregister does nothing.
			key = null;
		}
	}

	public abstract void onReceive(T obj);

	/**
	 * Delivers at once on the main thread, otherwise posts to it. Receivers may unregister while
	 * receiving.
	 */
	public static void broadcast(Context ctx, final String key, final Object obj) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(key, obj);
		} else {
			Util.mainThread.post(new Runnable() {
				@Override
				public void run() {
					deliver(key, obj);
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	private static void deliver(String key, Object obj) {
		List<SimpleReceiver<?>> l;
		synchronized (receivers) {
			l = receivers.get(key);
			if (l == null)
				return;
			// The copy lets onReceive register or unregister without changing the list being
			// iterated, which would otherwise throw ConcurrentModificationException.
			l = new ArrayList<SimpleReceiver<?>>(l);
		}
		// The cast is unchecked: if obj is not of a receiver's T, the failure surfaces as a
		// ClassCastException where that onReceive uses it.
		for (SimpleReceiver<?> r : l)
			((SimpleReceiver<Object>) r).onReceive(obj);
	}
}
