/*
 * Covers the framework's screens and view helpers under Robolectric, driving the paused main
 * looper by hand. idleFor advances the looper clock so posted work and animations complete.
 * showing hosts a view at a fixed 400×400 and idles so it is laid out. Screen is a canvas that
 * records the x position of each drawBitmap, so tests can tell where a picture lands and how many
 * are put on screen. Touches are built by hand and sent straight to TouchDrag or dispatched to the
 * pager.
 */
package com.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bi.adapter.SimpleFragmentPagerAdapter;
import com.bi.adapter.SimpleLayoutPagerAdapter;
import com.bi.fragment.ModelFragment;
import com.bi.kalam.AppTest;
import com.bi.kalam.MainActivity;
import com.bi.kalam.R;
import com.bi.model.Detail;
import com.bi.model.Models;
import com.bi.util.ShiftDrawable;
import com.bi.util.Vec2;
import com.bi.view.LockableViewPager;
import com.bi.view.MaskView;
import com.bi.view.MaskView2;
import com.bi.view.TouchDrag;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ViewsTest extends AppTest {
	/**
	 * A splash whose load always fails, used to check that nothing is started afterwards.
	 */
	public static class Failing extends SplashScreen {
		/**
		 * Volatile so that the polling in waitFor sees a write made on any thread.
		 */
		volatile boolean failed;

		protected boolean loadApplication() {
			return false;
		}

		protected void onLoadFailed() {
			failed = true;
		}
	}

	private static void idleFor(long ms) {
		// Runs every task due within ms on the main looper, moving its clock forward by that
		// amount.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private Activity showing(View v) {
		Activity a = Robolectric.buildActivity(SingleModeActivity.class).setup().get();
		// Explicit 400×400 params give fixed sizes, which later checks such as the mask's bounds
		// rely on.
		a.setContentView(v, new ViewGroup.LayoutParams(400, 400));
		idleFor(10);
		return a;
	}

	private static void touch(TouchDrag td, View v, int action, float y) {
		// The arguments are down time 0, now, the action, x 0, y and no meta state; only y matters
		// for a vertical drag.
		td.onTouch(v, MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0, y, 0));
	}

	// The framework's splash shows the shifting backdrop, then opens the next activity; a failed load stays.
	@Test
	public void splashScreenShowsBackdropThenMovesOn() {
		ShiftDrawable backdrop = new ShiftDrawable(app.getResources(), Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
		// SplashScreen reads this static, and the finally clause resets it so other tests never
		// see it.
		MainApplication.backDrop = backdrop;
		try {
			SplashScreen s = Robolectric.buildActivity(SplashScreen.class).setup().get();
			View content = s.findViewById(android.R.id.content);
			assertSame(backdrop, content.getBackground());
			assertSame(content, backdrop.getView());
			Intent[] next = new Intent[1];
			// Each poll moves the clock 50 ms until the splash starts its next activity.
			waitFor(() -> {
				idleFor(50);
				return (next[0] = shadowOf(s).getNextStartedActivity()) != null;
			});
			assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
			assertTrue(s.isFinishing());
		} finally {
			MainApplication.backDrop = null;
		}
		Failing f = Robolectric.buildActivity(Failing.class).setup().get();
		waitFor(() -> f.failed);
		// Waiting the splash's full delay shows that a failed load starts nothing even after the
		// normal wait.
		idleFor(SplashScreen.delay);
		assertNull(shadowOf(f).getNextStartedActivity());
		assertFalse(f.isFinishing());
	}

	// AnimateOnResume (on every model screen) brings the leaf views to rest once laid out; its
	// out animation, used to swap fragments, hides them and then calls back once.
	@Test
	public void animateOnResumeBringsViewsInAndOut() {
		LinearLayout root = new LinearLayout(app), texts = new LinearLayout(app);
		texts.addView(new TextView(app), -1, 40);
		texts.addView(new TextView(app), -1, 40);
		View image = new ImageView(app);
		root.addView(texts, -1, 80);
		root.addView(image, -1, 60);
		// Start values away from rest, so the in-animation has visible work to do.
		texts.setAlpha(0.2f);
		image.setTranslationY(-30);
		new AnimateOnResume(root);
		showing(root);
		assertEquals(1, texts.getAlpha(), 0);
		assertEquals(0, image.getTranslationY(), 0);
		int[] done = new int[1];
		// False requests the out animation, and the callback counts how often it fires.
		AnimateOnResume.animate(root, false, () -> done[0]++);
		idleFor(1000);
		assertEquals(0, texts.getAlpha() + image.getAlpha(), 0);
		// The expected -60 equals the image's 60-px height, and an alpha sum of 0 means both views
		// are fully hidden.
		assertEquals(-60, image.getTranslationY(), 0);
		assertEquals(1, done[0]);
	}

	/** A canvas that notes where bitmaps are drawn on it (x offset) and what views draw on it. */
	static class Screen extends Canvas {
		final List<Float> bitmapsAt = new ArrayList<>();
		/**
		 * The sum of every dx passed to translate; a restore does not undo it.
		 */
		float x;

		Screen(int w, int h) {
			super(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		}

		public void translate(float dx, float dy) {
			x += dx;
			super.translate(dx, dy);
		}

		public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
			// A null destination rect is counted at the current offset.
			bitmapsAt.add(x + (dst != null ? dst.left : 0));
			super.drawBitmap(b, src, dst, p);
		}

		public void drawBitmap(Bitmap b, float left, float top, Paint p) {
			bitmapsAt.add(x + left);
			super.drawBitmap(b, left, top, p);
		}
	}

	// ShiftDrawable moves its picture sideways by the set fraction, less for a set width, and draws the wrapped
	// part on the other side.
	@Test
	public void shiftDrawableWrapsAround() {
		ShiftDrawable d = new ShiftDrawable(app.getResources(), Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888));
		d.setBounds(0, 0, 100, 10);
		Screen s = new Screen(100, 10);
		d.draw(s);
		d.setTranslate(0.5f);
		d.draw(s);
		d.setWidth(60);
		d.draw(s);
		// The untranslated draw lands at 0. A fraction of 0.5 over the 100-px bounds gives -50,
		// with the wrapped copy at +50. With width 60 the shift is 0.5 × (100 − 60) = 20, so the
		// copies land at -20 and 80.
		assertEquals(List.of(0f, -50f, 50f, -20f, 80f), s.bitmapsAt);
		assertEquals(new Rect(0, 0, 100, 10), d.getBounds());
	}

	/** A view that notes the canvases it is drawn on. */
	static class Child extends View {
		/**
		 * The canvases are collected so a test can tell offscreen drawing from drawing on the
		 * screen.
		 */
		final List<Canvas> drawnOn = new ArrayList<>();

		Child(Context c) {
			super(c);
		}

		protected void onDraw(Canvas c) {
			drawnOn.add(c);
		}
	}

	// Once laid out, MaskView renders its background as the mask at its full size (else takes its mask
	// attribute), and both mask views draw their children offscreen and put one masked picture of their size on
	// the screen.
	@Test
	public void maskViewsDrawChildrenThroughTheirMask() {
		List<Rect> maskDrawnAt = new ArrayList<>();
		MaskView mv = new MaskView(app, Robolectric.buildAttributeSet().build());
		// The overridden draw records the bounds the background is rendered at when it is used as
		// the mask.
		mv.setBackground(new ColorDrawable(Color.WHITE) {
			public void draw(Canvas c) {
				maskDrawnAt.add(new Rect(getBounds()));
				super.draw(c);
			}
		});
		MaskView2 mv2 = new MaskView2(app, Robolectric.buildAttributeSet().addAttribute(R.attr.mask, "@drawable/ic_play").build());
		// Unlike mv, this MaskView has no background, so only its mask attribute can supply the
		// mask.
		MaskView mv3 = new MaskView(app, Robolectric.buildAttributeSet().addAttribute(R.attr.mask, "@drawable/ic_play").build());
		for (FrameLayout m : new FrameLayout[] { mv, mv2, mv3 }) {
			Child child = new Child(app);
			m.addView(child, new FrameLayout.LayoutParams(-1, -1));
			showing(m);
			Screen s = new Screen(400, 400);
			m.draw(s);
			// Exactly one bitmap, placed at x 0, is the single masked picture put on the screen.
			assertEquals(List.of(0f), s.bitmapsAt);
			// The child did draw, but never on the screen canvas, so its drawing went offscreen.
			assertTrue(!child.drawnOn.isEmpty() && !child.drawnOn.contains(s));
		}
		// 400×400 is the full size that showing gave the view.
		assertEquals(new Rect(0, 0, 400, 400), maskDrawnAt.get(0));
	}

	// MaskView puts its children's latest frame on the screen with nothing left from an earlier one.
	@Test
	public void maskViewShowsOnlyTheChildrensLatestFrame() {
		MaskView mv = new MaskView(app, Robolectric.buildAttributeSet().build());
		mv.setBackground(new ColorDrawable(Color.WHITE));
		mv.addView(new View(app) {
			protected void onDraw(Canvas c) {
				c.drawColor(Color.RED);
			}
		}, new FrameLayout.LayoutParams(-1, -1));
		showing(mv);
		Bitmap shot = null;
		// Two frames are drawn, each into a fresh bitmap, and shot keeps the second. Robolectric's
		// bitmap description lists the draw calls, so splitting on the red fill with limit -1
		// gives 2 pieces only if it occurs once.
		for (int i = 0; i < 2; i++) mv.draw(new Canvas(shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
		// what the screen got: the children's drawing of the second frame alone
		assertEquals(2, shadowOf(shot).getDescription().split("draw color " + Color.RED, -1).length);
	}

	// TouchDrag follows a drag and snaps to the nearest rest position, but not a twitch after it nor a tap's
	// slight move at a far position; a click on the head cycles.
	@Test
	public void touchDragSnapsToTheNearestRestPosition() {
		FrameLayout drawer = new FrameLayout(app);
		View head = new View(app);
		head.setId(R.id.head);
		drawer.addView(head);
		showing(drawer);
		// Two rest positions on y, at 0 and 300.
		TouchDrag td = new TouchDrag(drawer, TouchDrag.VERTICAL, new Vec2(0, 0), new Vec2(0, 300));
		List<Integer> index = new ArrayList<>();
		td.setOnIndexChange((i, t) -> index.add(i));
		touch(td, drawer, MotionEvent.ACTION_DOWN, 100);
		touch(td, drawer, MotionEvent.ACTION_MOVE, 250);
		// During the drag the view follows the finger directly: 250 − 100 = 150.
		assertEquals(150, drawer.getTranslationY(), 0);
		// The release at 350 is 250 below the down point, nearer 300 than 0, so it snaps to index
		// 1.
		touch(td, drawer, MotionEvent.ACTION_UP, 350);
		idleFor(1000);
		assertEquals(300, drawer.getTranslationY(), 0);
		// From 300, a 20-px move up is a twitch, and the view returns to 300.
		touch(td, drawer, MotionEvent.ACTION_DOWN, 100);
		touch(td, drawer, MotionEvent.ACTION_MOVE, 80);
		touch(td, drawer, MotionEvent.ACTION_UP, 80);
		idleFor(1000);
		assertEquals(300, drawer.getTranslationY(), 0);
		// A 2-px move counts as a tap, so the head click that follows cycles to index 0.
		touch(td, drawer, MotionEvent.ACTION_DOWN, 100);
		touch(td, drawer, MotionEvent.ACTION_MOVE, 98);
		touch(td, drawer, MotionEvent.ACTION_UP, 98);
		head.performClick();
		idleFor(1000);
		assertEquals(0, drawer.getTranslationY(), 0);
		// At rest 0, a 2-px move leaves the view still.
		touch(td, drawer, MotionEvent.ACTION_DOWN, 100);
		touch(td, drawer, MotionEvent.ACTION_MOVE, 102);
		assertEquals(0, drawer.getTranslationY(), 0);
		touch(td, drawer, MotionEvent.ACTION_UP, 102);
		// Three reports in all, ending with 0 from the head click.
		assertEquals(List.of(1, 1, 0), index);
	}

	// A model list bound to a LockableViewPager gets a page per model; swipes turn pages only once enabled.
	@Test
	public void lockablePagerTurnsPagesOnlyWhenEnabled() {
		FrameLayout root = new FrameLayout(app);
		LockableViewPager pager = new LockableViewPager(app, null);
		pager.setId(R.id.pager);
		root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
		showing(root);
		// getData binds the three Details to the pager found in root by R.id.pager, giving one
		// page each.
		Models.init("Halaman", R.layout.intro, new Detail("Satu", "1"), new Detail("Dua", "2"), new Detail("Tiga", "3")).getData(root, 0);
		idleFor(100);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Satu", ((TextView) pager.getChildAt(0).findViewById(R.id.title)).getText() + "");
		// The pager starts locked, so this swipe leaves it on page 0.
		swipe(pager);
		assertEquals(0, pager.getCurrentItem());
		pager.setSwipingEnabled(true);
		swipe(pager);
		assertEquals(1, pager.getCurrentItem());
	}

	private static void swipe(View v) {
		// Ten moves of 30 px over 100 ms carry the finger 300 px to the left, enough to turn to
		// the next page.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 350, 200, 0));
		for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 350 - i * 30, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, 200, 0));
		idleFor(1000);
	}

	public static class Page extends Fragment {
		/**
		 * A plain view is enough, since only its position is checked.
		 */
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			return new View(inflater.getContext());
		}
	}

	// A SimpleFragmentPagerAdapter puts each page's own fragment in its place: the first on the first page.
	@Test
	public void fragmentPagerShowsEachPagesOwnFragment() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = new ViewPager(a);
		pager.setId(R.id.pager);
		a.setContentView(pager, new ViewGroup.LayoutParams(400, 400));
		List<Fragment> pages = List.of(new Page(), new Page(), new Page());
		pager.setAdapter(new SimpleFragmentPagerAdapter(a.getSupportFragmentManager(), pages));
		idleFor(100);
		// Page 1 starts one pager width, 400, to the right of page 0.
		assertEquals(0, pages.get(0).getView().getLeft());
		assertEquals(400, pages.get(1).getView().getLeft());
	}

	// A layout pager gives the view of a page it destroyed to the next page it shows.
	@Test
	public void layoutPagerReusesDestroyedPages() {
		FrameLayout pager = new FrameLayout(app);
		// The adapter is built with null as its first argument and is driven directly, without a
		// real pager.
		SimpleLayoutPagerAdapter<String> a = new SimpleLayoutPagerAdapter<>(null, android.R.layout.simple_list_item_1, List.of("Satu", "Dua"));
		TextView first = (TextView) a.instantiateItem(pager, 0);
		a.destroyItem(pager, 0, first);
		// The destroyed view comes back for page 1 and is rebound to "Dua".
		assertSame(first, a.instantiateItem(pager, 1));
		assertEquals("Dua", first.getText() + "");
	}

	// ModelFragment.initCached gives one fragment per model, and lets both go once the model is used nowhere else.
	@Test
	public void cachedFragmentLetsItsModelGo() {
		// Creating the model in its own method leaves no local in this frame holding it, so only
		// the cache could keep it alive.
		WeakReference<Detail> gone = cachedTwice();
		for (int i = 0; i < 5; i++) ModelFragment.init(app, new Detail("" + i, "" + i));
		waitFor(() -> {
			// Collection is forced on each poll until the weak reference is cleared.
			System.gc();
			return gone.get() == null;
		});
	}

	private WeakReference<Detail> cachedTwice() {
		Detail d = new Detail("Satu", "1");
		assertSame(ModelFragment.initCached(app, d), ModelFragment.initCached(app, d));
		return new WeakReference<>(d);
	}

	// Model.spannable folds the body on a head click and unfolds it on the next.
	@Test
	public void spannableCollapsesAndExpandsTheBody() {
		LinearLayout root = new LinearLayout(app);
		root.setOrientation(LinearLayout.VERTICAL);
		View head = new View(app), body = new View(app);
		ImageView indicator = new ImageView(app);
		head.setId(R.id.head);
		body.setId(R.id.body);
		indicator.setId(R.id.indicator);
		root.addView(head, -1, 50);
		root.addView(body, -1, 120);
		root.addView(indicator, 20, 20);
		showing(root);
		new Detail("Tafsir", "isi").spannable(root);
		// The indicator starts on the show icon while the body is open.
		assertEquals(R.drawable.ic_indicator_show, shadowOf(indicator.getDrawable()).getCreatedFromResId());
		head.performClick();
		idleFor(1000);
		assertEquals(View.GONE, body.getVisibility());
		assertEquals(R.drawable.ic_indicator_hide, shadowOf(indicator.getDrawable()).getCreatedFromResId());
		head.performClick();
		idleFor(1000);
		assertEquals(View.VISIBLE, body.getVisibility());
		// Unfolding gives the body back its full 120-px height.
		assertEquals(120, body.getHeight());
		assertEquals(R.drawable.ic_indicator_show, shadowOf(indicator.getDrawable()).getCreatedFromResId());
	}
}
