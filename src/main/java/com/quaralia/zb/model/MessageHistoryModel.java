/*
 * Pages through the server message history of one message type and keeps the loaded entries,
 * parsed by Gson into maps, in moduleMsgList. Each request asks the message plugin's server
 * operation for the page at pageIndex. A full page advances pageIndex and keeps hasMore true,
 * while a short page sets hasMore false. initData resets the type and position before a fresh
 * load, getStatus and delete remove single entries after the server answers, and deleteAll only
 * empties the local list.
 */
package com.quaralia.zb.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.zb.impl.IMessageHistory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHistoryModel implements IMessageHistory.IModel {
    private Context context;
    // 模块消息历史列表
    private List<Map<String, Object>> moduleMsgList = new ArrayList<>();
    private String typeId;
    // 分页index
    private int pageIndex = 1;
    /**
     * Serves as both the requested page size and the threshold for a full page.
     */
    private int pageSize = 20;
    // 是否还有更多信息
    private boolean hasMore = true;

    public MessageHistoryModel(Context context, String typeId) {
        this.context = context;
        this.typeId = typeId;
    }

    @Override
    public void getMoreMsgList(ResponseCallback2 callBack) {
        // The request is sent whether or not hasMore is still true.
        requestMsgList(callBack);
    }

    @Override
    public String getTypeId() {
        return typeId;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public List<Map<String, Object>> getMsgList() {
        return moduleMsgList;
    }

    // 获取对应数据的状态
    @Override
    public void getStatus(final int index, final ResponseCallback2 callBack) {
        // An out-of-range index sends nothing and never calls callBack.
        if (index < moduleMsgList.size()) {
            Map<String, Object> item = moduleMsgList.get(index);
            Map<String, String> map = new HashMap<>();
            map.put("method", "getStatus");
            // A missing guid is sent as an empty string.
            map.put("messageguid", item.containsKey("messageguid") ? item.get("messageguid").toString() : "");
            PluginManager.getInstance().invoke(context, "message.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject entity) {
                    // When status is missing or not 1, callBack is not called at all, so the
                    // caller gets no answer for that entry.
                    if (entity.has("status") && entity.get("status").getAsInt() == 1) {
                        // 状态为1的，将其移除
                        moduleMsgList.remove(index);
                        callBack.onResponse(entity);
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject entity) {
                    callBack.onFailure(errorCode, errorMsg, entity);
                }
            });
        }
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void initData(String typeId) {
        this.typeId = typeId;
        // hasMore keeps its old value until the next page arrives.
        pageIndex = 1;
        moduleMsgList.clear();
    }

    @Override
    public void delete(final int position, final ResponseCallback2 callBack) {
        // position must be a valid index; otherwise get throws before any request is sent.
        final Map<String, Object> item = moduleMsgList.get(position);
        String messageguid = "";
        if (moduleMsgList.get(position).containsKey("messageguid")) {
            messageguid = String.valueOf(moduleMsgList.get(position).get("messageguid"));
        }

        Map<String, String> map = new HashMap<>();
        map.put("method", "deleteMsgByMsgGuid");
        map.put("messageguid", messageguid);
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject entity) {
                // Removes the entry captured at call time, so a shift of the list in the meantime
                // does not remove another message.
                moduleMsgList.remove(item);
                if (callBack != null) {
                    callBack.onResponse(entity);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject entity) {
                if (TextUtils.isEmpty(errorMsg)) {
                    // Supplies a default message when the server gives none.
                    errorMsg = context.getString(R.string.myfile_delete_fail);
                }
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg, entity);
                }
            }
        });
    }

    // 只清除本地消息列表
    @Override
    public void deleteAll() {
        moduleMsgList.clear();
    }

    private void requestMsgList(final ResponseCallback2 callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "getHistoryMsg");
        map.put("typeid", typeId);
        map.put("currentpageindex", pageIndex + "");
        map.put("pagesize", pageSize + "");
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject entity) {
                // A response without "infolist" makes fromJson return null, which the else branch
                // reports as a data error.
                List<Map<String, Object>> list = new Gson().fromJson(entity.getAsJsonArray("infolist"), new TypeToken<List<Map<String, Object>>>() {
                }.getType());
                if (list != null) {
                    // Page 1 replaces the loaded entries, so a refresh does not duplicate them.
                    if (pageIndex == 1) {
                        moduleMsgList.clear();
                    }
                    moduleMsgList.addAll(list);
                    // Example: 20 entries on page 1 set pageIndex to 2. A later page of 7 sets
                    // hasMore false and leaves pageIndex at 2.
                    if (list.size() < pageSize) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                        pageIndex++;
                    }
                    // Only the new page is passed on; the full list comes from getMsgList.
                    callBack.onResponse(list);
                } else {
                    callBack.onFailure(0, context.getString(R.string.status_data_error), null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject entity) {
                callBack.onFailure(errorCode, errorMsg, entity);
            }
        });
    }

}
