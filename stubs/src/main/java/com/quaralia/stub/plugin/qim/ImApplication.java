// Stand-in: part of the replacement for the app's absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin.qim;

import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.manager.PluginManager;

/**
 * Stand-in for the absent instant-messaging plugin jars: one ImProvider registered under both
 * names the code uses, "qim.provider" and "fastmsg.provider".
 */
public class ImApplication extends PluginApplication {

    @Override
    public void onCreate() {
        ImProvider provider = new ImProvider();
        PluginManager.getInstance().registerProvider("qim", "provider", provider);
        PluginManager.getInstance().registerProvider("fastmsg", "provider", provider);
    }
}
