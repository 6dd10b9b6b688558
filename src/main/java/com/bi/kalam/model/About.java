/*
 * Model for a fixed about screen: its title and layout are constants. Each click method takes the
 * clicked view and uses that view's context to open an email draft or an external link, so the
 * model keeps no Context of its own.
 */
package com.bi.kalam.model;

import android.view.View;

import com.bi.Util;
import com.bi.kalam.R;
import com.bi.model.Model;

public class About extends Model
{
	private static final long serialVersionUID = -6620199766171162567L;

	@Override
	public CharSequence getTitle()
	{
		return "Tentang Kami";
	}

	@Override
	public int getLayout()
	{
		return R.layout.about;
	}

	public void clickemail(View v)
	{
		Util.sendEmail(v.getContext(), "contact@radio.example", "", "");
	}

	public void clickweb(View v)
	{
		Util.openLink(v.getContext(), "http://radio.example");
	}

	public void clickfb(View v)
	{
		Util.openLink(v.getContext(), "https://www.facebook.com/exampleradio");
	}

	public void clicktwitter(View v)
	{
		Util.openLink(v.getContext(), "https://twitter.com/exampleradio");
	}

	public void clickyoutube(View v)
	{
		Util.openLink(v.getContext(), "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
	}
}
