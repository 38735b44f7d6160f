package com.beldanex.MyNR;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of the old registration screen, made of plain layouts. That screen opens on page 1 and
 * reads the page-one fields from it, so page 1 is registration_1.
 */
public class RegistrationAdapter1 extends PagerAdapter {

	/**
	 * Order matters: index 1 must stay registration_1, the page the screen opens on and reads the
	 * page-one fields from.
	 */
	int[] layouts = { R.layout.registration_2, R.layout.registration_1 };

	@Override
	public int getCount() {
		return layouts.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(container.getContext()).inflate(layouts[position],
				container, false);
		// The added view itself is returned, because isViewFromObject matches pages by identity.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
