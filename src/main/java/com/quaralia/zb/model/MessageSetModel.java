/*
 * Holds the pinned and do-not-disturb flags of one message type, whose id comes from the "typeid"
 * intent extra. The two getMessageInfo methods fill isTopLocal and isNoDisturbLocal from the
 * plugin's local store or from the server. The set methods send a change and copy the new value
 * into the matching field only after the server accepts it. Success callbacks receive null, so
 * callers read the values through the getters afterwards, and both flags are 0 until a fetch or
 * set succeeds.
 */
package com.quaralia.zb.model;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.zb.impl.IMessageSet;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class MessageSetModel implements IMessageSet.IModel {

    private Context context;
    /**
     * Null if the intent lacks the extra; it is put into every request as is.
     */
    private String typeId;
    private int isTopLocal;
    /**
     * Filled from the "isenable" key on fetch and from the value sent by setNoDisturb.
     */
    private int isNoDisturbLocal;

    public MessageSetModel(Context context, Intent intent) {
        this.context = context;
        typeId = intent.getStringExtra("typeid");
    }

    /**
     * 获取是否置顶
     *
     * @return 0-否，1-是
     */
    @Override
    public int getIsTopLocal() {
        return isTopLocal;
    }

    /**
     * 获取是否免打扰
     *
     * @return 0-否，1-是
     */
    @Override
    public int getIsNoDisturbLocal() {
        return isNoDisturbLocal;
    }

    /**
     * 获取本地置顶和免打扰
     */
    @Override
    public void getMessageInfoFromLocal(final ResponseCallback2 callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "getMsgWithTypeid");
        map.put("typeid", typeId);
        PluginManager.getInstance().invoke(context, "message.provider.localOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject entity) {
                // A null response or one lacking the keys is reported through the failure path,
                // as in the server variant.
                if (entity == null || !entity.has("istop") || !entity.has("isenable")) {
                    onFailure(0, context.getString(R.string.status_data_error), null);
                    return;
                }
                isTopLocal = entity.get("istop").getAsInt();
                isNoDisturbLocal = entity.get("isenable").getAsInt();
                if (callBack != null) {
                    // The values are delivered through the getters, not through the response.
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

    /**
     * 从后台获取是否置顶和启用免打扰
     */
    @Override
    public void getMessageInfoFromServer(final ResponseCallback2 callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "getEnableAndTop");
        map.put("typeid", typeId);
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject entity) {
                if (entity != null) {
                    isTopLocal = entity.get("istop").getAsInt();
                    isNoDisturbLocal = entity.get("isenable").getAsInt();
                    if (callBack != null) {
                        callBack.onResponse(null);
                    }
                } else {
                    // Routes through this callback's own onFailure, so a null response reaches
                    // callBack as a data error.
                    onFailure(0, context.getString(R.string.status_data_error), null);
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

    /**
     * 设置是否置顶
     *
     * @param isTop 是否置顶
     */
    @Override
    public void setTopOrNot(final boolean isTop, final ResponseCallback2 callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "setMsgTop");
        map.put("typeid", typeId);
        // true sends "1" and false sends "0".
        map.put("istop", isTop ? 1 + "" : 0 + "");
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject entity) {
                // The local flag changes only after the server confirms, so a failed request
                // leaves the getter value unchanged.
                isTopLocal = isTop ? 1 : 0;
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

    /**
     * 删除消息
     */
    @Override
    public void delete(final ResponseCallback2 callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "deleteMsgByTypeId");
        map.put("typeid", typeId);
        // callBack is handed to the plugin directly, so the caller receives the raw response
        // entity and no local field changes.
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", map, callBack);
    }

    /**
     * 设置消息免打扰
     */
    @Override
    public void setNoDisturb(Boolean bool, final ResponseCallback2 callBack) {
        // true sends and stores 0, and false sends and stores 1. A null Boolean throws on unboxing
        // before any request.
        final int isNoDisturb = bool ? 0 : 1;
        Map<String, String> map = new HashMap<>();
        map.put("method", "setMsgNoDisturb");
        map.put("typeid", typeId);
        map.put("isnodisturb", isNoDisturb + "");
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject entity) {
                // Written to the same field that is filled from "isenable", so the getter reports
                // the value just sent.
                isNoDisturbLocal = isNoDisturb;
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
