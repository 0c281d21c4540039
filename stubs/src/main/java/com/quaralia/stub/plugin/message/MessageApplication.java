// Stand-in: part of the replacement for the app's backend and its absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin.message;

import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.manager.PluginManager;

/**
 * Stand-in for the absent "message" plugin jar: registers MessageProvider as "message.provider".
 */
public class MessageApplication extends PluginApplication {

    @Override
    public void onCreate() {
        PluginManager.getInstance().registerProvider("message", "provider", new MessageProvider());
    }
}
