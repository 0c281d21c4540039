/*
 * Shows two tabs of groups, the user's own (tab 0) and public ones (tab 1), in one expandable
 * list, and passes every user action to an IGroup presenter, which answers through the show,
 * changeTabAnim and stopRefreshing callbacks. Each tab has its own adapter, created on its first
 * display and swapped back into the list on later switches. The swipe-to-refresh spinner also acts
 * as a busy flag: while it spins, tab clicks, child clicks and long clicks are ignored, so the
 * presenter must call stopRefreshing when a load ends. Pull-to-refresh is allowed only while the
 * list sits at its very top.
 */
package com.quaralia.dl.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.dl.adapter.GroupExpandableAdapter;
import com.quaralia.dl.impl.IGroup;
import com.quaralia.dl.presenter.GroupPresenter;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.StatusControl;
import com.quaralia.ui.widget.DrawableText;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;
import java.util.Map;

/**
 * 群组Fragment
 */
public class GroupFragment extends FrmBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener, IGroup.IView {
    @BindView(R.id.elv)
    ExpandableListView elv;
    @BindView(R.id.ll_create)
    View llCreate;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.view_slide)
    View viewSlide;
    @BindView(R.id.tv_my)
    TextView tvMy;
    @BindView(R.id.tv_public)
    TextView tvPublic;
    @BindView(R.id.tv_create)
    DrawableText tvCreate;

    private IGroup.IPresenter presenter;
    /**
     * Adapters for tab 0 and tab 1, each created once on its first show call and reused
     * afterwards; a null publicAdapter tells onClick that the public tab has not been loaded yet.
     */
    private GroupExpandableAdapter myAdapter;
    private GroupExpandableAdapter publicAdapter;
    /**
     * Distance in pixels the tab indicator moves per tab step, set to half the screen width in
     * initView.
     */
    private int slideX;

    public static GroupFragment newInstance() {
        GroupFragment fragment = new GroupFragment();
        Bundle bundle = new Bundle();
        // Stores a pageStyle argument of -1 in the fragment's arguments bundle.
        bundle.putInt("pageStyle", -1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_group_fragment);

        initView();
        // Shows the spinner before the first load; because the click handlers ignore input while
        // it spins, the user cannot act until the presenter calls stopRefreshing.
        swipeRefreshLayout.setRefreshing(true);
        // Created after initView so the listeners and status view already exist when the presenter
        // starts calling back.
        presenter = new GroupPresenter(pageControl, this);
        presenter.start();
    }

    /**
     * 初始化页面
     */
    public void initView() {
        // Example: on a 1080-pixel-wide screen slideX is 540, so the indicator moves 540 pixels
        // for each tab it crosses.
        slideX = DeviceUtil.getPhoneWidth(getContext()) / 2;
        // The tags hold each tab's index; onClick uses them to tell tab views from other clicked
        // views and to get the tab number.
        tvMy.setTag(0);
        tvPublic.setTag(1);
        tvCreate.setClickAnimation(true);
        elv.setOnChildClickListener(this);
        elv.setOnScrollListener(this);
        tvMy.setOnClickListener(this);
        tvPublic.setOnClickListener(this);
        tvCreate.setSaveClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Puts a StatusControl view into the fl_status container, tied to the list, and registers
        // it with pageControl so the page's status display goes through it.
        FrameLayout fl_status = (FrameLayout) this.findViewById(R.id.fl_status);
        StatusControl statusViewController =new StatusControl(pageControl,fl_status,elv);
        fl_status.addView(statusViewController.getStatusView());
        pageControl.setStatusControl(statusViewController);
    }

    @Override
    public void onClick(View v) {
        if (swipeRefreshLayout.isRefreshing())
            return;

        if (v == tvCreate) {
            presenter.createGroup();
        } else if (v.getTag() instanceof Integer) {
            int currentTab = (int) v.getTag();
            // True only on the first switch to the public tab, when no public adapter exists and
            // data must be fetched; later switches to tab 1 reuse the loaded adapter and skip the
            // spinner.
            boolean isPublicTab = (currentTab == 1 && publicAdapter == null);
            if (isPublicTab) {
                swipeRefreshLayout.setRefreshing(true);
            }
            // The create-group area is shown only on tab 0.
            llCreate.setVisibility(currentTab == 0 ? View.VISIBLE : View.GONE);
            presenter.changeTab(currentTab, isPublicTab);
        }
    }

    @Override
    public void onRefresh() {
        // Asks the presenter to reload; the spinner stays on until the presenter calls
        // stopRefreshing.
        presenter.updateData();
    }

    @Override
    public void showMyGroup(@NonNull List<Map<String, String>> groups, @NonNull List<List<Map<String, String>>> infos) {
        // Long press is enabled only while the user's own groups are shown; showPublicGroup
        // removes it again.
        elv.setOnItemLongClickListener(this);
        // Later calls do not hand the new lists to the adapter, they only redraw it, so the
        // presenter must update the same list objects it passed on the first call.
        if (myAdapter == null) {
            myAdapter = new GroupExpandableAdapter(getContext(), groups, infos, false);
            elv.setAdapter(myAdapter);
        } else {
            // Rebinds only when the other tab's adapter is in the list, so refreshing the visible
            // tab keeps its binding.
            if (elv.getAdapter() != myAdapter) {
                elv.setAdapter(myAdapter);
            }
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showPublicGroup(@NonNull List<Map<String, String>> groups, @NonNull List<List<Map<String, String>>> infos) {
        elv.setOnItemLongClickListener(null);
        if (publicAdapter == null) {
            // Same pattern as showMyGroup, but with the last adapter flag set to true.
            publicAdapter = new GroupExpandableAdapter(getContext(), groups, infos, true);
            elv.setAdapter(publicAdapter);
        } else {
            if (elv.getAdapter() != publicAdapter) {
                elv.setAdapter(publicAdapter);
            }
            publicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void changeTabAnim(int lastTab, int currentTab) {
        // No movement or recolouring when the tab did not change.
        if (lastTab == currentTab)
            return;

        // Moves the indicator by slideX times the tab difference: 0 to 1 moves it +slideX, 1 to 0
        // moves it -slideX; both tabs stay disabled during the 100 ms slide and are enabled again
        // when it ends or is cancelled.
        ViewPropertyAnimator.animate(viewSlide).setDuration(100).translationXBy(slideX * (currentTab - lastTab)).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                tvMy.setEnabled(false);
                tvPublic.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                tvMy.setEnabled(true);
                tvPublic.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                tvMy.setEnabled(true);
                tvPublic.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        int textGrey = getResources().getColor(R.color.text_grey);
        int textBlue = getResources().getColor(R.color.text_blue);
        // Both tabs are reset to grey first, then only the current one is turned blue.
        tvMy.setTextColor(textGrey);
        tvPublic.setTextColor(textGrey);
        switch (currentTab) {
            case 0:
                // Re-enables pull-to-refresh, which onScroll may have turned off while the list
                // was scrolled down.
                swipeRefreshLayout.setEnabled(true);
                tvMy.setTextColor(textBlue);
                break;
            case 1:
                swipeRefreshLayout.setEnabled(true);
                tvPublic.setTextColor(textBlue);
                break;
            default:
        }
    }

    @Override
    public void stopRefreshing() {
        // Called by the presenter when a load ends; this also lifts the click blocking tied to
        // isRefreshing.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int group, int child, long l) {
        if (!swipeRefreshLayout.isRefreshing()) {
            presenter.clickItem(group, child);
        }
        // Returning false leaves the click to the list's default handling.
        return false;
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (!swipeRefreshLayout.isRefreshing()) {
            // Group and child positions come from Integer tags on the row view, not from the flat
            // position i, so every row view must carry both tags.
            int groupPos = (int) view.getTag(com.quaralia.ui.R.id.tag1);
            int childPos = (int) view.getTag(com.quaralia.ui.R.id.tag2);
            presenter.longClickItem(groupPos, childPos);
        }
        // Returning true consumes the long press so no normal click follows it.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results reach the presenter; cancelled ones are dropped.
        if (resultCode == Activity.RESULT_OK) {
            presenter.intentResult(requestCode, data);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View topChildView = view.getChildAt(firstVisibleItem);
        // Allowed when the first item is row 0 and its view starts at y 0, or when the list has no
        // child views at all, as with an empty list.
        if (firstVisibleItem == 0 && (topChildView == null || topChildView.getTop() == 0)) {
            swipeRefreshLayout.setEnabled(true);
        } else {  //第一个View被部分隐藏或者滑动到其他位置时禁用下拉刷新
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int i) {
    }


}
