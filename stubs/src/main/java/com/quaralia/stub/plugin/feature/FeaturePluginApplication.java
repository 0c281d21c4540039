// Stand-in: part of the replacement for the app's absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin.feature;

import com.quaralia.plugin.PluginProvider;
import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.manager.PluginManager;

/**
 * Stand-in for the absent "iflyface" (face login) and "qimvideo" (video meeting) plugin jars. The
 * code only asks whether they are enabled, to show face login in the security settings and the
 * video-meeting entry of the message menu; each is registered with a provider that has no actions.
 */
public class FeaturePluginApplication extends PluginApplication {

    @Override
    public void onCreate() {
        for (String name : new String[]{"iflyface", "qimvideo"}) {
            PluginManager.getInstance().registerProvider(name, "provider", new PluginProvider() {
                @Override
                protected void registerActions() {
                }
            });
        }
    }
}
