/*
 * Registers OpenPageAction under the action name "openNewPage".
 */
package com.quaralia.ejs.plugin;

import com.quaralia.plugin.PluginProvider;

/**
 * 打开新的页面
 */
public class OpenPagePlugin extends PluginProvider
{
    @Override
    protected void registerActions()
    {
        registerAction("openNewPage", new OpenPageAction());
    }
}
