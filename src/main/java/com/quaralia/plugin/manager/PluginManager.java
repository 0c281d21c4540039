/*
 * One eagerly created router maps "plugin.providerKey" to a provider, in registration order.
 * invoke splits the path at its last dot into the provider key and the action name. The lookup
 * happens under the lock, but the provider runs outside it. A missing provider gives onFailure -1
 * on a non-null callback.
 */
package com.quaralia.plugin.manager;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.Provider;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-process plugin router: providers register under "plugin.providerKey" and callers run an action
 * by the path "plugin.providerKey.action"; an unknown path reaches the callback's onFailure.
 */
public class PluginManager
{
    private static final PluginManager instance = new PluginManager();

    private final Map<String, Provider> pluginMap = new LinkedHashMap<>();

    public static PluginManager getInstance() {
        return instance;
    }

    public synchronized void registerProvider(String pluginName, String providerKey, Provider provider) {
        // A repeated plugin and key pair replaces the earlier provider.
        pluginMap.put(pluginName + "." + providerKey, provider);
    }

    /**
     * Registered providers by "plugin.providerKey".
     */
    public synchronized Map<String, Provider> getPluginMap() {
        // Returns a copy, so callers can iterate it without the lock while registrations go on.
        return new LinkedHashMap<>(pluginMap);
    }

    /**
     * True when a provider of the plugin is registered.
     */
    public synchronized boolean isPluginEnabled(String pluginName) {
        for (String key : pluginMap.keySet()) {
            // The trailing dot keeps "ab" from matching a key such as "abc.main".
            if (key.startsWith(pluginName + ".")) {
                return true;
            }
        }
        return false;
    }

    public void invoke(Context context, String pluginName, String providerKey, String action,
                       Map<String, String> params, ResponseCallback2<JsonObject> callback) {
        // For example, ("speech", "main", "start") becomes "speech.main.start".
        invoke(context, pluginName + "." + providerKey + "." + action, params, callback);
    }

    public void invoke(Context context, String path, Map<String, String> params, ResponseCallback2<JsonObject> callback) {
        // For "speech.main.start", the last dot gives provider key "speech.main" and action
        // "start". A null path or one with no dot finds no provider, and an action name can never
        // contain a dot.
        int dot = path == null ? -1 : path.lastIndexOf('.');
        Provider provider;
        synchronized (this) {
            provider = dot < 0 ? null : pluginMap.get(path.substring(0, dot));
        }
        if (provider == null) {
            if (callback != null) {
                callback.onFailure(-1, "插件不存在：" + path, null);
            }
            return;
        }
        // Called outside the lock, so a provider may call back into the manager without deadlock.
        provider.invoke(context, path.substring(dot + 1), params, callback);
    }
}
