/*
 * Makes a view draggable among a fixed list of rest translations, switching them on tap or drag.
 * It starts at the first rest position, so at least one is required. On release after a drag past
 * the touch slop, or as soon as the drag leaves a padded area around the rest positions, the
 * closest rest position becomes currentPos. snap() then notifies the listener and animates the
 * view there, ignoring touches until the animation ends. A tap on the child with id head, or the
 * view itself, cycles to the next position.
 */
package com.bi.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.bi.kalam.R;
import com.bi.util.Vec2;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.Arrays;
import java.util.List;

public class TouchDrag implements View.OnTouchListener, android.view.View.OnClickListener {
	/**
	 * Bit flags: HORIZONTAL and VERTICAL select which axes follow the finger, and BOTH sets both
	 * bits.
	 */
	public static final int VERTICAL = 16;
	public static final int HORIZONTAL = 1;
	public static final int BOTH = VERTICAL + HORIZONTAL;
	/**
	 * Index into restPos of the position the view rests at or is dragged from; toggle and snapping
	 * both update it.
	 */
	public int currentPos;
	private int type;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private int mSlop;
	private long mAnimationTime;
	private boolean useVelocity = false;
	private VelocityTracker mVelocityTracker;
	private View mView;
	private List<Vec2> restPos;
	private boolean isMoving = false;
	private Rect area;

	public TouchDrag(View v, int t, Vec2... rpos) {
		this(v, t, 0, rpos);
	}

	/**
	 * With rest positions (0,0) and (300,0) and padding 0, padding becomes 1 and area is
	 * (-1,-1,301,1), so a horizontal drag stays inside until it passes 301 or -1.
	 */
	public TouchDrag(View v, int t, int padding, Vec2... rpos) {
		final ViewConfiguration vc = ViewConfiguration.get(v.getContext());
		mSlop = vc.getScaledTouchSlop();
		mAnimationTime = v.getContext().getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		mView = v;
		restPos = Arrays.asList(rpos);
		type = t;
		
		Vec2 min = new Vec2(Double.MAX_VALUE, Double.MAX_VALUE);
		Vec2 max = new Vec2(-Double.MAX_VALUE, -Double.MAX_VALUE);
		for (Vec2 p : rpos) {
			if (p.x < min.x) min.x = p.x;
			if (p.x > max.x) max.x = p.x;
			if (p.y < min.y) min.y = p.y;
			if (p.y > max.y) max.y = p.y;
		}
		padding += 1;
		area = new Rect( (int) min.x - padding, (int) min.y - padding, (int) max.x + padding, (int) max.y + padding);
		
		// Tapping the head child, or the whole view when there is none, calls onClick and moves to
		// the next position.
		View head = v.findViewById(R.id.head);
		(head == null?v:head).setOnClickListener(this);
		
		Vec2 sdis = rpos[0];
		ViewHelper.setTranslationX(mView, (float) sdis.x);
		ViewHelper.setTranslationY(mView, (float) sdis.y);
	}

	public TouchDrag(View v, int t, Rect area, Vec2... rpos) {
		final ViewConfiguration vc = ViewConfiguration.get(v.getContext());
		mSlop = vc.getScaledTouchSlop();
		mAnimationTime = v.getContext().getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		mView = v;
		restPos = Arrays.asList(rpos);
		type = t;
		
		this.area = area;
		
		View head = v.findViewById(R.id.head);
		(head == null?v:head).setOnClickListener(this);
		
		Vec2 sdis = rpos[0];
		ViewHelper.setTranslationX(mView, (float) sdis.x);
		ViewHelper.setTranslationY(mView, (float) sdis.y);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches during a snap animation are dropped, because the positions are computed from
		// currentPos, which changes when a snap starts.
		if (isMoving) return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			mSwiping = false;
			if (useVelocity) {
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(event);
			}
			// The down event also goes to the view's own handler, so taps still reach it;
			// returning false keeps this listener from consuming the event.
			v.onTouchEvent(event);
			return false;
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// The drop point is the rest position plus the finger's offset from the down point, on
			// both axes whatever the type.
			float deltaX = (float) (restPos.get(currentPos).x + event.getRawX() - mDownX);
			float deltaY = (float) (restPos.get(currentPos).y + event.getRawY() - mDownY);

			// The nearest position is measured against where the drag left the view: its rest
			// position plus the finger's offset from the down point.
			if (mSwiping) {
				// Snap to the closest rest position
				double dis = Double.MAX_VALUE;
				for (int x=0;x<restPos.size();x++) {
					Vec2 p = restPos.get(x);
					double d = p.distanceTo(new Vec2(deltaX, deltaY));
					if (d < dis) {
						dis = d;
						currentPos = x;
					}
				}
				
				// A release without a drag past the slop leaves currentPos as it was and does not
				// snap.
				snap();
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			Vec2 p = restPos.get(currentPos);
			
			float deltaX = (float) (p.x + event.getRawX() - mDownX);
			float deltaY = (float) (p.y + event.getRawY() - mDownY);
			// Axes not selected by type are pinned to 0.
			Vec2 np = new Vec2((type & HORIZONTAL) !=0?deltaX: 0, (type & VERTICAL) !=0?deltaY: 0);
			
			// Leaving the padded area snaps at once; the distance uses the unmasked deltas, and
			// the rest of the gesture is ignored while the animation runs.
			if (!area.contains((int)np.x, (int)np.y)) {
				// Find the closest one
				double dis = Double.MAX_VALUE;
				for (int x=0;x<restPos.size();x++) {
					Vec2 pp = restPos.get(x);
					double d = pp.distanceTo(new Vec2(deltaX, deltaY));
					if (d < dis) {
						dis = d;
						currentPos = x;
					}
				}
				
				snap();
				return false;
			}
			
			// np is the full translation including the rest position, so its distance from that
			// position (the finger's movement) is compared with the slop.
			if (np.distanceTo(p) > mSlop) {
				mSwiping = true;
				if (mView.getParent() != null) {
					mView.getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Cancel the view's own touch handling
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				// Keeps the pointer index bits while turning the copy into a cancel, so the view
				// aborts its own press or click handling.
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				mView.onTouchEvent(cancelEvent);
			}

			if (mSwiping) {
				ViewHelper.setTranslationX(mView, (float) np.x);
				ViewHelper.setTranslationY(mView, (float) np.y);
				// Returning true consumes the move while dragging, so the view itself gets no
				// further moves.
				return true;
			}
			
			break;
		}
		
		}
		return false;
	}

	/**
	 * The listener hears the new index before the animation starts.
	 */
	private void snap() {
		if (indexlistener != null) {
			indexlistener.indexChange(currentPos, this);
		}
		
		Vec2 resPoint = restPos.get(currentPos);
		isMoving = true;
		ViewPropertyAnimator.animate(mView).translationX((float) resPoint.x).translationY((float) resPoint.y)
				.setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						isMoving = false;
					}
				});
	}

	@Override
	public void onClick(View v) {
		toggle();
	}
	
	public void toggle() {
		// Cycles through the positions: with three of them, index 2 goes to 0.
		currentPos = (currentPos + 1) % restPos.size();
		snap();
	}
	
	public void toggle(int newPos) {
		// Wraps large indexes: 5 with three positions gives 2.
		currentPos = newPos % restPos.size();
		snap();
	}
	
	private OnIndexChange indexlistener;
	public void setOnIndexChange(OnIndexChange listener) {
		indexlistener = listener;
	}

}
