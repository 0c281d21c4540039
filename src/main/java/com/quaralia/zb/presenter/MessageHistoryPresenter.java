/*
 * Drives a paged history list of messages of one type. The type id and title come from the
 * launching intent. initData points the model at that type, sets the title, clears the click
 * marker, shows loading and loads a page. getMoreMsgList uses isGetting so only one page request
 * runs at a time. Its success and failure paths both end in refreshView, which hides loading and
 * gives the view the model's list and its hasMore flag. A row click stores its index so that
 * updateMessage can later refresh that row's status, and a long press offers deletion.
 */
package com.quaralia.zb.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.zb.impl.IMessageHistory;
import com.quaralia.zb.model.MessageHistoryModel;
import com.quaralia.zb.view.MessageSetActivity;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 历史消息的的逻辑控制器。
 */
public class MessageHistoryPresenter implements IMessageHistory.IPresenter {
    private PageControl control;
    private IMessageHistory.IView view;
    private IMessageHistory.IModel model;

    /**
     * Set by refreshView to whether the model's page index equals 1 after a load.
     */
    private boolean isFirst = true;
    /**
     * The index of the last clicked row; -1 means no row is pending a status refresh.
     */
    private int lastClickIndex = -1;

    /**
     * True while a page request is in flight; both callbacks of getMoreMsgList reset it.
     */
    private Boolean isGetting = false;

    public MessageHistoryPresenter(PageControl control, IMessageHistory.IView view) {
        this.control = control;
        this.view = view;
        // The model is built here from the intent's type id, so the first initData call goes
        // through its else branch and re-initializes this model.
        this.model = new MessageHistoryModel(control.getContext(), control.getActivity().getIntent().getStringExtra("typeid"));
    }

    @Override
    public void start() {
        initData(control.getActivity().getIntent());
    }

    @Override
    public void initData(Intent typePush) {
        String typename = typePush.getStringExtra("typename");
        String typeId = typePush.getStringExtra("typeid");

        //数据初始化
        if (model == null) {
            model = new MessageHistoryModel(control.getContext(), typeId);
        } else {
            model.initData(typeId);
        }
        control.setTitle(typename);
        // Cleared so a later updateMessage cannot target a row from the list of a previous type.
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
        // Only acts after onMsgItemClick. The index is cleared once the request has been sent, so
        // a second call without a new click does nothing.
        if (lastClickIndex >= 0) {
            model.getStatus(lastClickIndex, new ResponseCallback2() {
                @Override
                public void onResponse(Object result) {
                    //刷新view
                    refreshView(true);
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {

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
    @SuppressWarnings("unchecked")
    public void onMsgItemClick(int position) {
        lastClickIndex = position;
        // The position indexes the model's current list, and the row's "pushinfo" entry decides
        // what opens.
        Object pushinfoObj = model.getMsgList().get(position).get("pushinfo");
        if (pushinfoObj != null && pushinfoObj instanceof Map) {
            Map<String, Object> pushinfoMap = (Map<String, Object>) pushinfoObj;
            // Defaults to empty, so when there is no "url" key neither prefix matches and the
            // click opens nothing.
            String url = "";
            if (pushinfoMap.containsKey("url")) {
                url = pushinfoMap.get("url").toString();
            }
            // Web addresses go to the plugin manager as "pageurl" for the ejs openNewPage
            // provider.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                Map<String, String> params = new HashMap<>();
                params.put("pageurl", url);
                PluginManager.getInstance().invoke(control.getContext(), "ejs.provider.openNewPage", params, null);
            } else if (url.startsWith("android://")) {
                try {
                    Class cls = Class.forName(url.substring("android://".length()));
                    if (cls != null) {
                        Intent intent = new Intent(control.getContext(), cls);
                        Object paramsObj = pushinfoMap.get("params");
                        // Each entry of the optional "params" map becomes a string extra on the
                        // intent.
                        if (paramsObj != null && paramsObj instanceof Map) {
                            Map<String, String> paramsMap = (Map<String, String>) paramsObj;
                            Set<String> keys = paramsMap.keySet();
                            for (String key : keys) {
                                intent.putExtra(key, paramsMap.get(key));
                            }
                        }

                        control.getContext().startActivity(intent);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onMsgItemLongClick(final int position) {
        DialogUtil.showListDialog(control.getContext(), new String[]{control.getContext().getString(R.string.delete)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog lists only the delete item, so index 0 is the only choice that acts.
                if (which == 0) {
                    control.showLoading();
                    model.delete(position, new ResponseCallback2() {
                        @Override
                        public void onResponse(Object result) {
                            control.hideLoading();
                            refreshView(true);
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                            control.hideLoading();
                            control.toast(errorMsg);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void clearData() {
        // Asks the model to delete everything; the view is not refreshed here.
        model.deleteAll();
    }

    /**
     * 下拉刷新的过程处理。
     */
    @Override
    public boolean swipeRefresh() {
        // The model is reset to page 1 before loading. If a load is already running,
        // getMoreMsgList returns early, but the page index has still been reset.
        model.setPageIndex(1);
        getMoreMsgList();

        return true;
    }

    @Override
    public void getMoreMsgList() {
        if (isGetting) {
            return;
        }
        isGetting = true;
        model.getMoreMsgList(new ResponseCallback2() {
            @Override
            public void onResponse(Object result) {
                isGetting = false;
                //刷新view
                refreshView(true);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                isGetting = false;
                control.hideLoading();
                control.toast(errorMsg);
                // Passing false tells the view that the load failed, while it still receives the
                // model's current list and hasMore flag.
                refreshView(false);
            }
        });
    }

    private void refreshView(Boolean isSuccess) {
        control.hideLoading();
        view.refreshListData(isSuccess, model.hasMore(), model.getMsgList());
        isFirst = model.getPageIndex() == 1;
    }
}
