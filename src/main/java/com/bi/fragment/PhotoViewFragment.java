/*
 * Shows a photo gallery as a dialog with one swipeable page per photo, and the action bar shows
 * the selected photo's title and subtitle. init packs the photos and the start position into the
 * arguments bundle. onCreate reads the photos back into the shared list, and onCreateView then
 * builds a pager with a stack transition whose adapter inflates each photo's layout from that
 * list. addPhoto and addPhotos append to the same list and refresh the adapter once it exists, so
 * onCreate has to run before onCreateView.
 */
package com.bi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bi.kalam.R;
import com.bi.model.Model;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.DialogFragment;

public class PhotoViewFragment extends DialogFragment implements ViewPager.OnPageChangeListener {

	/**
	 * One photo entry, passed through the arguments bundle inside a serializable array; every page
	 * uses the R.layout.photo layout.
	 */
	public static class Photo extends Model {
		private static final long serialVersionUID = -2986064397062812162L;

		@Override
		public int getLayout() {
			return R.layout.photo;
		}

		/**
		 * The subtitle is stored in alt, which becomes the action bar subtitle.
		 */
		public Photo(String photo, String title, String subtitle) {
			this.picture = photo;
			this.title = title;
			this.alt = subtitle;
		}

		public String picture;
		public String title;
		public String alt;

		@Override
		public String getTitle() {
			return title;
		}
	}

	private static final String PHOTOS = "PHOTOS";
	private JazzyViewPager mViewPager;
	/**
	 * Backs the adapter; appends show up only after notifyDataSetChanged.
	 */
	private List<Photo> photos = new ArrayList<Photo>();
	private PhotoPagerAdapter mAdapter;
	/**
	 * Kept from onCreate so that onCreateView can read the start position.
	 */
	private Bundle mArguments;
	private static final String DEF_POS = "DEF_POS";

	/**
	 * Each page's key object is its own view, which is why isViewFromObject compares identity.
	 */
	public class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			Photo p = photos.get(position);
			LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(p.getLayout(), container, false);
			container.addView(v);
			p.getData(v, -1);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem returned and added.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewPager = new JazzyViewPager(getActivity());
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
		mAdapter = new PhotoPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		// Defaults to 0. For example, init(ctx, 2, a, b, c) opens on c and shows c's title.
		int pos = mArguments.getInt(DEF_POS, 0);
		mViewPager.setCurrentItem(pos);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(photos.get(pos).title);
			getSupportActionBar().setSubtitle(photos.get(pos).alt);
		}
		return mViewPager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mArguments = getArguments();
		if (mArguments == null || mArguments.getSerializable(PHOTOS) == null) return;
		// The array comes back as Object[], so each element is cast to Photo. The adapter does not
		// exist yet, so nothing is notified.
		for (Object photo : (Object[]) getArguments().getSerializable(PHOTOS)) addPhoto((Photo) photo);

	}

	public void setPosition(int x) {
		// Takes effect only if called before onCreateView reads DEF_POS.
		getArguments().putInt(DEF_POS, x);
	}

	public void addPhoto(Photo photo) {
		photos.add(photo);
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	}

	public void addPhotos(Collection<Photo> newPhotos) {
		photos.addAll(newPhotos);
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	}

	/**
	 * The varargs array is stored as the serializable photo list, next to the class name under
	 * "fragment" and a Holo theme under "theme".
	 */
	public static PhotoViewFragment init(Context ctx, int pos, Photo... photos) {
		Bundle b = new Bundle();
		b.putString("fragment", PhotoViewFragment.class.getName());
		b.putInt(DEF_POS, pos);
		b.putSerializable(PHOTOS, photos);
		b.putInt("theme", R.style.Holo_Theme);
		Fragment frag = instantiate(ctx, PhotoViewFragment.class.getName());
		frag.setArguments(b);
		return (PhotoViewFragment) frag;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int i) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(photos.get(i).title);
			getSupportActionBar().setSubtitle(photos.get(i).alt);
		}
	}
}
