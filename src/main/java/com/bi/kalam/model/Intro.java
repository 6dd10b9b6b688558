/*
 * Builds an intro pager from image resource ids. Each id becomes a page in this list and also in
 * Profile.pager, and that pager ends with the current profile. The last page of this list uses the
 * finish layout. Any view with id end gets a click listener that passes the clicked view to the
 * callback.
 */
package com.bi.kalam.model;

import android.util.Log;
import android.view.View;

import com.bi.Util;
import com.bi.kalam.R;
import com.bi.model.Model;
import com.bi.model.Models;
import com.bi.model.SimpleModel;

import java.util.ArrayList;

public class Intro extends Models<SimpleModel>
{
	private static final long serialVersionUID = 8811185850586118793L;

	protected transient Util.ReturnInterface<View> onLoadFinished;

	public void setOnLoadFinished(Util.ReturnInterface<View> onLoadFinished)
	{
		this.onLoadFinished = onLoadFinished;
	}

	public Intro(Util.ReturnInterface<View> onEnd, int... image)
	{
		super(new SimpleModel[0]);

		onLoadFinished = onEnd;

		// Profile.pager is replaced on each construction, so it holds one page per image plus the
		// current profile; three images give four entries.
		Profile.pager = new ArrayList<Model>();

		for (Integer s : image)
		{
			Log.w("INTRO:", "" + s);
			Profile.pager.add(new SimpleModel(s, R.layout.intro_item));
			getTimeline().add(new SimpleModel(s, R.layout.intro_item));
		}

		Profile.pager.add(Profile.getCurrent());

		// image must contain at least one id, because the last page is found at image.length - 1.
		getTimeline().get(image.length - 1).setLayout(R.layout.intro_finish);
	}

	@Override
	protected boolean overrideChild(View v, int position, Model object, int id)
	{
		View fin = v.findViewById(R.id.end);
		if (fin != null)
		{
			fin.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onLoadFinished.get(v);
				}
			});
		}
		return super.overrideChild(v, position, object, id);
	}

	@Override
	public int getTheme()
	{
		return R.style.Holo_Theme_NoActionBar;
	}

	@Override
	public int getLayout()
	{
		return R.layout.intro;
	}
}
