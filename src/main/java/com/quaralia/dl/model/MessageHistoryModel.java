/*
 * Loads one message type's history page by page through the message plugin's server operation and
 * keeps the rows in moduleMsgList. requestMsgList sends typeid, pageIndex and pageSize and appends
 * the returned rows. It advances pageIndex only after a full page, and a short page sets hasMore
 * to false. initData switches type and restarts from page 1, while getStatus and delete call the
 * server for one row and remove it from the list when the call succeeds.
 */
package com.quaralia.dl.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.dl.impl.IMessageHistory;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHistoryModel implements IMessageHistory.IModel {
    private Context context;

    /**
     * Rows as parsed by Gson into generic maps; the list object is kept for the model's lifetime
     * and only cleared or extended.
     */
    private List<Map<String, Object>> moduleMsgList = new ArrayList<>();

    /**
     * Next page to request, starting at 1; pageSize is fixed at 20 rows.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Starts true so the first request is attempted; each reply with a list resets it.
     */
    private boolean hasMore = true;

    private String typeId;

    public MessageHistoryModel(Context context, String typeId) {
        this.context = context;
        this.typeId = typeId;
    }

    @Override
    public void getMoreMsgList(ResponseCallback2 mResponseCallback2) {
        requestMsgList(mResponseCallback2);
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

    /**
     * Asks the server for the status of the row at index. When the reply's status is 1, it removes
     * the row at that index at reply time and forwards the reply. An index past the end sends
     * nothing, and any other status calls neither callback method.
     */
    @Override
    public void getStatus(final int index, final ResponseCallback2 callBack) {
        if (index < moduleMsgList.size()) {
            Map<String, Object> map = moduleMsgList.get(index);
            Map<String, String> msgMap = new HashMap<>();
            msgMap.put("method", "getStatus");
            // A row without messageguid sends an empty id.
            msgMap.put("messageguid", map.containsKey("messageguid") ? map.get("messageguid").toString() : "");
            PluginManager.getInstance().invoke(context, "message.provider.serverOperation", msgMap, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    if (response.has("status") && response.get("status").getAsInt() == 1) {
                        moduleMsgList.remove(index);
                        callBack.onResponse(response);
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                    callBack.onFailure(errorCode, errorMsg, errorData);
                }
            });
        }
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void setPageIndex(int currentPage) {
        pageIndex = currentPage;
    }

    /**
     * Resets type, page and list for a fresh load; hasMore keeps its value until the next reply
     * sets it.
     */
    @Override
    public void initData(String typeId) {
        this.typeId = typeId;
        pageIndex = 1;
        moduleMsgList.clear();
    }

    /**
     * Deletes the row at position on the server and, on success, removes the first row equal to
     * the captured item, so rows shifted in the meantime do not change which one goes. position
     * must be in range when called, as get throws otherwise.
     */
    @Override
    public void delete(final int position, final ResponseCallback2 callBack) {
        String messageguid = moduleMsgList.get(position).containsKey("messageguid") ? String.valueOf(moduleMsgList.get(position).get("messageguid")) : "";
        final Map<String, Object> item = moduleMsgList.get(position);
        Map<String, String> map = new HashMap<>();
        map.put("method", "deleteMsgByMsgGuid");
        map.put("messageguid", messageguid);
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                moduleMsgList.remove(item);
                if (callBack != null) {
                    callBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                // An empty server message is replaced by the localized delete-failure text.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = context.getString(R.string.myfile_delete_fail);
                }
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });
    }

    /**
     * Clears only the local list; no server call is made.
     */
    @Override
    public void deleteAll() {
        moduleMsgList.clear();
    }

    /**
     * Example: at page 1, a reply with 20 rows replaces the list, sets hasMore true and moves to
     * page 2; a later reply with 7 rows is appended, sets hasMore false and leaves the page at 2.
     */
    private void requestMsgList(final ResponseCallback2 callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "getHistoryMsg");
        map.put("typeid", typeId);
        map.put("currentpageindex", pageIndex + "");
        map.put("pagesize", pageSize + "");

        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // A reply without infolist gives null here, Gson returns null for it, and that
                // reaches the data-error failure below.
                JsonElement jsonElement = response.getAsJsonArray("infolist");
                List<Map<String, Object>> infolist = new Gson().fromJson(jsonElement, new TypeToken<List<Map<String, Object>>>() {
                }.getType());

                if (infolist != null) {
                    // Clearing at reply time keeps the old rows visible until the first page
                    // arrives.
                    if (pageIndex == 1) {
                        moduleMsgList.clear();
                    }
                    moduleMsgList.addAll(infolist);
                    if (infolist.size() < pageSize) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                        pageIndex++;
                    }
                    // Only the newly received page is passed on; the full list comes from
                    // getMsgList.
                    callBack.onResponse(infolist);
                } else {
                    callBack.onFailure(0, context.getString(R.string.status_data_error), null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                callBack.onFailure(errorCode, errorMsg, errorData);
            }
        });
    }
}
