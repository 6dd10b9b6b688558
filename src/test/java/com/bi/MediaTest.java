/*
 * Robolectric tests of picking pictures, camera capture, cropping and the photo pager. Avatar
 * records the bitmap the crop flow hands it. Pic gives each row an icon url on the server and a
 * Photo for its icon view. Activity results are answered by hand: answerPick returns the picked
 * uri, and answer2 runs CropImage with the crop intent the app started and feeds its result back
 * to the starting activity.
 */
package com.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.bi.fragment.CropIntentFragment;
import com.bi.fragment.ModelFragment;
import com.bi.fragment.PhotoViewFragment;
import com.bi.kalam.AppTest;
import com.bi.kalam.R;
import com.bi.model.Model;
import com.bi.model.Models;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendStandIn;

public class MediaTest extends AppTest {
	public static class Avatar extends Model {
		transient Bitmap got;

		public CharSequence getTitle() {
			return "Foto Profil";
		}

		public int getLayout() {
			return R.layout.photo;
		}

		/**
		 * Called with the cropped bitmap; the album test reads got afterwards to check its size.
		 */
		public void onImageCreated(Bitmap bm) {
			got = bm;
		}
	}

	public static class Pic extends Model {
		public final String name;

		Pic(String name) {
			this.name = name;
		}

		public CharSequence getTitle() {
			return name;
		}

		public int getLayout() {
			return R.layout.itemlist;
		}

		/**
		 * Builds one url per name; name 2 gives files/2/thumb.png under the server's base url.
		 */
		protected Object getIcon() {
			return BackendStandIn.baseUrl() + "files/" + name + "/thumb.png";
		}

		/**
		 * Only the icon view opens the photo pager.
		 */
		public boolean hasPhoto(int id) {
			return id == android.R.id.icon;
		}

		/**
		 * Supplies the pager's action bar title and subtitle, for example Foto 2 and dari 2 for
		 * the second row.
		 */
		public PhotoViewFragment.Photo getPhoto(int id) {
			return new PhotoViewFragment.Photo((String) getIcon(), "Foto " + name, "dari " + name);
		}
	}

	/**
	 * Returns a new stream on each call, because each stream is used up when read.
	 */
	private static InputStream picture() {
		return BackendStandIn.class.getResourceAsStream("/ads.png");
	}

	/**
	 * Clicks an item in the most recent dialog; the tests use 0 for the album and 1 for the
	 * camera.
	 */
	private static void choose(int item) {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	// A model's screen picks a picture from the album; it is cropped (square, 512) and handed to the model.
	@Test
	public void albumPictureIsCroppedForTheModel() {
		Avatar m = new Avatar();
		ModelFragment<Avatar> f = ModelFragment.init(app, m);
		f.showAsActivity(app);
		Activity a = waitForActivity(SingleModeActivity.class);
		f.getPicture();
		choose(0);
		// peek leaves the pick request queued so that answerPick can take it.
		assertEquals(Intent.ACTION_PICK, shadowOf(a).peekNextStartedActivityForResult().intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The content resolver returns the 320-pixel ads.png for the picked uri.
		shadowOf(app.getContentResolver()).registerInputStream(picked, picture());
		Intent crop = answerPick(a, picked);
		// The crop intent asks for a 512 output and a 1:1 aspect, and the model then receives a
		// 512 by 512 bitmap.
		assertEquals(512, crop.getIntExtra("outputX", 0));
		assertEquals(1, crop.getIntExtra("aspectY", 0));
		assertEquals(512, m.got.getWidth());
		assertEquals(512, m.got.getHeight());
	}

	private static Intent answerPick(Activity a, Uri picked) {
		// get, not peek, takes the pick request off the queue, so the next started activity is the
		// crop.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(a).peekNextStartedActivityForResult().intent;
		answer2(a);
		return crop;
	}

	/** The host's part: runs the cropper the app started and hands back its result. */
	private static void answer2(Activity a) {
		// Takes the crop request off the queue, builds and sets up CropImage with it, and passes
		// its result code and intent back to the activity that asked.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity c = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	// A photo saved by a crop fragment is written and its file closed.
	@Test
	public void savedPhotoFileIsClosed() throws Exception {
		Util.downloadFolder.mkdirs();
		// An anonymous subclass lets the test call savePhoto; onImageReceived stays empty because
		// no crop flow runs here.
		var f = new CropIntentFragment() {
			protected void onImageReceived(Bitmap bm) {
			}

			String save() throws Exception {
				return savePhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
			}
		};
		// savePhoto returns a name inside Util.downloadFolder. Canonical paths let that file be
		// compared with the link targets under /proc/self/fd.
		String saved = new File(Util.downloadFolder, f.save()).getCanonicalPath();
		// Each entry in /proc/self/fd resolves to a file this process holds open, so finding no
		// match means the saved file was closed.
		for (File fd : new File("/proc/self/fd").listFiles()) assertNotEquals(saved, fd.getCanonicalPath());
	}

	// MediaUtil takes a camera picture for an activity and crops it to the asked 300x200.
	@Test
	public void mediaUtilCropsACameraPictureToTheAskedSize() throws Exception {
		Activity a = Robolectric.buildActivity(SingleModeActivity.class).setup().get();
		Bitmap[] got = new Bitmap[1];
		// Asks MediaUtil for a 300 by 200 result; the anonymous subclass stores whatever
		// onImageReceived gets.
		new MediaUtil(a, 300, 200) {
			protected void onImageReceived(Bitmap bm) {
				got[0] = bm;
			}
		}.getPicture();
		choose(1);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		// The camera intent carries the uri the photo must be written to.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera writes the file its output uri names (the app's provider serves one in its files dir)
		File shot = "file".equals(out.getScheme()) ? new File(out.getPath()) : new File(app.getFilesDir(), out.getLastPathSegment());
		// Writes ads.png where the camera would, then reports success with no result intent.
		Files.copy(picture(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).peekNextStartedActivityForResult().intent;
		// The crop asks for a 300:200 aspect and a height of 200, and the bitmap delivered is 300
		// by 200.
		assertEquals(300, crop.getIntExtra("aspectX", 0));
		assertEquals(200, crop.getIntExtra("outputY", 0));
		answer2(a);
		assertEquals(300, got[0].getWidth());
		assertEquals(200, got[0].getHeight());
	}

	// On a device with no app to pick from, choosing the album toasts instead of crashing.
	@Test
	public void albumWithNoPickerToasts() {
		Activity a = Robolectric.buildActivity(SingleModeActivity.class).setup().get();
		// checkActivities(true) makes starting an activity that no app resolves throw, as happens
		// on a device with no picker.
		shadowOf(app).checkActivities(true);
		new MediaUtil(a).getPicture();
		choose(0);
		assertEquals("Oops, your device doesn't support capturing images!", ShadowToast.getTextOfLatestToast());
	}

	// Clicking a list row's picture opens the photo pager of the whole list at that photo.
	@Test
	public void pictureOpensThePhotoPagerAtThatPhoto() {
		// Three rows whose icons point at files/1, files/2 and files/3.
		Models.init("Galeri", R.layout.listview, new Pic("1"), new Pic("2"), new Pic("3")).showAsActivity(app);
		Activity list = waitForActivity(SingleModeActivity.class);
		ListView lv = view(list, "list");
		// Clicks the second row's icon, so the pager must hold all three photos and open at index
		// 1.
		lv.getChildAt(1).findViewById(android.R.id.icon).performClick();
		Activity photos = waitForActivity(SingleModeActivity.class);
		JazzyViewPager pager = find(photos.getWindow().getDecorView());
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		ActionBar bar = ((AppCompatActivity) photos).getSupportActionBar();
		assertEquals("Foto 2", bar.getTitle() + "");
		// After moving to the third photo, the title becomes Foto 3 and the subtitle dari 3.
		pager.setCurrentItem(2);
		assertEquals("Foto 3 dari 3", bar.getTitle() + " " + bar.getSubtitle());
	}

	/**
	 * Searches the view tree depth-first for the first JazzyViewPager and returns null when there
	 * is none.
	 */
	private static JazzyViewPager find(View v) {
		if (v instanceof JazzyViewPager) return (JazzyViewPager) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				JazzyViewPager p = find(((android.view.ViewGroup) v).getChildAt(i));
				if (p != null) return p;
			}
		return null;
	}
}
