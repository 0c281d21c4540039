/*
 * Wraps a RecyclerView grid in a RelativeLayout that centres it, and serves that layout as the
 * root view for RootViewPagerAdapter. The grid exists from construction, but items appear only
 * after initAdapter binds a ModuleCardAdapter with the data list and a click listener.
 */
package com.quaralia.dl.widget.modulecard;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quaralia.dl.bean.ModuleBean;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.ui.widget.viewpager.RootViewPagerAdapter;

import java.util.List;

public class ModuleCardPagerView implements RootViewPagerAdapter.RootViewProvider {

    private RecyclerView rv;

    private ModuleCardAdapter adapter;

    private RelativeLayout rootView;

    private Context context;

    public ModuleCardPagerView(Context context, int spanCount) {
        this.context = context;
        rootView = new RelativeLayout(context);
        rootView.setGravity(Gravity.CENTER);
        rv = new RecyclerView(context);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setHasFixedSize(true);
        // With nested scrolling off and a fixed size, the grid does not scroll on its own inside
        // its parent.
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(new GridLayoutManager(context, spanCount));
        rv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(rv);
    }

    /**
     * Each call builds a new adapter over the caller's list object, replacing any earlier one.
     */
    public void initAdapter(List<ModuleBean> listdata, ItemListeners.OnItemClickListener itemClickListener) {
        adapter = new ModuleCardAdapter(context, listdata);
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
