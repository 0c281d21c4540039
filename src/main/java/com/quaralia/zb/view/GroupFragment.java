/*
 * Shows two tabs of groups, "my" and "public", in one expandable list with pull-to-refresh. User
 * actions go to a GroupPresenter, which calls back through the IGroup.IView methods to show data,
 * animate the tab switch and stop the spinner. Each tab has its own adapter, built when its data
 * first arrives and reused later, and the list's adapter is swapped on tab changes. Taps, tab
 * clicks and long presses are ignored while a refresh runs, and refresh is allowed only when the
 * list is scrolled to its top. onActivityCreated must run first, since it sets the layout, wires
 * the views and creates the presenter.
 */
package com.quaralia.zb.view;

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
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.control.StatusViewController;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.zb.adapter.GroupExpandableAdapter;
import com.quaralia.zb.impl.IGroup;
import com.quaralia.zb.presenter.GroupPresenter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;
import java.util.Map;

public class GroupFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener,
        IGroup.IView {
    @BindView(R.id.elv)
    ExpandableListView elv;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.view_slide)
    View viewSlide;
    @BindView(R.id.tv_my)
    TextView tvMy;
    @BindView(R.id.tv_public)
    TextView tvPublic;
    @BindView(R.id.ll_create)
    View llCreate;
    @BindView(R.id.tv_create)
    DrawableText tvCreate;

    /**
     * The distance the tab indicator moves per tab step.
     */
    private int slideX;
    private IGroup.IPresenter presenter;

    private GroupExpandableAdapter myAdapter;
    /**
     * Stays null until the public tab's data first arrives. onClick uses this to tell whether that
     * tab still needs loading.
     */
    private GroupExpandableAdapter publicAdapter;

    public static GroupFragment newInstance() {
        GroupFragment groupFragment = new GroupFragment();
        Bundle bundle = new Bundle();
        // The arguments carry a pageStyle of -1 for the base fragment.
        bundle.putInt("pageStyle", -1);
        groupFragment.setArguments(bundle);
        return groupFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout is set before initView because initView finds and wires views of that layout.
        setLayout(R.layout.wpl_group_fragment);
        initView();

        // The spinner is shown before the presenter starts so the first load appears as a refresh.
        // stopRefreshing clears it.
        swipeRefreshLayout.setRefreshing(true);

        presenter = new GroupPresenter(pageControl, this);

        presenter.start();
    }

    public void initView() {
        // Half the screen width, which with two tabs is the step for one tab.
        slideX = DeviceUtil.getScreenWidth(getContext()) / 2;

        // The tags give each tab its index. onClick reads them to tell the tab views apart from
        // the create button.
        tvMy.setTag(0);
        tvPublic.setTag(1);

        tvCreate.setClickAnimation(true);

        elv.setOnChildClickListener(this);
        elv.setOnScrollListener(this);
        tvMy.setOnClickListener(this);
        tvPublic.setOnClickListener(this);
        tvCreate.setSaveClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_status);
        // The status controller is placed in fl_status and registered with pageControl, so later
        // status calls show over the list.
        StatusViewController statusViewController = new StatusViewController(pageControl, frameLayout, elv);
        frameLayout.addView(statusViewController.getStatusView());
        pageControl.setStatusPage(statusViewController);
    }

    @Override
    public void onClick(View v) {
        //下拉刷新时不能点击
        if (swipeRefreshLayout.isRefreshing()) {
            return;
        }

        // The create button is checked by identity before the tag test. It is visible only on tab
        // 0.
        if (v == tvCreate) {
            presenter.createGroup();
        } else if (v.getTag() instanceof Integer) {
            int index = (int) v.getTag();
            // Only the first switch to the public tab asks for a load with the spinner. Later
            // switches pass false and reuse publicAdapter. For example, the first tap on tab 1
            // gives refresh true, and a second visit gives false.
            boolean refresh = (index == 1 && publicAdapter == null);
            //刷新Swipe
            if (refresh) {
                swipeRefreshLayout.setRefreshing(true);
            }
            llCreate.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
            presenter.changeTab(index, refresh);
        }
    }

    @Override
    public void onRefresh() {
        presenter.updateData();
    }

    @Override
    public void showMyGroup(@NonNull List<Map<String, String>> hotList, @NonNull List<List<Map<String, String>>> mostList) {
        // Long press is enabled for my groups only.
        elv.setOnItemLongClickListener(this);

        if (myAdapter == null) {
            myAdapter = new GroupExpandableAdapter(getContext(), hotList, mostList, false);
            elv.setAdapter(myAdapter);
        } else {
            // The adapter is reattached only when the other tab's adapter is on the list, and then
            // it is notified of the data change.
            if (elv.getAdapter() != myAdapter) {
                elv.setAdapter(myAdapter);
            }
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showPublicGroup(@NonNull List<Map<String, String>> hotList, @NonNull List<List<Map<String, String>>> mostList) {
        //公共群组不能长按
        elv.setOnItemLongClickListener(null);

        if (publicAdapter == null) {
            publicAdapter = new GroupExpandableAdapter(getContext(), hotList, mostList, true);
            elv.setAdapter(publicAdapter);
        } else {
            if (elv.getAdapter() != publicAdapter) {
                elv.setAdapter(publicAdapter);
            }
            publicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void changeTabAnim(int last, int current) {
        // Selecting the same tab again does nothing, with no animation and no color change.
        if (last == current) {
            return;
        }

        //移动动画
        ViewPropertyAnimator.animate(viewSlide).setDuration(100)
                .translationXBy(slideX * (current - last))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Both tabs are disabled for the 100 ms slide so a second tap cannot start
                        // another move. The end and cancel callbacks turn them back on.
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
        // The indicator moves by slideX times the index change. On a 1080-pixel-wide screen, going
        // from 0 to 1 shifts it 540 pixels right, and going back shifts it 540 left. The colors
        // below then reset both tabs to grey and mark the current one blue.
        int textColorGrey = getResources().getColor(R.color.text_grey);
        int textColorBlue = getResources().getColor(R.color.text_blue);
        tvMy.setTextColor(textColorGrey);
        tvPublic.setTextColor(textColorGrey);
        // Indices other than 0 and 1 leave both tabs grey and the refresh state unchanged.
        switch (current) {
            //我的
            case 0: {
                swipeRefreshLayout.setEnabled(true);
                tvMy.setTextColor(textColorBlue);
                break;
            }
            //公共
            case 1: {
                swipeRefreshLayout.setEnabled(true);
                tvPublic.setTextColor(textColorBlue);
                break;
            }
        }
    }

    @Override
    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int group, int child, long l) {
        //下拉刷新时不能点击
        if (!swipeRefreshLayout.isRefreshing()) {
            presenter.clickItem(group, child);
        }
        // Returning false reports the click as not handled.
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        //下拉刷新时不能点击
        if (!swipeRefreshLayout.isRefreshing()) {
            // The group and child positions come from tags stored on the row view, so each
            // long-pressable row must carry Integer values under tag1 and tag2.
            int groupPosition = (int) view.getTag(com.quaralia.ui.R.id.tag1);
            int childPosition = (int) view.getTag(com.quaralia.ui.R.id.tag2);
            presenter.longClickItem(groupPosition, childPosition);
        }
        // Returning true consumes the long press even when it was ignored during a refresh.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded to the presenter, together with their request code.
        if (resultCode == Activity.RESULT_OK) {
            presenter.intentResult(requestCode, data);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int first, int i1, int i2) {
        View firstVisibleItemView = absListView.getChildAt(first);
        // Refresh is enabled only when the first row is at position 0 and its top is flush with
        // the list, or when no row exists yet. For first == 0, getChildAt(0) is the top visible
        // row. Any scroll away disables refresh so a downward drag scrolls the list instead.
        if (first == 0 && (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0)) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }
}
