/*
 * Plugin provider that maps the action name "openNewPage" to an OpenNewPageAction.
 */
package com.quaralia.zb.plugin;

import com.quaralia.plugin.PluginProvider;

public class WpProvider extends PluginProvider
{
    @Override
    protected void registerActions() {
        registerAction("openNewPage", new OpenNewPageAction());
    }
}
