// Stand-in: part of the replacement for the app's absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin.testtool;

import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.manager.PluginManager;

/**
 * Stand-in for the absent "testtool" plugin jar: registers TestToolProvider as "testtool.provider".
 */
public class TestToolApplication extends PluginApplication {

    @Override
    public void onCreate() {
        PluginManager.getInstance().registerProvider("testtool", "provider", new TestToolProvider());
    }
}
