// Stand-in: part of the replacement for the app's absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin.ccim;

import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.manager.PluginManager;

/**
 * Stand-in for the absent "ccim" plugin jar: registers CcimProvider as "ccim.provider".
 */
public class CcimApplication extends PluginApplication {

    @Override
    public void onCreate() {
        PluginManager.getInstance().registerProvider("ccim", "provider", new CcimProvider());
    }
}
