// Stand-in: part of the replacement for the app's absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin.baidumap;

import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.manager.PluginManager;

/**
 * Stand-in for the absent "baidumap" plugin jar: registers MapProvider as "baidumap.provider".
 */
public class BaidumapApplication extends PluginApplication {

    @Override
    public void onCreate() {
        PluginManager.getInstance().registerProvider("baidumap", "provider", new MapProvider());
    }
}
