// Stand-in: part of the replacement for the app's backend and its absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin.contact;

import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.manager.PluginManager;

/**
 * Stand-in for the absent "contact" plugin jar: registers ContactProvider as "contact.provider".
 */
public class ContactApplication extends PluginApplication {

    @Override
    public void onCreate() {
        PluginManager.getInstance().registerProvider("contact", "provider", new ContactProvider());
    }
}
