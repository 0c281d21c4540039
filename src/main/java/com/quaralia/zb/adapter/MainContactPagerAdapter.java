/*
 * Serves a caller-supplied list of Fragments to a ViewPager by position, with every page title
 * returned as an empty string.
 */
package com.quaralia.zb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MainContactPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> mainTabList;

	public MainContactPagerAdapter(FragmentManager fm, List<Fragment> mainTabList) {
		super(fm);
		this.mainTabList = mainTabList;
	}

	@Override
	public Fragment getItem(int position) {
		return mainTabList.get(position);
	}

	@Override
	public int getCount() {
		return mainTabList.size();
	}

	/**
	 * Returns the same list the adapter reads from, so changes to it alter the pages the adapter
	 * serves.
	 */
	public List<Fragment> getPageList() {
		return mainTabList;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
}
