/*
 * Loads all message types from the message plugin's server operation and lets the user switch
 * do-not-disturb for each type by list position. requestAllMsgType refills allMsgType in place, so
 * callers holding the list see the new rows. setNoDisturb reads the type id from the row at the
 * position and, once the server accepts the change, writes the new value into that row under
 * "isenable".
 */
package com.quaralia.zb.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.zb.impl.INotificationSetting;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationSettingModel implements INotificationSetting.IModel {

    private Context context;
    // 所有消息类型
    private List<Map<String, Object>> allMsgType = new ArrayList<>();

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
            public void onResponse(JsonObject entity) {
                // A response without "infolist" yields null here and takes the failure branch with
                // code -1 and an empty message; the list then keeps its old rows.
                List<Map<String, Object>> list = new Gson().fromJson(entity.getAsJsonArray("infolist"), new TypeToken<List<Map<String, Object>>>() {
                }.getType());
                if (list != null) {
                    allMsgType.clear();
                    allMsgType.addAll(list);
                    if (callBack != null) {
                        callBack.onResponse(null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailure(-1, "", null);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject entity) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg, entity);
                }
            }
        });
    }

    @Override
    public void setNoDisturb(Boolean bool, final int postion, final ResponseCallback2 callBack) {
        // true sends 0 and false sends 1. postion must index a row already loaded by
        // requestAllMsgType.
        final int isNoDisturb = bool ? 0 : 1;
        Map<String, String> map = new HashMap<>();
        map.put("method", "setMsgNoDisturb");
        // String.valueOf turns whatever Gson parsed for "typeid" into the request text.
        map.put("typeid", String.valueOf(allMsgType.get(postion).get("typeid")));
        map.put("isnodisturb", isNoDisturb + "");
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject entity) {
                // Stores an Integer, while Gson parses JSON numbers in these maps as Double, so
                // code reading the row should not assume a single number type.
                allMsgType.get(postion).put("isenable", isNoDisturb);
                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject entity) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg, entity);
                }
            }
        });
    }
}
