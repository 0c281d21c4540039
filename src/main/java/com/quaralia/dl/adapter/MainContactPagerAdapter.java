/*
 * Serves a fixed list of fragments to a view pager by position, with an empty title for every
 * page; the list is kept by reference, so getPageList returns the same list the adapter reads.
 */
package com.quaralia.dl.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MainContactPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mainTabList;

    public MainContactPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        mainTabList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mainTabList.get(position);
    }

    @Override
    public int getCount() {
        return mainTabList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    public List<Fragment> getPageList() {
        return mainTabList;
    }

}
