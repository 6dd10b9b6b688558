/*
 * Holds every trip by id and derives views from that map. reload(Context) sends the stored
 * timestamp with the request and merges the returned delta through reload(MainContainer), which
 * then persists the container and refreshes the view. From the map, getberanda builds one category
 * per name and getbookmarks resolves bookmarked ids. addrecent keeps a short most-recent list, and
 * toggleBookmark flips an id and then syncs.
 */
package com.bi.kalam.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.bi.Util;
import com.bi.kalam.Constant;
import com.bi.kalam.R;
import com.bi.model.Model;
import com.bi.model.Models;
import com.bi.util.ListConnector;
import com.bi.util.ListMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MainContainer extends Models<Category>
{
	private static final long serialVersionUID = 9127030840750319591L;

	public static class Ads extends Model
	{
		private static final long serialVersionUID = 9127030840750319591L;

		public String jump_link;
		public String image_link;

		@Override
		public CharSequence getTitle()
		{
			return jump_link;
		}

		@Override
		public boolean getData(View v, int position)
		{
			// Loads image_link into the ads view and makes the whole item open jump_link.
			setView(v, R.id.ads, image_link);
			v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Util.openLink(v.getContext(), jump_link);
				}
			});
			return false;
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

	public static final Player drawer = new Player();

	/**
	 * The source that beranda and bookmarks are rebuilt from. Trips are keyed by their id.
	 */
	public HashMap<Integer, Trip> contents = new HashMap<Integer, Trip>();
	public ListConnector<Category> beranda = new ListConnector<Category>();
	public ListConnector<Trip> bookmarks = new ListConnector<Trip>();
	/**
	 * Read only from the response passed to reload(MainContainer), never on this instance.
	 */
	public List<Trip> contents_add;
	public List<Integer> contents_remove;

	public long subscribe_expired;
	public String user_id;
	public String timestamp;
	public Ads ads;

	/**
	 * Bookmarked trip ids. It stays null until the first toggle or until a response supplies a
	 * value.
	 */
	public HashSet<Integer> bookmark;

	/**
	 * Left unsorted because more is false, so index 0 is always the trip added last.
	 */
	public Category recent = new Category("Recent", new ArrayList<Trip>()).setMore(false);

	public MainContainer()
	{
		super(new Category[0]);
	}

	public MainContainer reload(Context ctx)
	{
		// With a context, the request is sent asynchronously and the result is merged in the
		// callback. Without one, the request blocks and the result is merged inline. Only the
		// async path sends the bookmark ids.
		if (ctx != null)
		{
			if (bookmark != null)
			{
				Constant.RELOAD.set("bookmark", Util.parser.toJson(bookmark));
			}
			Constant.RELOAD.set("timestamp", timestamp).requestAsync(ctx, new Util.ReturnInterface<MainContainer>()
			{
				@Override
				public void get(MainContainer obj)
				{
					reload(obj);
				}
			}, 1);
		}
		else
		{
			reload((MainContainer) Constant.RELOAD.set("timestamp", timestamp).request());
		}
		return this;
	}

	public void reload(MainContainer request)
	{
		if (request != null)
		{
			// These fields are replaced outright, even by null. contents is merged: added trips
			// replace entries with the same id, then removed ids are dropped, so an id present in
			// both lists ends up removed.
			subscribe_expired = request.subscribe_expired;
			user_id = request.user_id;
			timestamp = request.timestamp;
			bookmark = request.bookmark;
			ads = request.ads;
			if (request.contents_add != null)
			{
				for (Trip p : request.contents_add)
				{
					contents.put(p.id, p);
				}
			}
			if (request.contents_remove != null)
			{
				for (Integer i : request.contents_remove)
				{
					contents.remove(i);
				}
			}
			// Persists the merged container before the view refresh.
			Util.setInstance(this);

			updateView();
		}
	}

	@Override
	public int getLayout()
	{
		return R.layout.beranda;
	}

	@Override
	public CharSequence getTitle()
	{
		return "Discover";
	}

	public ListConnector<Category> getberanda()
	{
		// Rebuilds beranda from scratch on each call. For example, trips in categories A, A and B
		// give two categories, holding 2 trips and 1 trip.
		ListMap<String, Trip> temp = new ListMap<String, Trip>();

		for (Trip e : contents.values())
		{
			temp.add(e.category_name, e);
		}

		beranda.clear();
		for (Map.Entry<String, List<Trip>> e : temp.entrySet())
		{
			beranda.add(new Category(e.getKey(), e.getValue()));
		}
		return beranda;
	}

	@Override
	public ListConnector<Category> getTimeline()
	{
		// Returns beranda as getberanda last built it; nothing is rebuilt here.
		return beranda;
	}

	public ListConnector<Trip> getbookmarks()
	{
		bookmarks.clear();
		if (bookmark != null)
		{
			for (Integer i : bookmark)
			{
				// Ids that are missing from contents, such as removed trips, are skipped.
				Trip c = contents.get(i);
				if (c != null)
				{
					bookmarks.add(c);
				}
			}
		}
		return bookmarks;
	}

	public MainContainer addrecent(Trip p)
	{
		// Removing p first moves a trip that is already listed to the front instead of adding it
		// twice. If the list then holds 11 trips, the oldest one is dropped, which keeps it at 10.
		recent.getTimeline().remove(p);
		recent.getTimeline().add(0, p);
		int size = recent.getTimeline().size();
		if (size > 10)
		{
			recent.getTimeline().remove(size - 1);
		}
		recent.updateView(R.id.sample);
		Util.setInstance(this);
		return this;
	}

	public MainContainer toggleBookmark(View v, Trip p)
	{
		if (bookmark == null)
		{
			bookmark = new HashSet<Integer>();
		}

		if (bookmark.contains(p.id))
		{
			bookmark.remove(p.id);
		}
		else
		{
			bookmark.add(p.id);
		}

		updateView(R.id.bookmarks);
		// Sends the changed bookmarks through reload(Context); the response later replaces
		// bookmark.
		reload(v.getContext());
		Util.setInstance(this);
		return this;
	}

	public static boolean issubscribed()
	{
		// Any positive subscribe_expired counts as subscribed; the value is not compared with the
		// current time.
		return Util.get(MainContainer.class).subscribe_expired > 0l;
	}
}
