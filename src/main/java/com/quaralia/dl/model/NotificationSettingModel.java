/*
 * Keeps the list of all message types with their settings, fetched from the message plugin's
 * server operation. requestAllMsgType refills that list in place. setNoDisturb changes one type by
 * its position in the list and writes the new "isenable" value into the row after the server
 * accepts it.
 */
package com.quaralia.dl.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.dl.impl.INotificationSetting;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationSettingModel implements INotificationSetting.IModel {

    /**
     * The same list object is kept throughout, so a list taken from getAllMsgType sees later
     * refills.
     */
    private List<Map<String, Object>> allMsgType = new ArrayList<>();//全部消息列表
    private Context context;

    public NotificationSettingModel(Context context) {
        this.context = context;
    }

    @Override
    public List<Map<String, Object>> getAllMsgType() {
        return allMsgType;
    }

    @Override
    public void requestAllMsgType(final ResponseCallback2 callBack) {

        Map<String, String> map = new HashMap<>();
        map.put("method", "getAllMsgType");
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // A reply without infolist parses to null and is reported as failure -1 with an
                // empty message.
                JsonElement jsonElement = response.getAsJsonArray("infolist");
                List<Map<String, Object>> infolist = new Gson().fromJson(jsonElement, new TypeToken<List<Map<String, Object>>>() {
                }.getType());
                if (infolist != null) {
                    allMsgType.clear();
                    allMsgType.addAll(infolist);
                    if (callBack != null) {
                        callBack.onResponse(null);
                    }
                } else if (callBack != null) {
                    callBack.onFailure(-1, "", null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });
    }

    /**
     * position must index an existing row at call time; isNoDisturb true sends and stores 0, and
     * false sends and stores 1.
     */
    @Override
    public void setNoDisturb(Boolean isNoDisturb, final int position, final ResponseCallback2 callBack) {
        final int enable = isNoDisturb ? 0 : 1;
        Map<String, String> map = new HashMap<>();
        map.put("method", "setMsgNoDisturb");
        map.put("typeid", String.valueOf(allMsgType.get(position).get("typeid")));
        map.put("isnodisturb", enable + "");
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // Updates the row at position at reply time, so the list matches the server
                // without a reload.
                allMsgType.get(position).put("isenable", enable);
                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });

    }

}
