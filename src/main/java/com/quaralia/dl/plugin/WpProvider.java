/*
 * Provider whose registerActions hook maps the action name "openNewPage" to a new
 * OpenNewPageAction.
 */
package com.quaralia.dl.plugin;

import com.quaralia.plugin.PluginProvider;

/**
 * Provider的实现类，用来注册Provider里面的Action
 */
public class WpProvider extends PluginProvider {

	@Override
	protected void registerActions() {
		registerAction("openNewPage", new OpenNewPageAction());
	}
}
