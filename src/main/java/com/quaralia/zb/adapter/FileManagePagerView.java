/*
 * Builds a pager page in code: a RelativeLayout holding a FrameLayout with the status view, and a
 * RecyclerView with a LinearLayoutManager. The adapter exists only after initAdapter has run, so
 * getAdapter returns null until then.
 */
package com.quaralia.zb.adapter;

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

	private PageControl control;
	private RelativeLayout rootView;
	private RecyclerView rv;
	private StatusViewController statusControl;
	private FileManageAdapter adapter;

	public FileManagePagerView(PageControl control) {
		this.control = control;
		rootView = new RelativeLayout(control.getContext());
		FrameLayout flRvContainer = new FrameLayout(control.getContext());
		// 初始化RecycleView
		rv = new RecyclerView(control.getContext());
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(control.getContext());
		rv.setLayoutManager(linearLayoutManager);
		// 初始化空态页
		statusControl = new StatusViewController(control, flRvContainer, rv);
		flRvContainer.addView(statusControl.getStatusView());
		// 添加到根布局
		rootView.addView(flRvContainer);
		// Added after the container, so the RelativeLayout draws the list above the status view.
		rootView.addView(rv);
	}

	/**
	 * The list is handed over as is, so the caller's list becomes the adapter's data and any later
	 * change to it needs the adapter notified. The handler receives the selection-count messages.
	 */
	public void initAdapter(Handler handler, List<File> list, ItemListeners.OnItemClickListener listener,
							ItemListeners.OnItemLongClickListener longClickListener) {
		adapter = new FileManageAdapter(control.getContext(), handler, list);
		adapter.setItemclickListener(listener);
		adapter.setItemLongclickListener(longClickListener);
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
