package com.quaralia.dl.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.dl.impl.IMessageHistory;
import com.quaralia.dl.model.MessageHistoryModel;
import com.quaralia.dl.view.MessageSetActivity;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MessageHistoryPresenter implements IMessageHistory.IPresenter {
    private IMessageHistory.IModel model;
    private IMessageHistory.IView view;
    private PageControl control;
    private boolean isFirst = true;
    /**
     * Index of the last tapped row, or -1 when no status refresh is pending.
     */
    private int lastClickIndex = -1;
    /**
     * True while a page request is running; cleared in both callbacks.
     */
    private Boolean isGetting = false;

    public MessageHistoryPresenter(PageControl control, IMessageHistory.IView view) {
        this.control = control;
        this.view = view;
        model = new MessageHistoryModel(control.getContext(), control.getActivity().getIntent().getStringExtra("typeid"));
    }

    @Override
    public void start() {
        this.initData(control.getActivity().getIntent());
    }

    @Override
    public void initData(Intent intent) {
        String title = intent.getStringExtra("typename");
        String typeID = intent.getStringExtra("typeid");
        if (model == null) {
            model = new MessageHistoryModel(control.getContext(), typeID);
        } else {
            model.initData(typeID);
        }
        control.setTitle(title);
        // A new type discards any pending status refresh from the previous list.
        lastClickIndex = -1;
        control.showLoading();
        updateList();
    }

    @Override
    public void updateList() {
        getMoreMsgList();
    }

    @Override
    public void updateMessage() {
        if (lastClickIndex >= 0) {
            // The index is cleared right after the request is sent, so calling again before
            // another tap sends nothing; a failed status request leaves the list unchanged.
            model.getStatus(lastClickIndex, new ResponseCallback2() {
                @Override
                public void onResponse(Object obj) {
                    refreshView(true);
                }

                @Override
                public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {

                }
            });
            lastClickIndex = -1;
        }
    }

    @Override
    public void onClickNbRight() {
        MessageSetActivity.go(control.getActivity(), model.getTypeId(), 1);
    }

    @Override
    public void onMsgItemClick(int index) {
        // Recorded before any check, so even a message without pushinfo or a usable address gets
        // its status refreshed by updateMessage.
        lastClickIndex = index;
        Object pushinfoObj = model.getMsgList().get(index).get("pushinfo");
        if (pushinfoObj == null || !(pushinfoObj instanceof Map)) {
            return;
        }
        Map pushinfoMap = (Map) pushinfoObj;
        String url = "";
        if (pushinfoMap.containsKey("url")) {
            url = pushinfoMap.get("url").toString();
        }
        // Addresses with other schemes, or a missing url key, open nothing.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Map<String, String> params = new HashMap<>();
            params.put("pageurl", url);
            PluginManager.getInstance().invoke(control.getContext(), "ejs.provider.openNewPage", params, null);
        } else if (url.startsWith("android://")) {
            try {
                Class cls = Class.forName(url.substring("android://".length()));
                if (cls != null) {
                    Intent intent = new Intent(control.getContext(), cls);
                    Object params = pushinfoMap.get("params");
                    if (params != null && params instanceof Map) {
                        Map paramsMap = (Map) params;
                        for (String key : (Set<String>) paramsMap.keySet()) {
                            // Each params value must be a String; another type throws
                            // ClassCastException, which this catch does not handle.
                            intent.putExtra(key, (String) paramsMap.get(key));
                        }
                    }
                    control.getContext().startActivity(intent);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onMsgItemLongClick(final int index) {
        // The dialog has a single entry, so only which == 0 deletes.
        DialogUtil.showListDialog(control.getContext(), // 删除消息
                new String[]{control.getContext().getString(R.string.delete)},
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            control.showLoading();
                            model.delete(index, new ResponseCallback2() {
                                @Override
                                public void onResponse(Object obj) {
                                    control.hideLoading();
                                    refreshView(true);
                                }

                                @Override
                                public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                                    control.hideLoading();
                                    control.toast(s);
                                }
                            });
                        }
                    }

                });
    }

    @Override
    public void clearData() {
        model.deleteAll();
    }

    @Override
    public boolean swipeRefresh() {
        // If a load is already running, the page index is still reset but no new request starts.
        model.setPageIndex(1);
        getMoreMsgList();
        // Always reports true to the caller.
        return true;
    }

    @Override
    public void getMoreMsgList() {
        // Calls arriving during a load are dropped, not queued.
        if(isGetting){
            return;
        }
        isGetting=true;
        model.getMoreMsgList(new ResponseCallback2() {
            @Override
            public void onResponse(Object obj) {
                isGetting=false;
                refreshView(true);
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                isGetting=false;
                // The list is still redrawn on failure, passing false, with whatever data the
                // model already holds.
                control.hideLoading();
                control.toast(s);
                refreshView(false);
            }
        });
    }

    private void refreshView(Boolean isSuc) {
        //列表数据
        control.hideLoading();
        view.refreshListData(isSuc, model.hasMore(), model.getMsgList());
        // Recomputed after every redraw from the model's page index.
        isFirst = model.getPageIndex() == 1;
    }

}
