/*
 * Reveals a view hierarchy with a staggered slide-and-fade once it has been laid out. The
 * constructor registers a global layout listener and forces a layout. On the first layout with
 * children, onGlobalLayout descends through single-child wrappers, hands the first group with
 * several children to animate, and then removes itself. animate flattens that group into atom
 * views through getAtomChilds. It then starts one animator per view, with a delay that grows with
 * the view's position, and can run a callback after the last one.
 */
package com.bi;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bi.view.ScalingLinearLayout;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class AnimateOnResume implements ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Reassigned by onGlobalLayout as it descends through single-child groups, so after the first
	 * pass it may point to a nested group rather than the one passed in.
	 */
	private ViewGroup view;

	public AnimateOnResume(ViewGroup view) {
		this.view = view;
		view.getViewTreeObserver().addOnGlobalLayoutListener(this);
		view.requestLayout();
	}

	@SuppressLint("NewApi")
	@Override
	public void onGlobalLayout() {
		System.out.println("Watch:onGlobalLayout:");
		if (view.getChildCount() != 0) {
			// Descends while the group wraps at most one child, resetting each wrapper to fully
			// visible and untranslated. It returns with no animation when it reaches a leaf view
			// or an empty group.
			while (view.getChildCount() <= 1) {
				View temp = view.getChildAt(0);
				if (temp == null) {
					return;
				}
				ViewHelper.setTranslationY(temp, 0);
				ViewHelper.setTranslationX(temp, 0);
				ViewHelper.setAlpha(temp, 1);
				if (temp instanceof ViewGroup) {
					view = (ViewGroup) temp;
				} else {
					return;
				}
			}
			System.out.println("GPS:NOT:" + view.getChildCount());
			animate(view);
			// Removal happens only after animating, so the reveal runs once; the version check
			// picks the removal method available on the running platform.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
				view.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}
		} else {
			// With no children yet, the root is only made visible and the listener stays
			// registered, so the next layout tries again.
			ViewHelper.setTranslationY(view, 0);
			ViewHelper.setTranslationX(view, 0);
			ViewHelper.setAlpha(view, 1);
		}

	}

	public static void animate(final ViewGroup group) {
		animate(group, true, null);
	}

	public static void animate(final ViewGroup group, final boolean isout,
			final Runnable onFinish) {
		final List<View> list = getAtomChilds(group);
		animate(list, isout, onFinish);
	}

	public static List<View> getAtomChilds(ViewGroup group) {
		ArrayList<View> result = new ArrayList<View>();
		getAtomChilds(group, result);
		return result;

	}

	/**
	 * Collects leaves depth first, with each subgroup's results placed before the group's own
	 * direct leaves. For example, A holding [TextView t1, LinearLayout B[t2, t3]] yields [B, t1],
	 * because B holds no groups and so counts as one atom.
	 */
	private static void getAtomChilds(ViewGroup group, List<View> result) {
		ArrayList<View> temp = new ArrayList<View>();
		boolean isAtom = true;
		for (int x = 0; x < group.getChildCount(); x++) {
			View child = group.getChildAt(x);
			// Views tagged "ignore" and ScalingLinearLayout instances are skipped together with
			// their whole subtree.
			if ("ignore".equals(child.getTag()) || child instanceof ScalingLinearLayout) {
				continue;
			}
			if (child instanceof ViewGroup) {
				isAtom = false;
				getAtomChilds((ViewGroup) child, result);
			} else {
				temp.add(child);
			}
		}
		// A group with no nested groups counts as one atom and animates as a unit. This includes a
		// group with no children and one whose children were all skipped.
		if (isAtom) {
			result.add(group);
		} else {
			result.addAll(temp);
		}
	}

	public static void animate(final List<View> list, final boolean isout,
			final Runnable onFinish) {
		for (int x = 0; x < list.size(); x++) {
			final View child = list.get(x);
			final int aFrom;
			final int aTo;
			final int yTo;
			final int index;
			final int multiplier;
			// Showing fades from alpha 0 to 1, slides down to rest and staggers by 50 ms per
			// index. Hiding fades from 1 to 0, slides up by the view's height and staggers by 10
			// ms. For example, x = 2 starts after 100 ms when showing and after 20 ms when hiding.
			if (isout) {
				aFrom = 0;
				aTo = 1;
				yTo = 0;
				index = x;
				multiplier = 5;
			} else {
				aFrom = 1;
				aTo = 0;
				index = x;
				yTo = -child.getHeight();
				multiplier = 1;
			}
			if (isout) {
				// Only a view sitting at rest is first lifted by its own height; a view that is
				// already offset animates from where it is.
				if (ViewHelper.getTranslationY(child) == 0) {
					ViewHelper.setTranslationY(child, -child.getHeight());
				}
			}
			ViewHelper.setTranslationX(child, 0);
			ViewHelper.setAlpha(child, aFrom);
			ViewPropertyAnimator.animate(child).translationY(yTo)
					.alpha(aTo).setDuration(500)
					.setStartDelay(x * multiplier * 10)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// Resets the duration kept on this view's animator once its animation
							// has ended.
							ViewPropertyAnimator.animate(child).setDuration(0);
							if (onFinish != null) {
								// Every animation lasts 500 ms and the last index starts last, so
								// its end triggers onFinish; an empty list never calls it.
								if (index + 1 == list.size()) {
									onFinish.run();
								}
							}
						}

					});
		}

	}
}
