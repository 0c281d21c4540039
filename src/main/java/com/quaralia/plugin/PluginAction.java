package com.quaralia.plugin;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * One plugin action: receives the parameter map and answers through the callback (which may be null).
 */
public abstract class PluginAction
{
    public abstract void invoke(Context context, Map<String, String> params, ResponseCallback2<JsonObject> callback);

    /**
     * False, with onFailure on the callback, when the value is null or an empty string or map.
     */
    protected boolean checkNotNull(Object value, ResponseCallback2 callback) {
        // Zero-length text and empty maps count as missing. Whitespace-only text and other empty
        // collections pass.
        boolean empty = value == null
                || (value instanceof CharSequence && ((CharSequence) value).length() == 0)
                || (value instanceof Map && ((Map) value).isEmpty());
        if (empty) {
            dataError(callback);
        }
        return !empty;
    }

    protected void dataError(ResponseCallback2 callback) {
        // With no callback nothing is reported; the caller only sees the false return.
        if (callback != null) {
            callback.onFailure(-1, "参数错误", null);
        }
    }
}
