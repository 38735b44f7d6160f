/*
 * Shows a fixed image in a ZoomableImageView, after hiding the action button in the host
 * activity's custom action bar view.
 */
package com.beldanex.MyNR;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.pelsalor.widget.ZoomableImageView;

public class TimingIsEverythingFragment extends Fragment {

	/**
	 * Not retained across configuration changes, so the fragment instance is recreated along with
	 * its activity.
	 */
	public TimingIsEverythingFragment() {
		this.setRetainInstance(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assumes the host is a BaseActivity whose action bar has a custom view containing
		// imageBtnAction; otherwise the cast or the lookup fails.
		BaseActivity act = (BaseActivity) getActivity();
		ActionBar actionBar = act.getSupportActionBar();
		ImageView imgButton = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.imageBtnAction);
		imgButton.setVisibility(View.GONE);

		View view = inflater.inflate(R.layout.activity_timing_is_everything,
				container, false);
		ZoomableImageView touch = (ZoomableImageView) view
				.findViewById(R.id.img_timing_is_everything);
		touch.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.timing_is_everything));
		return view;
	}
}
