/*
 * Runs the message tab: a list of center messages and a list of chat messages, each in its own
 * RecyclerView, with pull-to-refresh, a search bar and an add button in the navigation bar. The
 * fragment is the view side of a presenter pair: onActivityCreated builds the views, then creates
 * and starts MainMessagePresenter, which pushes data back through refreshCenterMsg, refreshIMMsg,
 * the tip callback and the divider callbacks. Clicks from both lists come here and are handed to
 * the presenter according to which adapter raised them. EventBus events arrive on the main thread
 * and are either handled here or passed to the presenter. Activity results for a new group chat
 * and for a scan are forwarded to plugin pages.
 */
package com.quaralia.zb.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.control.SearchBar;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.zb.adapter.MessageAdapter;
import com.quaralia.zb.impl.IMain;
import com.quaralia.zb.impl.IMainMessage;
import com.quaralia.zb.presenter.MainMessagePresenter;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both the view and the tips view interfaces, so the presenter can call it for list
 * data as well as for tip updates.
 */
public class MainMessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ItemListeners.OnItemClickListener, ItemListeners.OnItemLongClickListener, IMainMessage.IView, IMainMessage.IView.TipsView
{
    @BindView(R.id.rv_module)
    RecyclerView rvModule;
    @BindView(R.id.rv_im)
    RecyclerView rvIM;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.parting_line)
    View line;

    private SearchBar searchBar;
    /**
     * Each adapter is built once, from the first non-null list it is given; after that a refresh
     * only calls notifyDataSetChanged and ignores the list argument, so new rows show only if they
     * land in the list the adapter was built with.
     */
    private MessageAdapter msgAdapter;
    private MessageAdapter imAdapter;
    /**
     * Null until onActivityCreated; refreshTip checks it before forwarding tips.
     */
    private IMainMessage.IPresenter presenter;


    public static MainMessageFragment newInstance() {
        MainMessageFragment fragment = new MainMessageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout and initView must come before the presenter is created and started, because
        // its callbacks use the bound views and the adapters' RecyclerViews.
        setLayout(R.layout.wpl_message_fragment);
        // Paired with unregister in onDestroyView; registering the same subscriber twice makes
        // EventBus throw, so the pair must stay balanced.
        EventBus.getDefault().register(this);
        initView();
        presenter = new MainMessagePresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        //设置添加按钮
        pageControl.getNbBar().showAddButton();
        searchBar = new SearchBar(pageControl);
        searchBar.show();
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is true only when the tap hit the search bar's right view.
                SearchActivity.go(getActivity(), v == searchBar.rightView);
            }
        });
        setTitle(getString(R.string.tab_message));
        swipeRefreshLayout.setOnRefreshListener(this);
        rvModule.setHasFixedSize(true);
        // 禁用嵌套滑动
        rvModule.setNestedScrollingEnabled(false);
        rvIM.setHasFixedSize(true);
        rvIM.setNestedScrollingEnabled(false);
    }

    @Override
    public void refreshCenterMsg(List<Map<String, Object>> center) {
        hideLoading();
        stopSwipeRefresh();
        // If the first list is null, initMsgAdapter does nothing and the adapter stays null, so
        // the next call tries to build it again.
        if (this.msgAdapter == null) {
            initMsgAdapter(center);
        } else {
            msgAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshIMMsg(List<Map<String, Object>> msgList) {
        hideLoading();
        stopSwipeRefresh();
        if (this.imAdapter == null) {
            initIMAdapter(msgList);
        } else {
            this.imAdapter.notifyDataSetChanged();
        }
        presenter.updateHeadPhoto(false);
    }

    @Override
    public void updateIMHeadPhoto() {
        // Calls made before the chat adapter exists are dropped.
        if (this.imAdapter != null) {
            this.imAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View v, int pos) {
        // Clicks that arrive while the host activity is finishing are ignored.
        if (getActivity().isFinishing()) return;
        // Both adapters share this listener; comparing by identity tells which list was tapped,
        // and an adapter matching neither is ignored.
        if (adapter == msgAdapter)
            presenter.onMsgItemClick(pos);
        else if (adapter == imAdapter)
            presenter.onIMItemClick(pos);
    }

    @Override
    public void onItemLongClick(RecyclerView.Adapter adapter, View v, int pos) {
        if (getActivity().isFinishing()) return;
        if (adapter == msgAdapter) {
            presenter.onMsgItemLongClick(pos);
        } else if (adapter == imAdapter) {
            presenter.onIMItemLongClick(pos);
        }
    }

    @Override
    public void onNbRight(View v, int id) {
        super.onNbRight(v, id);
        // The right navigation button is the add button shown in initView; it opens a popup menu
        // through the presenter.
        presenter.showPopMenu();
    }

    // 接口类回调
    @Override
    public void refreshTip(Object tips) {
        // Tips reach the host activity only if it implements IMain.IView; passing this lets the
        // host tell which tab the tips belong to.
        if (presenter != null && (getActivity() instanceof IMain.IView)) {
            ((IMain.IView) getActivity()).setTips(this, tips);
        }
    }

    @Override
    public void onRefresh() {
        presenter.onRefresh();
    }

    @Override
    public void showDivide() {
        line.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDivide() {
        line.setVisibility(View.GONE);
    }

    @Override
    public void stopSwipeRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 事件响应方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent2 event) {
        // 4097：指定给某个页面的事件，仅处理发给本页面的
        if (4097 == event.type) {
            if (event.data != null) {
                // The target fragment is compared by identity, so an event for another fragment,
                // or one with no data, does nothing here.
                if (event.data.get("fragment") == this) {
                    pageControl.refresh(true);
                }
            }
        } else {
            presenter.dealReceivedMessage(event);
        }
    }

    /**
     * 初始化消息适配器
     */
    private void initMsgAdapter(List<Map<String, Object>> center) {
        // A null list leaves the adapter unset and the RecyclerView without a layout manager.
        if (center != null) {
            rvModule.setLayoutManager(new LinearLayoutManager(getContext()));
            msgAdapter = new MessageAdapter(getContext(), center);
            msgAdapter.setItemclickListener(this);
            msgAdapter.setItemLongclickListener(this);
            rvModule.setAdapter(msgAdapter);
        }
    }

    /**
     * 初始化聊天消息适配器
     */
    private void initIMAdapter(List<Map<String, Object>> imList) {
        if (imList != null) {
            rvIM.setVisibility(View.VISIBLE);
            rvIM.setLayoutManager(new LinearLayoutManager(this.getContext()));
            imAdapter = new MessageAdapter(this.getContext(), imList);
            imAdapter.setItemclickListener(this);
            imAdapter.setItemLongclickListener(this);
            rvIM.setAdapter(imAdapter);
            rvIM.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns a JSON string of users under "resultData", which is sent to the
        // chat plugin with method goCreaterRoom to open a new group chat; success is ignored and
        // failure shows a toast.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            //创建新群聊
            String userJson = data.getStringExtra("resultData");
            Map<String, String> map = new HashMap<>();
            map.put("method", "goCreaterRoom");
            map.put("usersjson", userJson);

            PluginManager.getInstance().invoke(getContext(), "qim.provider.openNewPage", map, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {

                }

                @Override
                public void onFailure(int error, @Nullable String msg, @Nullable JsonObject response) {
                    toast(getString(R.string.org_im_create_fail));
                }
            });

        } else if ((requestCode == ScanCaptureActivity.REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            String pageurl = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);
            // An empty or missing scan result ends here without opening anything.
            if (TextUtils.isEmpty(pageurl)) {
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("pageurl", pageurl);
            // The scanned text is passed as pageurl to open a page; on failure the plugin's own
            // message is shown.
            PluginManager.getInstance().invoke(getContext(), "ejs.provider.openNewPage", map, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {

                }

                @Override
                public void onFailure(int error, @Nullable String msg, @Nullable JsonObject response) {
                    toast(msg);
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The chat list is reloaded on every resume, so changes made in other screens show when
        // the user comes back.
        presenter.updateIMMsg();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
