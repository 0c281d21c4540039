/*
 * Builds one page: a RelativeLayout that centres a full-width RecyclerView with a grid of the
 * given span count. initAdapter binds a ModuleCardAdapter over the given list and click listener;
 * until it is called, getAdapter returns null. Implementing RootViewProvider lets the root be
 * handed to a view-pager adapter.
 */
package com.quaralia.zb.widget.modulecard;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.ui.widget.viewpager.RootViewPagerAdapter;
import com.quaralia.zb.bean.ModuleBean;

import java.util.List;

public class ModuleCardPagerView implements RootViewPagerAdapter.RootViewProvider {
    private RelativeLayout rootView;
    private Context context;
    private ModuleCardAdapter adapter;
    private RecyclerView rv;

    public ModuleCardPagerView(Context context, int spanCount) {
        this.context = context;

        rootView = new RelativeLayout(context);
        rootView.setGravity(Gravity.CENTER);

        rv = new RecyclerView(context);
        rv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        rv.setHasFixedSize(true);
        // Nested scrolling is off and overscroll is never shown, so scroll gestures go to the
        // enclosing container instead of this grid.
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(new GridLayoutManager(context, spanCount));
        rv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        rootView.addView(rv);
    }

    /**
     * Each call creates and sets a new adapter; the list is passed by reference, not copied here.
     */
    public void initAdapter(List<ModuleBean> data, ItemListeners.OnItemClickListener itemClickListener) {
        adapter = new ModuleCardAdapter(context, data);
        adapter.setItemclickListener(itemClickListener);
        rv.setAdapter(adapter);
    }

    public ModuleCardAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecycleView() {
        return rv;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public void setRootViewGravity(int gravity) {
        rootView.setGravity(gravity);
    }
}
