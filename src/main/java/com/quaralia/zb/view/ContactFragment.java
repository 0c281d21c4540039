/*
 * Shows contacts in two lists. A horizontal list holds parent organisations, and below it a
 * vertical list shows either the organisation-and-user adapter or the recent-contact adapter. A
 * ContactPresenter, started in onActivityCreated, calls back showOrganization, showRecentContact,
 * refreshParentOUAdapter and stopRefreshing. Taps, pull-to-refresh and EventBus messages are
 * passed back to it. The refresh spinner also serves as a busy flag: it is turned on before a load
 * and before each tap-driven move to another organisation, and onItemClick ignores taps while it
 * is showing.
 */
package com.quaralia.zb.view;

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
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.control.StatusViewController;
import com.quaralia.ui.widget.listener.ImageLoaderScrollListener;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.zb.adapter.OuAndUserAdapter;
import com.quaralia.zb.adapter.ParentOuAdapter;
import com.quaralia.zb.impl.IContact;
import com.quaralia.zb.presenter.ContactDetailPresenter;
import com.quaralia.zb.presenter.ContactPresenter;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ItemListeners.OnItemClickListener, IContact.IView {

    @BindView(R.id.rv_list)
    RecyclerView verticalRv;
    @BindView(R.id.rv_parentou)
    RecyclerView orientationRv;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.seq_line)
    View seqLine;

    /**
     * Makes event type 4098 trigger updateData only the first time. Later 4098 events fall through
     * to the recent-update check.
     */
    private boolean isFirst = true;

    private IContact.IPresenter presenter;

    private OuAndUserAdapter ouAndUserAdapter; //与父组织adapter关联的recyclerview，联系人adapter
    private OuAndUserAdapter recentUserAdapter; //最近联系人adapter
    private ParentOuAdapter parentOUAdapter; //父组织adapter

    /**
     * Stores pageStyle -1 and the given type in the fragment's arguments.
     */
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
        // Registered here and unregistered in onDestroyView; events that arrive before presenter is
        // created would fail, so presenter must exist before any matching event is posted.
        EventBus.getDefault().register(this);
        initView();

        // The spinner is turned on before start, so taps are ignored until the presenter calls
        // stopRefreshing.
        swipeRefreshLayout.setRefreshing(true);
        presenter = new ContactPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        pageControl.getNbBar().hide();
        swipeRefreshLayout.setOnRefreshListener(this);
        verticalRv.addOnScrollListener(new ImageLoaderScrollListener());

        FrameLayout groupLayout = (FrameLayout) findViewById(R.id.fl_status);
        // The status view is added into fl_status and registered as the page's status controller,
        // covering verticalRv.
        StatusViewController controller = new StatusViewController(pageControl, groupLayout, verticalRv);
        groupLayout.addView(controller.getStatusView());
        pageControl.setStatusPage(controller);
    }

    @Override
    public void showOrganization(@NonNull List<Map<String, String>> ouData, @NonNull List<Map<String, String>> contactData) {
        // The parent row is refreshed first. The vertical adapter is built on the first call only.
        // Later calls ignore contactData, so the presenter's new data must already be in the list
        // the adapter was built with. They also reattach the adapter if the recent list was
        // showing, and scroll to the top.
        refreshParentOUAdapter(ouData);
        if (ouAndUserAdapter == null) {
            ouAndUserAdapter = refreshVerticalAdapter(contactData);
        } else {
            if (verticalRv.getAdapter() != ouAndUserAdapter) {
                verticalRv.setAdapter(ouAndUserAdapter);
            }
            ouAndUserAdapter.notifyDataSetChanged();
            verticalRv.scrollToPosition(0);
        }
    }

    @Override
    public void showRecentContact(@NonNull List<Map<String, String>> userData) {
        // The recent view has no parent organisations, so the horizontal row and its divider are
        // hidden.
        orientationRv.setVisibility(View.GONE);
        seqLine.setVisibility(View.GONE);
        if (recentUserAdapter == null) {
            // The adapter and its long-click listener are created once. Later calls ignore
            // userData and only reattach the adapter and notify it.
            recentUserAdapter = refreshVerticalAdapter(userData);
            recentUserAdapter.setItemLongClickListener(new ItemListeners.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {
                    // Long presses are ignored while the activity is finishing.
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    presenter.longClickRecentContact(position);
                }
            });
        } else {
            if (verticalRv.getAdapter() != recentUserAdapter) {
                verticalRv.setAdapter(recentUserAdapter);
            }
            recentUserAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // Taps are dropped while a load is running, so requests cannot overlap.
        if (swipeRefreshLayout.isRefreshing()) {
            return;
        }
        // Tapping a parent organisation turns the spinner on and moves to that organisation. A
        // null item is ignored.
        if (adapter == parentOUAdapter) {
            Map<String, String> ouMap = parentOUAdapter.getItem(position);
            if (ouMap != null) {
                swipeRefreshLayout.setRefreshing(true);
                presenter.locate2OU(ouMap);
            }
        } else {
            Map<String, String> dataMap = ((OuAndUserAdapter) adapter).getItem(position);
            // View type 1 opens the contact detail page with the item's "userguid". Other types
            // are organisations, which are entered with the spinner turned on.
            if (adapter.getItemViewType(position) == 1) {
                //进入联系人详情
                ContactDetailActivity.go(getContext(), dataMap.get("userguid"));
            } else {
                //进入组织
                if (dataMap != null) {
                    swipeRefreshLayout.setRefreshing(true);
                    presenter.locate2OU(dataMap);
                }
            }
        }
    }

    @Override
    public void stopRefreshing() {
        // Does nothing if the bound swipe layout field is null.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent2 event) {
        // For example, a first 4098 event calls updateData and sets isFirst to false. A second
        // 4098 event only refreshes recent contacts if 4098 equals RecentUpdate.
        if (isFirst && 4098 == event.type) {
            presenter.updateData();
            isFirst = false;
        } else if (ContactDetailPresenter.RecentUpdate == event.type) {
            presenter.updateRecent();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This balances the registration in onActivityCreated, so no events reach the fragment
        // after its view is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 刷新与父组织adapter关联的recyclerview
     */
    @Override
    public void refreshParentOUAdapter(List<Map<String, String>> ouData) {
        // Null or empty parent data hides the horizontal row and its divider. Otherwise they are
        // shown.
        if (ouData == null || ouData.isEmpty()) {
            orientationRv.setVisibility(View.GONE);
            seqLine.setVisibility(View.GONE);
        } else {
            orientationRv.setVisibility(View.VISIBLE);
            seqLine.setVisibility(View.VISIBLE);
            // The first call builds a horizontal adapter with this fragment as the click listener.
            // Later calls ignore ouData and rely on the original list having been updated.
            if (parentOUAdapter == null) {
                parentOUAdapter = new ParentOuAdapter(getContext(), ouData);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                parentOUAdapter.setItemclickListener(this);
                orientationRv.setLayoutManager(layoutManager);
                orientationRv.setAdapter(parentOUAdapter);
            } else {
                parentOUAdapter.notifyDataSetChanged();
                // Scrolls to the last parent; with 3 parents that is position 2.
                orientationRv.smoothScrollToPosition(parentOUAdapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads through the presenter. The layout has already turned the spinner
        // on, which blocks taps until stopRefreshing.
        presenter.updateData();
    }

    /**
     * 刷新与垂直recyclerview（当前父组织的联系人列表或者最近联系人列表）
     */
    private OuAndUserAdapter refreshVerticalAdapter(List<Map<String, String>> data) {
        // Each call makes a new adapter and layout manager and attaches them, which is why callers
        // use it only when their adapter does not exist yet.
        OuAndUserAdapter verticalAdapter = new OuAndUserAdapter(getContext(), data);
        verticalAdapter.setItemClickListener(this);
        verticalRv.setLayoutManager(new LinearLayoutManager(getContext()));
        verticalRv.setAdapter(verticalAdapter);
        return verticalAdapter;
    }
}
