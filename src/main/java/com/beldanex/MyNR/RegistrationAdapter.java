package com.beldanex.MyNR;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the registration screen: one page per fragment, in the order of the list.
 */
public class RegistrationAdapter extends FragmentPagerAdapter {

	List<Fragment> fragments;

	/**
	 * The list is kept by reference. Page positions follow its order, and FragmentPagerAdapter
	 * keeps created fragments by position.
	 */
	public RegistrationAdapter(FragmentManager fm, List<Fragment> _fragments) {
		super(fm);
		fragments = _fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
