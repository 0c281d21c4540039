package com.quaralia.plugin;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * A plugin provider registered in PluginManager under "plugin.providerKey"; it runs the named action.
 */
public interface Provider
{
    /**
     * action is the part of the path after its last dot.
     */
    void invoke(Context context, String action, Map<String, String> params, ResponseCallback2<JsonObject> callback);
}
