/*
 * Makes the ViewPager ignore swipes unless swiping was enabled, starting locked. While locked it
 * neither intercepts touches nor accepts a gesture's first event.
 */
package com.bi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that can be dynamically locked/unlocked for swiping
 */
public class LockableViewPager extends ViewPager {
    private boolean mScrollable = false;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Enables or disables swiping
     */
    public void setSwipingEnabled(boolean swipingEnabled) {
        mScrollable = swipingEnabled;
        
    }

    public boolean isScrollable() {
    	return mScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Returning false on ACTION_DOWN while locked tells the framework not to send the rest
            // of this gesture here.
            return mScrollable ? super.onTouchEvent(event) : mScrollable;
        default:
        	return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting while locked leaves every touch with the child views.
        return mScrollable ? super.onInterceptTouchEvent(event) : false;
    }   
    
}
