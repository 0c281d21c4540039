/*
 * Shows an organisation as a vertical list of units and users, with a horizontal bar of parent
 * units above it, and can also show recent contacts in the same list. ContactPresenter supplies
 * the data. The fragment starts it with the refresh spinner on and implements the IView methods
 * showOrganization, showRecentContact, refreshParentOUAdapter and stopRefreshing, through which
 * lists and state arrive. While the spinner is on, item clicks are ignored. The vertical list
 * switches between two adapters. EventBus events trigger reloads from registration in
 * onActivityCreated until onDestroy.
 */
package com.quaralia.dl.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.dl.adapter.OuAndUserAdapter;
import com.quaralia.dl.adapter.ParentOuAdapter;
import com.quaralia.dl.impl.IContact;
import com.quaralia.dl.presenter.ContactDetailPresenter;
import com.quaralia.dl.presenter.ContactPresenter;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.control.StatusViewController;
import com.quaralia.ui.widget.listener.ImageLoaderScrollListener;
import com.quaralia.ui.widget.listener.ItemListeners;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, IContact.IView, ItemListeners.OnItemClickListener {
    @BindView(R.id.rv_list)
    RecyclerView verticalRv;
    @BindView(R.id.rv_parentou)
    RecyclerView orientationRv;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.seq_line)
    View seqLine;
    private ParentOuAdapter parentOUAdapter;
    private OuAndUserAdapter ouAndUserAdapter;
    private OuAndUserAdapter recentUserAdapter;
    private IContact.IPresenter presenter;
    /**
     * Makes sure the first 4098 event triggers a full load only once.
     */
    private boolean isFirst = true;

    public static ContactFragment newInstance(int type) {
        ContactFragment fragment = new ContactFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageStyle", -1);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_contact_fragment);
        EventBus.getDefault().register(this);
        initView();
        // The spinner is turned on before start, so item clicks are ignored until stopRefreshing
        // clears it.
        swipeRefreshLayout.setRefreshing(true);
        //presenter的实现要尽量简洁
        presenter = new ContactPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        pageControl.hideNbBar();
        swipeRefreshLayout.setOnRefreshListener(this);
        verticalRv.addOnScrollListener(new ImageLoaderScrollListener());
        FrameLayout fl_status = (FrameLayout) findViewById(R.id.fl_status);
        // The status view is placed in fl_status, and its controller, built around the vertical
        // list, is given to pageControl.
        StatusViewController controller = new StatusViewController(pageControl, fl_status, verticalRv);
        fl_status.addView(controller.getStatusView());
        pageControl.setStatusController(controller);
    }

    @Override
    public void showOrganization(@NonNull List<Map<String, String>> ouList, @NonNull List<Map<String, String>> userList) {
        refreshParentOUAdapter(ouList);
        // The first call builds the organisation adapter around userList. Later calls reuse that
        // adapter with the list it already holds, and put it back on the RecyclerView if the
        // recent adapter had replaced it. Scrolling to 0 shows the refreshed list from its top.
        if (ouAndUserAdapter == null) {
            ouAndUserAdapter = refreshVerticalAdapter(userList);
        } else {
            if (verticalRv.getAdapter() != ouAndUserAdapter) {
                verticalRv.setAdapter(ouAndUserAdapter);
            }
            //新数据应由Presenter主动添加
            ouAndUserAdapter.notifyDataSetChanged();
            verticalRv.scrollToPosition(0);
        }
    }

    @Override
    public void showRecentContact(@NonNull List<Map<String, String>> recentUserList) {
        // The parent bar and its divider are hidden while recent contacts are shown.
        orientationRv.setVisibility(View.GONE);
        seqLine.setVisibility(View.GONE);
        if (recentUserAdapter == null) {
            recentUserAdapter = refreshVerticalAdapter(recentUserList);
            recentUserAdapter.setItemLongClickListener(new ItemListeners.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {
                    // A long press that arrives while the activity is finishing is dropped before
                    // it reaches the presenter.
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    presenter.longClickRecentContact(position);
                }
            });//在show完之后，按照展示成功而非点击事件添加
        } else {
            if (verticalRv.getAdapter() != recentUserAdapter) {
                verticalRv.setAdapter(recentUserAdapter);
            }
            recentUserAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View itemView, int position) {
        // Clicks during a load are dropped, so a second unit cannot be entered while the list is
        // still changing.
        if (swipeRefreshLayout.isRefreshing()) {
            return;
        }
        if (adapter == parentOUAdapter) {//上方排序视图
            Map<String, String> clickItem = parentOUAdapter.getItem(position);
            if (clickItem != null) {
                swipeRefreshLayout.setRefreshing(true);
                presenter.locate2OU(clickItem);
            }
        } else {//下方展示视图
            Map<String, String> clickItem = ((OuAndUserAdapter) adapter).getItem(position);
            // A row of view type 1 opens ContactDetailActivity with that row's userguid. Any other
            // type turns the spinner on and passes the row's map to locate2OU. For example,
            // tapping a row of type 0 moves the list into that unit.
            if (adapter.getItemViewType(position) == 1) {
                ContactDetailActivity.go(getContext(), clickItem.get("userguid"));
            } else {
                if (clickItem != null) {//直接跳转到下一级组织
                    swipeRefreshLayout.setRefreshing(true);
                    presenter.locate2OU(clickItem);
                }
            }
        }
    }

    @Override
    public void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent2 messageEvent) {
        // Only the first event of type 4098 reloads everything. Later ones reach the RecentUpdate
        // check, which reloads only the recent list.
        if (isFirst && 4098 == messageEvent.type) {
            presenter.updateData();
            isFirst = false;
        } else if (ContactDetailPresenter.RecentUpdate == messageEvent.type) {
            presenter.updateRecent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops onReceiveMsg from running after the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /*
      * 处理上方排序栏
      * */
    @Override
    public void refreshParentOUAdapter(List<Map<String, String>> data) {
        if (data == null || data.isEmpty()) {//处理无上级视图时的情况
            orientationRv.setVisibility(View.GONE);
            seqLine.setVisibility(View.GONE);
        } else {
            orientationRv.setVisibility(View.VISIBLE);
            seqLine.setVisibility(View.VISIBLE);
            // The first non-empty call creates a horizontal adapter and attaches the click
            // listener. Later calls refresh it and smooth-scroll to its last item; for example,
            // with three items it scrolls to position 2.
            if (parentOUAdapter == null) {
                parentOUAdapter = new ParentOuAdapter(getContext(), data);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                parentOUAdapter.setItemclickListener(this);//在展示完成之后再设置点击监听
                orientationRv.setLayoutManager(linearLayoutManager);
                orientationRv.setAdapter(parentOUAdapter);
            } else {
                parentOUAdapter.notifyDataSetChanged();
                orientationRv.smoothScrollToPosition(parentOUAdapter.getItemCount() - 1);//滚动到最后一项
            }
        }
    }

    @Override
    public void onRefresh() {//下拉刷新
        // Pull-to-refresh asks the presenter for a full reload, as the first 4098 event does.
        presenter.updateData();
    }

    /**
     * 通过返回的值刷新adapter
     * 并为adapter设置监听
     * */
    private OuAndUserAdapter refreshVerticalAdapter(List<Map<String, String>> data) {
        OuAndUserAdapter adapter = new OuAndUserAdapter(getContext(), data);
        adapter.setItemClickListener(this);//在Adapter显示完成之后再赋予事件
        // Each call installs a fresh LinearLayoutManager along with the new adapter. The fragment
        // becomes the adapter's click listener, so onItemClick receives clicks from both vertical
        // adapters.
        verticalRv.setLayoutManager(new LinearLayoutManager(getContext()));
        verticalRv.setAdapter(adapter);
        return adapter;
    }
}
