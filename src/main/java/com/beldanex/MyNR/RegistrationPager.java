package com.beldanex.MyNR;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The registration pager. Swipes are ignored: the page changes only through setCurrentItem, from
 * the screen's Next and Back buttons, which keep track of the page shown.
 */
public class RegistrationPager extends ViewPager {

	public RegistrationPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false here and in onTouchEvent keeps touches with the page's own views, so a
		// swipe never changes the page.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
