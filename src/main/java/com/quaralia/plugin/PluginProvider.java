/*
 * Runs plugin actions by name. The constructor calls registerActions so the subclass fills the
 * map. invoke then forwards the context, params and callback to the matching action, or reports -1
 * on the callback when the name is unknown.
 */
package com.quaralia.plugin;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Provider base that maps action names to PluginAction objects; subclasses register them in registerActions().
 */
public abstract class PluginProvider implements Provider
{
    private final Map<String, PluginAction> actions = new HashMap<>();

    /**
     * registerActions runs inside the base constructor, before subclass field initialisers, so
     * subclass fields are still unset while it runs.
     */
    public PluginProvider() {
        registerActions();
    }

    protected abstract void registerActions();

    protected void registerAction(String actionName, PluginAction action) {
        // Registering a name twice keeps only the later action.
        actions.put(actionName, action);
    }

    @Override
    public void invoke(Context context, String action, Map<String, String> params, ResponseCallback2<JsonObject> callback) {
        PluginAction pluginAction = actions.get(action);
        if (pluginAction == null) {
            if (callback != null) {
                callback.onFailure(-1, "插件方法不存在：" + action, null);
            }
            return;
        }
        pluginAction.invoke(context, params, callback);
    }
}
