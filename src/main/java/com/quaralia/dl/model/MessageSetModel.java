/*
 * Holds the pin-to-top and notification flags of one message type, whose id comes from the intent
 * extra "typeid". The two getMessageInfo methods load both flags from the local store or the
 * server. The setters send a change to the server and copy it into the local fields only after
 * success. Success callbacks receive null, so callers read the new values through getIsTopLocal
 * and getIsNoDisturbLocal.
 */
package com.quaralia.dl.model;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.dl.impl.IMessageSet;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class MessageSetModel implements IMessageSet.IModel {

    private Context context;
    private String typeId;
    /**
     * Both flags are 0 until a load or set succeeds.
     */
    private int isTopLocal;
    /**
     * Holds the "isenable" value: 1 while notifications are enabled and 0 under no-disturb, the
     * reverse of what the name suggests.
     */
    private int isNoDisturbLocal;

    public MessageSetModel(Context context, Intent intent) {
        this.context = context;
        typeId = intent.getStringExtra("typeid");
    }

    @Override
    public int getIsTopLocal() {
        return isTopLocal;
    }

    @Override
    public int getIsNoDisturbLocal() {
        return isNoDisturbLocal;
    }

    /**
     * Reads both flags from the local store through the plugin's local operation.
     */
    @Override
    public void getMessageInfoFromLocal(final ResponseCallback2 callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "getMsgWithTypeid");
        map.put("typeid", typeId);
        PluginManager.getInstance().invoke(context, "message.provider.localOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // A null response or one lacking the keys is reported through the failure path,
                // as in the server variant.
                if (response == null || !response.has("istop") || !response.has("isenable")) {
                    // Calls this anonymous callback's own onFailure, which forwards to the
                    // caller's callback when one is present.
                    onFailure(0, context.getString(R.string.status_data_error), null);
                    return;
                }
                isTopLocal = response.get("istop").getAsInt();
                isNoDisturbLocal = response.get("isenable").getAsInt();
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

    /**
     * Server variant of the local read; here only a null reply goes to the failure path, and both
     * keys are read directly.
     */
    @Override
    public void getMessageInfoFromServer(final ResponseCallback2 callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "getEnableAndTop");
        map.put("typeid", typeId);
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (response != null) {
                    isTopLocal = response.get("istop").getAsInt();
                    isNoDisturbLocal = response.get("isenable").getAsInt();
                    if (callBack != null) {
                        callBack.onResponse(null);
                    }
                } else {
                    onFailure(0, context.getString(R.string.status_data_error), null);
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
     * Sends "1" or "0"; isTopLocal changes only on success, so a failed call leaves the earlier
     * value.
     */
    @Override
    public void setTopOrNot(final boolean isTop, final ResponseCallback2 callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "setMsgTop");
        map.put("typeid", typeId);
        map.put("istop", isTop ? "1" : "0");
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                isTopLocal = isTop ? 1 : 0;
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

    /**
     * Deletes the type's messages on the server and passes the raw reply straight to the caller;
     * no local field changes.
     */
    @Override
    public void delete(ResponseCallback2 callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "deleteMsgByTypeId");
        map.put("typeid", typeId);
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", map, callBack);
    }

    /**
     * isNoDisturb true sends and stores 0, and false sends and stores 1, matching the "isenable"
     * values read above. The Boolean is unboxed, so null throws before any call.
     */
    @Override
    public void setNoDisturb(Boolean isNoDisturb, final ResponseCallback2 callBack) {
        final int enable = isNoDisturb ? 0 : 1;
        Map<String, String> map = new HashMap<>();
        map.put("method", "setMsgNoDisturb");
        map.put("typeid", typeId);
        map.put("isnodisturb", enable + "");
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                isNoDisturbLocal = enable;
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
