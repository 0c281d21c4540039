/*
 * Turns a list of view providers into pager pages, where each page is the provider's root view,
 * added to the pager and used as its own page key. A null list gives zero pages.
 */
package com.quaralia.ui.widget.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RootViewPagerAdapter extends PagerAdapter {

    private List<RootViewProvider> views = null;

    public RootViewPagerAdapter(List<RootViewProvider> v) {
        views = v;
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        if (views.get(position) != null) {
            view = views.get(position).getRootView();
        } else if (views.get(position) instanceof View) {
            view = (View) views.get(position);
        }
        // Adding at index 0 places the page beneath views already in the container.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is fetched from the provider again, so a provider must return the same View
        // each time for removal to take it out.
        if (views.get(position) != null) {
            container.removeView(views.get(position).getRootView());
        } else if (views.get(position) instanceof View) {
            container.removeView((View) views.get(position));
        }
    }

    public List<RootViewProvider> getViews() {
        return views;
    }

    public interface RootViewProvider {
        public View getRootView();
    }
}
