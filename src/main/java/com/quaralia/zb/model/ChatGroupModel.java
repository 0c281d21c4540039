/*
 * Loads the chat group list and the chat room list through an IM plugin's provider and keeps them
 * as a two-section structure for an expandable list. The constructor puts the section titles in
 * parentList and puts the very same groupList and roomList objects into memberList. Each refresh
 * clears and refills those lists in place, so the change shows through both views.
 * requestGroupList queries the plugin's server or local operation and falls back from server to
 * local on failure, while requestGroupAndRoomList chains a group fetch and then a room fetch.
 * Results are read back through the getters; callbacks only signal completion.
 */
package com.quaralia.zb.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.zb.impl.IChatGroup;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组与聊天室列表实现类
 */
public class ChatGroupModel implements IChatGroup.IModel {
    private Gson gson;
    private List<Map<String, String>> parentList;
    private List<List<Map<String, String>>> memberList;

    private List<Map<String, String>> groupList;
    private List<Map<String, String>> roomList;

    private String pluginName;


    public ChatGroupModel(Context context) {
        gson = new Gson();

        parentList = new ArrayList<>();
        memberList = new ArrayList<>();
        groupList = new ArrayList<>();
        roomList = new ArrayList<>();

        Map<String, String> groupOU = new HashMap<>();
        groupOU.put("title", context.getString(R.string.org_im_group));
        parentList.add(groupOU);
        // Section 0 is groups and section 1 is rooms; the indexes of parentList and memberList
        // must stay aligned.
        memberList.add(groupList);

        Map<String, String> roomOU = new HashMap<>();
        roomOU.put("title", context.getString(R.string.org_im_room));
        parentList.add(roomOU);
        memberList.add(roomList);

        // fastmsg wins when both plugins are enabled; with neither, pluginName stays null and is
        // passed as is to PluginManager.
        boolean fastmsg = AppConfig.getInstance().isPluginEnabled("fastmsg");
        if (fastmsg) {
            pluginName = "fastmsg";
        } else if (AppConfig.getInstance().isPluginEnabled("qim")) {
            pluginName = "qim";
        }
    }

    @Override
    public List<Map<String, String>> getGroupList() {
        return groupList;
    }

    @Override
    public void requestGroupList(final Context context, final boolean isGroup, final boolean isServer, final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        if (isGroup) {
            params.put("method", "getGroupList");
        } else {
            params.put("method", "getRoomList");
        }
        // With isServer true, serverOperation is tried first; onFailure below retries the same
        // method with localOperation.
        final String operation = isServer ? "serverOperation" : "localOperation";

        PluginManager.getInstance().invoke(context, this.pluginName, "provider", operation, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // A missing infolist yields null from Gson, which leaves the target list emptied
                // rather than unchanged.
                List<Map<String, String>> infoList = gson.fromJson(object.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                if (isGroup) {
                    // clear then addAll, never reassignment, keeps the list object that memberList
                    // and any adapter hold.
                    groupList.clear();
                    if (infoList != null) {
                        groupList.addAll(infoList);
                    }
                } else {
                    roomList.clear();
                    if (infoList != null) {
                        roomList.addAll(infoList);
                    }
                }

                if (callBack != null) {
                    // Completion only: the data is read back through getGroupList or getRoomList.
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                // 在线获取失败时改为获取离线数据
                if (isServer) {
                    // Only a local failure reaches the caller, so after a server failure the
                    // caller sees the local result or the local error code, never the server's.
                    requestGroupList(context, isGroup, false, callBack);
                } else {
                    if (callBack != null) {
                        callBack.onFailure(errorCode, errorMsg, errorDetail);
                    }
                }
            }
        });
    }

    @Override
    public void requestGroupAndRoomList(final Context context, final boolean isServer, final ResponseCallback2 callBack) {
        // Rooms are requested only after groups succeed; a group failure is reported and no room
        // request is made. Each step still applies requestGroupList's server-to-local fallback.
        requestGroupList(context, true, isServer, new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                requestGroupList(context, false, isServer, new ResponseCallback2() {
                    @Override
                    public void onResponse(Object response) {
                        if (callBack != null) {
                            callBack.onResponse(null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                        if (callBack != null) {
                            callBack.onFailure(errorCode, errorMsg, errorDetail);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg, errorDetail);
                }
            }
        });
    }

    @Override
    public List<Map<String, String>> getRoomList() {
        return roomList;
    }

    @Override
    public List<Map<String, String>> getParentList() {
        return parentList;
    }

    @Override
    public List<List<Map<String, String>>> getMemberList() {
        return memberList;
    }

    @Override
    public String getPluginName() {
        return pluginName;
    }
}
