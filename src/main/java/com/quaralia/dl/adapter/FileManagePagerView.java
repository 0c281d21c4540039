/*
 * Builds one page of a view pager that shows a vertical list of files, with a status view sharing
 * the same root layout. The constructor creates the whole view tree up front from the page
 * control's context. initAdapter must be called afterwards to attach the list adapter and its
 * click listeners; until then getAdapter returns null. Callers reach the status controller and the
 * adapter through the getters to change what the page shows.
 */
package com.quaralia.dl.adapter;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.baseactivity.control.StatusViewController;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.ui.widget.viewpager.RootViewPagerAdapter;

import java.io.File;
import java.util.List;

public class FileManagePagerView implements RootViewPagerAdapter.RootViewProvider {

    private RelativeLayout rootView;

    private PageControl control;

    private StatusViewController statusControl;

    private RecyclerView rv;

    private FileManageAdapter adapter;

    public FileManagePagerView(PageControl control) {
        this.control = control;
        rootView = new RelativeLayout(control.getContext());

        FrameLayout frameLayout = new FrameLayout(control.getContext());

        rv = new RecyclerView(control.getContext());
        rv.setLayoutManager(new LinearLayoutManager(control.getContext()));

        // The status controller is built with both the frame and the list, and its view is added
        // to the frame below, so it must exist before that step.
        statusControl = new StatusViewController(control, frameLayout, rv);

        frameLayout.addView(statusControl.getView());

        // The frame is added first and the list second, so where they overlap in the
        // RelativeLayout the list is drawn on top of the frame.
        rootView.addView(frameLayout);
        rootView.addView(rv);
    }

    /**
     * Each call replaces any earlier adapter with a new one over fileList, and sets both listeners
     * before attaching it to the list.
     */
    public void initAdapter(Handler mHandler, List<File> fileList, ItemListeners.OnItemClickListener itemclickListener, ItemListeners.OnItemLongClickListener itemLongclickListener) {
        adapter = new FileManageAdapter(control.getContext(), mHandler, fileList);
        adapter.setItemclickListener(itemclickListener);
        adapter.setItemLongclickListener(itemLongclickListener);
        rv.setAdapter(adapter);
    }

    public FileManageAdapter getAdapter() {
        return adapter;
    }

    public StatusViewController getStatusControl() {
        return statusControl;
    }

    @Override
    public RelativeLayout getRootView() {
        return rootView;
    }

}
