/*
 * Presents a paged list of messages of one type; the type id and title come from the launching
 * Intent. The model fetches pages, and each finished load hands the success flag, the has-more
 * flag and the full list to the view. A loading flag blocks overlapping page requests, so swipe
 * refresh and load-more share getMoreMsgList. Tapping an item opens its push URL either as a web
 * page through the plugin manager or as an in-app Activity named by the URL, and a long press
 * offers deletion.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.contract.MessageHistoryContract;
import com.quaralia.app.message.MessageHistoryModel;
import com.quaralia.app.view.MessageSetActivity;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class MessageHistoryPresenter implements MessageHistoryContract.MessageHistoryPresenter
{
    private PageControl control;
    private MessageHistoryContract.MessageHistoryCallback view;
    private MessageHistoryContract.MessageHistoryModel model;

    private boolean isFirst = true;
    private int selectedPos = -1;
    private Boolean loading = false;

    public MessageHistoryPresenter(PageControl pageControl, MessageHistoryContract.MessageHistoryCallback callback)
    {
        control = pageControl;
        view = callback;
        // The model is created here, so a later initData normally re-points this model to the new
        // type instead of building another.
        model = new MessageHistoryModel(pageControl.getContext(), pageControl.getActivity().getIntent().getStringExtra("typeid"));
    }

    @Override
    public void start()
    {
        initData(control.getActivity().getIntent());
    }

    @Override
    public void initData(Intent intent)
    {
        // Called from start and callable again with a new Intent; it resets the selection, sets
        // the title and reloads for that type.
        String typeName = intent.getStringExtra("typename");
        String typeid = intent.getStringExtra("typeid");
        if (model == null)
        {
            model = new MessageHistoryModel(control.getContext(), typeid);
        }
        else
        {
            model.initData(typeid);
        }
        control.setTitle(typeName);
        // The selection is cleared because the list about to load belongs to the new type.
        selectedPos = -1;
        control.showLoading();
        reload();
    }

    public void reload()
    {
        getMoreMsgList();
    }

    /**
     * 转跳至消息设置Activity
     */
    @Override
    public void onClickNbRight()
    {
        MessageSetActivity.go(control.getActivity(), model.getTypeId(), 1);
    }

    @Override
    public void onMsgItemClick(int position)
    {
        // The tapped position is recorded in selectedPos before any navigation.
        selectedPos = position;
        //通过在推送的url中包含android://来决定是否转到系统内页面还是打开网页
        Object pushinfo = model.getMsgList().get(position).get("pushinfo");
        // Items whose pushinfo is missing or not a map do nothing on tap.
        if (pushinfo != null && pushinfo instanceof Map)
        {
            Map<String, Object> pushMap = (Map<String, Object>) pushinfo;
            String pushUrl = "";
            if (pushMap.containsKey("url"))
            {
                // A missing url leaves pushUrl empty, which matches neither prefix below, so
                // nothing opens.
                pushUrl = pushMap.get("url").toString();
            }
            if (pushUrl.startsWith("http://") || pushUrl.startsWith("https://"))
            {
                Map<String, String> param = new HashMap<>();
                param.put("pageurl", pushUrl);
                // Web links go to the plugin action with the address under "pageurl".
                PluginManager.getInstance().execute(control.getContext(), "ejs.provider.openNewPage", param, null);
            }
            else if (pushUrl.startsWith("android://"))
            {
                //系统内页面
                pushUrl = pushUrl.substring("android://".length());
                try
                {
                    Class cls = Class.forName(pushUrl);
                    if (cls != null)
                    {
                        Intent intent = new Intent(control.getContext(), cls);
                        //页面传参
                        Object params = pushMap.get("params");
                        if (params != null && params instanceof Map)
                        {
                            // Each params entry becomes a string extra on the Intent under the
                            // same key.
                            Map<String, String> map = (Map<String, String>) params;
                            for (String key : map.keySet())
                            {
                                intent.putExtra(key, map.get(key));
                            }
                        }
                        control.getContext().startActivity(intent);
                    }
                }
                catch (ClassNotFoundException e)
                {
                    // An unknown class name only prints the stack trace; the tap has no visible
                    // effect.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 弹出删除选项
     */
    @Override
    public void onMsgItemLongClick(final int position)
    {
        DialogUtil.showListDialog(control.getContext(), new String[]{control.getContext().getString(R.string.delete)},
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The dialog has a single entry, so index 0 is the delete option.
                        if (which == 0)
                        {
                            control.showLoading();
                            model.delete(position, new ResponseCallback2()
                            {
                                @Override
                                public void onResponse(Object response)
                                {
                                    control.hideLoading();
                                    // After a delete the view is refreshed from the model's
                                    // current list without a new page request.
                                    onLoaded(true);
                                }

                                @Override
                                public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject)
                                {
                                    control.hideLoading();
                                    control.showToast(message);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void clearData()
    {
        model.deleteAll();
    }

    @Override
    public boolean swipeRefresh()
    {
        // Resets to page 1 before fetching so the refresh starts from the first page; it returns
        // true right away, even when a load is already running and the fetch is skipped.
        model.setPageIndex(1);
        getMoreMsgList();
        return true;
    }

    @Override
    public void getMoreMsgList()
    {
        // A request already in flight makes this call a no-op, including calls from swipeRefresh.
        if (loading)
        {
            return;
        }
        loading = true;
        model.getMoreMsgList(new ResponseCallback2()
        {
            @Override
            public void onResponse(Object response)
            {
                // The flag is cleared in both callbacks so the next page can be requested.
                loading = false;
                onLoaded(true);
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject)
            {
                loading = false;
                control.hideLoading();
                control.showToast(message);
                // Even on failure the view receives the current list, with isSuccess false.
                onLoaded(false);
            }
        });
    }

    private void onLoaded(Boolean isSuccess)
    {
        control.hideLoading();
        view.refreshListData(isSuccess, model.hasMore(), model.getMsgList());
        // isFirst records whether the model is on page 1 after this load.
        isFirst = model.getPageIndex() == 1;
    }
}
