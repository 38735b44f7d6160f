package com.beldanex.MyNR;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the screens with the sliding menu. The subclass sets the content and the behind view;
 * content fragments cast their host to this class for getSupportActionBar().
 */
public class BaseActivity extends SlidingFragmentActivity {

	private int mTitleRes;

	/**
	 * There is no no-argument constructor, so each subclass must supply one that passes its title
	 * resource.
	 */
	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, once the sliding menu activity is created.
		setTitle(mTitleRes);
	}
}
