/*
 * Keeps the chat group and chat room lists for a two-level expandable view and fills them through
 * the messaging plugin's provider. The constructor builds parentList with two title entries and
 * memberList with the matching child lists, so index 0 is groups and index 1 is rooms. Both child
 * lists are the same objects that later requests refill in place. requestGroupList asks the plugin
 * for one list and falls back from server to local data on failure, while requestGroupAndRoomList
 * runs the group request and then the room request. Callers read the results through the getters
 * after the callback reports success.
 */
package com.quaralia.dl.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.dl.impl.IChatGroup;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGroupModel implements IChatGroup.IModel
{
    private Gson gson;
    private String pluginName;
    /**
     * Section headers for the expandable view: each map carries only a title key, and their order
     * must match memberList.
     */
    private List<Map<String, String>> parentList;
    /**
     * Holds groupList and roomList themselves, so refilling those lists also updates this
     * structure.
     */
    private List<List<Map<String, String>>> memberList;

    private List<Map<String, String>> groupList;
    private List<Map<String, String>> roomList;

    public ChatGroupModel(Context context)
    {
        gson = new Gson();
        parentList = new ArrayList<>();
        memberList = new ArrayList<>();

        groupList = new ArrayList<>();
        roomList = new ArrayList<>();

        Map<String, String> groupName = new HashMap<>();
        groupName.put("title", context.getString(R.string.org_im_group));
        parentList.add(groupName);
        memberList.add(groupList);

        Map<String, String> roomName = new HashMap<>();
        roomName.put("title", context.getString(R.string.org_im_room));
        parentList.add(roomName);
        memberList.add(roomList);

        // fastmsg is chosen when both plugins are enabled; if neither is, pluginName stays null
        // and is passed to invoke as it is.
        if (AppConfig.getInstance().isPluginEnabled("fastmsg"))
        {
            pluginName = "fastmsg";
        }
        else if (AppConfig.getInstance().isPluginEnabled("qim"))
        {
            pluginName = "qim";
        }
    }

    @Override
    public List<Map<String, String>> getGroupList()
    {
        return groupList;
    }

    @Override
    public void requestGroupList(final Context context, final boolean isGroup, final boolean isServer, final ResponseCallback2
            callBack)
    {
        Map<String, String> params = new HashMap<>();
        if (isGroup)
        {
            params.put("method", "getGroupList");
        }
        else
        {
            params.put("method", "getRoomList");
        }
        // isServer only picks the provider service; the method parameter is the same for both.
        String service = isServer ? "serverOperation" : "localOperation";
        PluginManager.getInstance().invoke(context, pluginName, "provider", service, params, new
                ResponseCallback2<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject result)
                    {
                        // Reads the infolist array of the reply; a null result from Gson leaves
                        // the target list empty instead of keeping old entries.
                        List<Map<String, String>> newList = gson.fromJson(result.getAsJsonArray("infolist"),
                                new TypeToken<List<Map<String, String>>>()
                                {
                                }.getType());
                        if (isGroup)
                        {
                            // The list is cleared and refilled rather than replaced, because
                            // memberList and callers keep references to it.
                            groupList.clear();
                            if (newList != null)
                            {
                                groupList.addAll(newList);
                            }
                        }
                        else
                        {
                            roomList.clear();
                            if (newList != null)
                            {
                                roomList.addAll(newList);
                            }
                        }
                        if (callBack != null)
                        {
                            // Success carries null; the data is read back through getGroupList or
                            // getRoomList.
                            callBack.onResponse(null);
                        }
                    }

                    @Override
                    public void onFailure(int status, @Nullable String message, @Nullable JsonObject result)
                    {
                        // A failed server request is retried once against local data with isServer
                        // false, so only a local failure reaches the caller's onFailure.
                        if (isServer)
                        {
                            // 服务端请求失败时改用本地数据
                            requestGroupList(context, isGroup, false, callBack);
                        }
                        else
                        {
                            if (callBack != null)
                            {
                                callBack.onFailure(status, message, result);
                            }
                        }
                    }
                });
    }

    @Override
    public void requestGroupAndRoomList(final Context context, final boolean isServer, final ResponseCallback2 callBack)
    {
        // Rooms are requested only after the group request succeeds; a group failure skips the
        // room request and is passed straight on.
        requestGroupList(context, true, isServer, new ResponseCallback2()
        {
            @Override
            public void onResponse(Object result)
            {
                requestGroupList(context, false, isServer, new ResponseCallback2()
                {
                    @Override
                    public void onResponse(Object result)
                    {
                        if (callBack != null)
                        {
                            callBack.onResponse(null);
                        }
                    }

                    @Override
                    public void onFailure(int status, @Nullable String message, @Nullable JsonObject result)
                    {
                        if (callBack != null)
                        {
                            callBack.onFailure(status, message, result);
                        }
				    }
                });
            }

            @Override
            public void onFailure(int status, @Nullable String message, @Nullable JsonObject result)
            {
                if (callBack != null)
                {
                    callBack.onFailure(status, message, result);
                }
            }
        });
    }

    @Override
    public List<Map<String, String>> getRoomList()
    {
        return roomList;
    }

    @Override
    public List<Map<String, String>> getParentList()
    {
        return parentList;
    }

    @Override
    public List<List<Map<String, String>>> getMemberList()
    {
        return memberList;
    }

    @Override
    public String getPluginName()
    {
        return pluginName;
    }
}
