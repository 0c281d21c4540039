/*
 * Serves pages to a view pager from a list of page beans, each bean supplying the fragment and
 * title for one position. indexOfPage maps a fragment back to its position, returning -1 for a
 * null list or a fragment not in it.
 */
package com.quaralia.dl.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quaralia.dl.bean.MainPageBean;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<MainPageBean> mainTabList;

    public MainPagerAdapter(FragmentManager fm, List<MainPageBean> list) {
        super(fm);
        mainTabList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mainTabList.get(position).fragment;
    }

    @Override
    public int getCount() {
        return mainTabList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mainTabList.get(position).title;
    }

    public List<MainPageBean> getPageList() {
        return mainTabList;
    }

    public int indexOfPage(Fragment fragment) {
        if (mainTabList != null) {
            for (int i = 0; i < mainTabList.size(); i++) {
                // Compares by reference, so only the exact fragment instance stored in a bean
                // matches.
                if (mainTabList.get(i).fragment == fragment) {
                    return i;
                }
            }
        }
        return -1;
    }

}
