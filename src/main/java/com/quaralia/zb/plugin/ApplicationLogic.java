/*
 * Plugin application entry point that, after the base startup in super.onCreate, registers a
 * WpProvider under the plugin name "workplatform" with the key "provider".
 */
package com.quaralia.zb.plugin;

import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.manager.PluginManager;

public class ApplicationLogic extends PluginApplication
{
    private String pluginName = "workplatform";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginManager.getInstance().registerProvider(pluginName, "provider", new WpProvider());
    }
}
