/*
 * Pages through the message history of one type through the plugin manager, appending each page to
 * one shared list that getMsgList exposes. loadPage sends the current pageIndex and pageSize. A
 * full page advances pageIndex and keeps hasMore true; a short page sets hasMore false and leaves
 * pageIndex as it was. A reply for page 1 replaces the list, so initData, which resets to page 1
 * and clears, or setPageIndex(1) starts over. delete sends one message's guid and removes that
 * position only after the server confirms.
 */
package com.quaralia.app.message;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.MessageHistoryContract;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史消息列表 presenter层 调用消息历史接口获取消息，
 */

public class MessageHistoryModel implements MessageHistoryContract.MessageHistoryModel {

    /**
     * Used for the plugin calls and for localized error strings.
     */
    private Context context;
    private String typeId;
    private List<Map<String, Object>> messages;
    /**
     * 1-based, and advanced only after a full page arrives.
     */
    private int pageIndex = 1;
    /**
     * A reply shorter than this ends paging.
     */
    private int pageSize = 20;
    /**
     * Starts true so the first load can run; initData does not reset it.
     */
    private boolean hasMore = true;

    public MessageHistoryModel(Context context, String typeId) {
        this.messages = new ArrayList<>();
        this.context = context;
        this.typeId = typeId;
    }

    @Override
    public void getMoreMsgList(ResponseCallback2 callback) {
        loadPage(callback);
    }

    /**
     * 获取typeId
     */
    @Override
    public String getTypeId() {
        return typeId;
    }

    /**
     * hasMore
     */
    @Override
    public boolean hasMore() {
        return hasMore;
    }

    /**
     * 获取消息列表
     */
    @Override
    public List<Map<String, Object>> getMsgList() {
        return messages;
    }

    /**
     * 获取pageIndex
     */
    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * 设置页码
     */
    @Override
    public void setPageIndex(int page) {
        this.pageIndex = page;
    }

    /**
     * 设置typeId
     */
    @Override
    public void initData(String typeId) {
        this.typeId = typeId;
        this.pageIndex = 1;
        // hasMore keeps its last value until the next page arrives.
        messages.clear();
    }

    /**
     * 删除消息
     */
    @Override
    public void delete(final int position, final ResponseCallback2 callback) {
        // A message without "messageguid" is still sent, with an empty guid. A position outside
        // the list throws before any request is made.
        String messageguid = "";
        if (messages.get(position).containsKey("messageguid")) {
            messageguid = String.valueOf(messages.get(position).get("messageguid"));
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMsgByMsgGuid");
        params.put("messageguid", messageguid);
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                JsonObject result = (JsonObject) response;
                onDeleted(result);
            }

            public void onDeleted(JsonObject result) {
                // Removal uses the position captured at call time, so the list must not change
                // between the call and the reply.
                messages.remove(position);
                if (callback != null) {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject result) {
                // An empty server message is replaced with the localized delete-failure text.
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(R.string.myfile_delete_fail);
                }
                if (callback != null) {
                    callback.onFailure(errorCode, message, result);
                }
            }
        });
    }

    @Override
    public void deleteAll() {
        // Clears only the local list; no request is sent.
        messages.clear();
    }

    /**
     * 调用消息历史接口，添加分页功能，并判空、添加逻辑 *
     */
    private void loadPage(final ResponseCallback2 callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getHistoryMsg");
        params.put("typeid", typeId);
        params.put("currentpageindex", pageIndex + "");
        params.put("pagesize", pageSize + "");
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                JsonObject result = (JsonObject) response;
                onInfo(result);
            }

            public void onInfo(JsonObject result) {
                //将获取的JsonArray转为List<Map<String, Object>>
                List<Map<String, Object>> moduleMaps = new Gson().fromJson(result.getAsJsonArray("infolist"), new TypeToken<List<Map<String, Object>>>() {
                }.getType());
                // A missing "infolist" makes Gson return null, which is reported as a data error
                // with code 0 while the list stays untouched.
                if (moduleMaps != null) {
                    //根据判断页码依次赋值到消息列表
                    if (pageIndex == 1) {
                        messages.clear();
                    }
                    messages.addAll(moduleMaps);
                    // With pageSize 20, a reply of 20 items keeps hasMore true and moves pageIndex
                    // from 1 to 2. A reply of 7 items sets hasMore false and leaves pageIndex, so
                    // another load asks for the same page again.
                    if (moduleMaps.size() < pageSize) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                        pageIndex++;
                    }
                    // The callback receives only this page, while getMsgList holds all loaded
                    // pages. Unlike the delete path, callback must not be null here.
                    callback.onResponse(moduleMaps);
                } else {
                    //没获取到消息返回错误提示
                    callback.onFailure(0, context.getString(R.string.status_data_error), null);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject result) {
                // Passed through unchanged; callback must be non-null here as well.
                callback.onFailure(errorCode, message, result);
            }
        });
    }
}
