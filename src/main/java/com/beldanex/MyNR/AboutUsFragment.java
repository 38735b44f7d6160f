/*
 * Fragment that inflates the about_us layout and, each time its view is created, hides the action
 * button in the host's custom action bar view.
 */
package com.beldanex.MyNR;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

/**
 * Shows the about text and hides the header's action button while it is displayed.
 */
public class AboutUsFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host to be a BaseActivity. Any other host throws
		// ClassCastException here.
		BaseActivity act = (BaseActivity) getActivity();
		ActionBar actionBar = act.getSupportActionBar();
		((ImageView) actionBar.getCustomView().findViewById(R.id.imageBtnAction))
				.setVisibility(View.GONE);

		return inflater.inflate(R.layout.about_us, container, false);
	}
}
