/*
 * Serves MainPageBean entries to a ViewPager, taking the fragment and the title for each position
 * from the bean at that index.
 */
package com.quaralia.zb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quaralia.zb.bean.MainPageBean;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
	private List<MainPageBean> mainTabList;

	public MainPagerAdapter(FragmentManager fm, List<MainPageBean> mainTabList) {
		super(fm);
		this.mainTabList = mainTabList;
	}

	@Override
	public Fragment getItem(int position) {
		return mainTabList.get(position).fragment;
	}

	@Override
	public int getCount() {
		return mainTabList.size();
	}

	public List<MainPageBean> getPageList() {
		return mainTabList;
	}

	/**
	 * Matches by reference, not equals. Returns -1 for a null list or a fragment that is not
	 * present.
	 */
	public int indexOfPage(Fragment fragment) {
		if (mainTabList != null) {
			for (int i = 0; i < mainTabList.size(); i++) {
				if (mainTabList.get(i).fragment == fragment) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mainTabList.get(position).title;
	}
}
