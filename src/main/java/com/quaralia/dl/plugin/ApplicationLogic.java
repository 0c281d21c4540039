/*
 * Plugin application entry that, after the base setup in super.onCreate(), registers a WpProvider
 * under the plugin name "workplatform" with the key "provider".
 */
package com.quaralia.dl.plugin;

import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.manager.PluginManager;

/**
 * 插件驱动配置
 */
public class ApplicationLogic extends PluginApplication {
	/**
	 * 插件名称
	 */
	private String pluginName = "workplatform";

	@Override
	public void onCreate() {
		super.onCreate();
		PluginManager.getInstance().registerProvider(pluginName, "provider", new WpProvider());
	}
}
