// Stands in for SlidingMenu's SlidingFragmentActivity (ActionBarSherlock flavour), a library with no
// registry release: the behind view goes into the window's content root at once, hidden.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the library, nothing throws when setBehindContentView is never called.
		mSlidingMenu = new SlidingMenu(this);
	}

	/**
	 * Call after setContentView, which empties the content root. The behind view is then in the
	 * window, so a fragment transaction can put a fragment into a container inside it.
	 */
	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
		if (mSlidingMenu.getParent() == null)
			((ViewGroup) findViewById(android.R.id.content)).addView(mSlidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}
}
