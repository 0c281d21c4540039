/*
 * Registers one NativePagePlugin under the action name "openNewPage" when registerActions is
 * called.
 */
package com.quaralia.app.plugin;

import com.quaralia.plugin.PluginRegistry;

public class NativeActionRegistry extends PluginRegistry {
    @Override
    protected void registerActions() {
        registerAction("openNewPage", new NativePagePlugin());
    }
}
