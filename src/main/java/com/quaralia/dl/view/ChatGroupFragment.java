/*
 * Shows groups and their rooms in an expandable list fed by ChatGroupPresenter, with
 * pull-to-refresh and a status view over the list. The presenter is created and started after the
 * views are set up. It calls back into showGroupAndRoom and stopRefreshing. The fragment forwards
 * refreshes, child clicks and EventBus change events to it. EventBus registration in
 * onActivityCreated is paired with unregistering in onDestroyView.
 */
package com.quaralia.dl.view;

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
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.dl.adapter.ChatGroupExpandableAdapter;
import com.quaralia.dl.impl.IChatGroup;
import com.quaralia.dl.presenter.ChatGroupPresenter;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.control.StatusViewController;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群列表
 */
public class ChatGroupFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener, IChatGroup.IView {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.elv)
    ExpandableListView elv;
    @BindView(R.id.fl_status)
    FrameLayout flStatus;

    private ChatGroupExpandableAdapter groupAdapter;

    private IChatGroup.IPresenter presenter;

    public static ChatGroupFragment newInstance() {
        ChatGroupFragment toolFragment = new ChatGroupFragment();
        Bundle args = new Bundle();
        args.putInt("pageStyle", -1);
        toolFragment.setArguments(args);
        return toolFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_chatgroup_fragment);
        // Paired with the unregister in onDestroyView, so events stop once the view is gone.
        EventBus.getDefault().register(this);

        initView();

        // The spinner is turned on before the first load; only stopRefreshing turns it off again.
        swipeRefreshLayout.setRefreshing(true);
        presenter = new ChatGroupPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        pageControl.hideNavBar();
        elv.setOnChildClickListener(this);
        elv.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The controller's view is placed inside flStatus, and the controller is registered with
        // pageControl, which is also handed to the presenter.
        final StatusViewController viewController = new StatusViewController(pageControl, flStatus, elv);
        flStatus.addView(viewController.getView());
        pageControl.setStatusController(viewController);
    }

    @Override
    public void onRefresh() {
        presenter.updateData();
    }

    @Override
    public void showGroupAndRoom(@NonNull List<Map<String, String>> groupList, List<List<Map<String, String>>> roomList) {
        // The adapter keeps the lists from the first call. Later calls only notify it, so the
        // presenter must change those same list objects; lists passed on later calls are not used.
        if (groupAdapter == null) {
            groupAdapter = new ChatGroupExpandableAdapter(getContext(), groupList, roomList);
            elv.setAdapter(groupAdapter);
        } else {
            // Reattaches the adapter if the list holds a different one.
            if (elv.getExpandableListAdapter() != groupAdapter) {
                elv.setAdapter(groupAdapter);
            }
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // Event types are matched by number. 8194 and 8195 go to onDelete, 8197 and 8198 to
        // onCreateSuccess, and 8196 to onUpdate; 8448 carries an action string.
        if (8194 == event.type || 8195 == event.type) {
            // The id entry is required, while type is optional and defaults to an empty string.
            String groupId = event.data.get("id").toString();
            String netcallType = "";
            if (event.data.containsKey("type")) {
                netcallType = event.data.get("type").toString();
            }
            presenter.onDelete(groupId,netcallType);
        } else if (8197 == event.type || 8198 == event.type) {
            // The info payload is passed on only when it is a Map; other payloads are ignored.
            if (event.data.get("info") instanceof Map){
                presenter.onCreateSuccess((Map<String, String>) event.data.get("info"));
            }
        } else if (8196 == event.type) {
            if (event.data.get("info") instanceof Map){
                presenter.onUpdate((Map<String, String>) event.data.get("info"));
            }
        } else if (8448 == event.type) {
            // A missing action becomes an empty string, which matches no known action.
            String actionString = event.data.get("action") == null ? "" : event.data.get("action").toString();
            if ("com.qim.im.getAllGroupsDone".equals(actionString)) {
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
        // Item clicks are ignored during a refresh, while the lists may be changing. Returning
        // false leaves the click unconsumed.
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
        // Pull-to-refresh is enabled only when firstVisibleItem is 0 and the child at that index
        // is absent or its top is 0. In every other case it is disabled, so the gesture scrolls
        // the list; for example, firstVisibleItem 3 disables it.
        View firstView = view.getChildAt(firstVisibleItem);
        if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }
}
