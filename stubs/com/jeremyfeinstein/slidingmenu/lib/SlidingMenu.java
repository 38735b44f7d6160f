// Stands in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), a library with no
// registry release: the menu is a plain view laid over the content and shown or hidden, not slid.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public SlidingMenu(Context context) {
		super(context);
		// Opaque and clickable, so the content below neither shows through nor takes the taps.
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		setClickable(true);
		setVisibility(View.GONE);
	}

	public void setMenu(View v) {
		removeAllViews();
		addView(v);
	}

	/** Kept for the library's API: this stand-in has no drag gesture, the menu opens only through toggle(). */
	public void setTouchModeAbove(int touchMode) {
	}

	public boolean isMenuShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		setVisibility(View.VISIBLE);
	}

	public void showContent() {
		setVisibility(View.GONE);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}
}
