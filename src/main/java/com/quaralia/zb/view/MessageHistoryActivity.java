/*
 * Lists message history for the type named by the launching intent's typeid and typename, with
 * pull-to-refresh and load-more paging. After setting up its views, the activity creates a
 * MessageHistoryPresenter. The presenter loads data and pushes each result back through
 * refreshListData. That method builds the adapter once, on the first non-null list, and adds or
 * removes a footer load view depending on whether another page exists. Item clicks, long clicks,
 * the nav-bar right button and a matching activity result are all forwarded to the presenter.
 */
package com.quaralia.zb.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.ListFootLoadView;
import com.quaralia.ui.widget.listener.HeaderFooterAdapter;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.zb.adapter.MessageHistoryAdapter;
import com.quaralia.zb.impl.IMessageHistory;
import com.quaralia.zb.presenter.MessageHistoryPresenter;

import java.util.List;
import java.util.Map;

/**
 * 消息历史列表界面
 *
 */
public class MessageHistoryActivity extends FrmBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        ItemListeners.OnItemClickListener, ItemListeners.OnItemLongClickListener, IMessageHistory.IView {

    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    private IMessageHistory.IPresenter presenter;
    /**
     * One instance is reused as the list footer. The scroll listener compares against it by
     * identity to tell when the bottom has been reached.
     */
    private ListFootLoadView footLoadView;    //底部刷新更多
    private MessageHistoryAdapter adapter;

    /**
     * Wraps the message adapter so the footer can be added or removed. It stays null until
     * refreshListData first receives a non-null list, so every use checks for null.
     */
    private HeaderFooterAdapter headerAndFooterAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_messagehistory_activity);

        initView();

        presenter = new MessageHistoryPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A relaunch that reaches the existing instance passes its new intent to the presenter's
        // initData.
        presenter.initData(intent);
        super.onNewIntent(intent);
    }

    /** Back from an opened message, its read state is fetched again. */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate has started the
        // presenter.
        presenter.updateMessage();
    }

    public void initView() {

        // The first right slot of the nav bar shows the set_title text, and taps on it come back
        // through onNbRight with index 0.
        pageControl.getNbBar().getViewHolder().nbRight[0].setText(getContext().getString(R.string.set_title));
        pageControl.getNbBar().getViewHolder().nbRight[0].setVisibility(View.VISIBLE);

        footLoadView = new ListFootLoadView(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // With no items, findLastVisibleItemPosition yields RecyclerView.NO_POSITION
                    // and findViewByPosition returns null, which never matches the footer.
                    View lastView = layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition());
                    // The next page is requested only once scrolling stops with the footer on
                    // screen, not on every scroll frame.
                    if (lastView == footLoadView) {
                        presenter.getMoreMsgList();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }


        });

        // item动画
        rv.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onRefresh() {
        // When swipeRefresh returns false, the spinner is stopped here. Otherwise it keeps running
        // until refreshListData stops it.
        if (!presenter.swipeRefresh()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onNbRight(View textView, int index) {
        if (index == 0) {
            presenter.onClickNbRight();
        }
    }

    @Override
    public void refreshListData(boolean isRefreshMore, boolean isHaveNext, List<Map<String, Object>> contacts) {
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        // On a non-load-more update that has rows while a footer is present, the list scrolls up
        // by the footer's height. For example, a 120 px footer gives scrollBy(0, -120).
        if (!isRefreshMore && contacts != null && contacts.size() > 0 && headerAndFooterAdapter != null
                && headerAndFooterAdapter.getFooterCount() > 0) {
            rv.scrollBy(0, -footLoadView.getHeight());
        }
        // The adapter is created from the first non-null list. Later calls do not hand contacts to
        // it; they only notify the wrapper below.
        if (adapter == null && contacts != null) {
            // 设置layoutManager
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rv.setLayoutManager(manager);
            // 设置adapter
            adapter = new MessageHistoryAdapter(getContext(), contacts);
            adapter.setItemclickListener(this);
            adapter.setItemLongclickListener(this);
            headerAndFooterAdapter = new HeaderFooterAdapter<>(adapter);


            rv.setAdapter(headerAndFooterAdapter);
        }
        // 加载更多布局
        if (headerAndFooterAdapter != null && isHaveNext) {
            if (headerAndFooterAdapter.getFooterCount() <= 0) {
                headerAndFooterAdapter.addFooterView(footLoadView);
            }
        } else if (headerAndFooterAdapter != null) {
            headerAndFooterAdapter.clearFooterViews();
        }

        if (headerAndFooterAdapter != null) {
            headerAndFooterAdapter.notifyDataSetChanged();
        }
        // A null or empty list shows the empty-data image with the no-history message. Any rows
        // hide the status page.
        if (contacts != null && !contacts.isEmpty()) {
            pageControl.getStatusPage().hideStatus();
        } else {
            pageControl.getStatusPage().showStatus(R.mipmap.img_data_empty_bg, this.getContext().getString(com.quaralia.app.R.string.msg_no_history));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK clears the presenter's data. The empty state is then
        // shown directly, without waiting for a reload.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            presenter.clearData();

            if (headerAndFooterAdapter != null) {
                headerAndFooterAdapter.notifyDataSetChanged();
            }
            pageControl.getStatusPage().showStatus(R.mipmap.img_data_empty_bg, this.getContext().getString(R.string.msg_no_history));
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int i) {
        // Taps that arrive while the activity is finishing are ignored, so the presenter is not
        // asked to open anything.
        if (isFinishing()) {
            return;
        }
        presenter.onMsgItemClick(i);
    }

    @Override
    public void onItemLongClick(RecyclerView.Adapter parent, View view, int position) {
        if (isFinishing()) {
            return;
        }
        presenter.onMsgItemLongClick(position);
    }

    /**
     * typeid and typename are put in as extras; the presenter's initData receives this intent.
     */
    public static void go(Context context, String typeid, String typename) {
        Intent intent = new Intent(context, MessageHistoryActivity.class);
        intent.putExtra("typeid", typeid);
        intent.putExtra("typename", typename);
        context.startActivity(intent);
    }
}
