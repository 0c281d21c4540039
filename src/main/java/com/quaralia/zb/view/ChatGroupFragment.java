/*
 * Lists groups and rooms in an expandable list driven by ChatGroupPresenter, with this fragment
 * serving as the presenter's view. onActivityCreated sets the layout, registers with EventBus,
 * wires the listeners and the status page, starts the refresh spinner and then starts the
 * presenter. Pulling to refresh asks the presenter for new data, and stopRefreshing ends the
 * spinner. Group events are handled on the main thread and routed by type to the presenter's
 * delete, create, update and load-finished handlers. The EventBus registration is removed in
 * onDestroyView.
 */
package com.quaralia.zb.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.control.StatusViewController;
import com.quaralia.zb.adapter.ChatGroupExpandableAdapter;
import com.quaralia.zb.impl.IChatGroup;
import com.quaralia.zb.presenter.ChatGroupPresenter;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatGroupFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener, IChatGroup.IView {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.elv)
    ExpandableListView elv;
    @BindView(R.id.fl_status)
    FrameLayout flStatus;

    private IChatGroup.IPresenter presenter;
    private ChatGroupExpandableAdapter groupAdapter;

    public static ChatGroupFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("pageStyle", -1);
        ChatGroupFragment fragment = new ChatGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_chatgroup_fragment);
        EventBus.getDefault().register(this);
        initView();
        // The spinner is turned on before the presenter starts, so the first load also ends with
        // stopRefreshing. Child clicks are ignored until then.
        swipeRefreshLayout.setRefreshing(true);
        presenter = new ChatGroupPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        pageControl.getNbBar().hide();
        elv.setOnChildClickListener(this);
        elv.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The controller receives both the container and the list. Its view is added to the
        // container and registered with pageControl as the status page.
        StatusViewController statusViewController = new StatusViewController(pageControl, flStatus, elv);
        flStatus.addView(statusViewController.getStatusView());
        pageControl.setStatusPage(statusViewController);
    }

    @Override
    public void onRefresh() {
        presenter.updateData();
    }

    @Override
    public void showGroupAndRoom(@NonNull List<Map<String, String>> parentList, List<List<Map<String, String>>> childList) {
        // The adapter is built once from the first lists passed in. Later calls ignore their
        // arguments and only notify, so changes appear only if they were made to the list objects
        // passed the first time.
        if (null == groupAdapter) {
            groupAdapter = new ChatGroupExpandableAdapter(getContext(), parentList, childList);
            elv.setAdapter(groupAdapter);
        } else {
            // Reattaches the adapter if the list no longer uses it, before notifying.
            if (elv.getExpandableListAdapter() != groupAdapter) {
                elv.setAdapter(groupAdapter);
            }
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent2 event) {
        // Where two event types share a handler they are matched as a pair. Create and update
        // events without a Map under "info" are dropped, and a delete event without a "type" entry
        // passes an empty string.
        if (8194 == event.type || 8195 == event.type) {
            //删除群组
            String gid = event.data.get("id").toString();
            String msgType = event.data.containsKey("type") ? event.data.get("type").toString() : "";
            presenter.onDelete(gid, msgType);
        } else if (8197 == event.type || 8198 == event.type) {
            //创建群组
            if (event.data.get("info") instanceof Map) {
                presenter.onCreateSuccess((Map) event.data.get("info"));
            }
        } else if (8196 == event.type) {
            //更新群组
            if (event.data.get("info") instanceof Map) {
                presenter.onUpdate((Map) event.data.get("info"));
            }
        } else if (8448 == event.type) {
            //获取所有群加载结束
            String broadcastName = event.data.get("action") == null ? "" : event.data.get("action").toString();
            if ("com.qim.im.getAllGroupsDone".equals(broadcastName)) {
                presenter.onGetAllGroupsDone();
            }
        }
    }

    @Override
    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Clicks during a refresh are ignored. Returning false leaves the click unhandled, so the
        // list's own handling still applies.
        if (!swipeRefreshLayout.isRefreshing()) {
            presenter.clickItem(groupPosition, childPosition);
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Refresh is enabled only when the list is at its very top: the first visible item is 0
        // and its top edge is at 0, or there is no child yet. A pull in the middle of the list
        // then scrolls instead of refreshing; for example, item 0 with a top of -20 disables
        // refresh.
        View firstView = view.getChildAt(firstVisibleItem);
        if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }
}
