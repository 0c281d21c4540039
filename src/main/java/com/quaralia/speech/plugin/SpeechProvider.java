package com.quaralia.speech.plugin;

import com.quaralia.plugin.PluginProvider;

/**
 * The "speech" plugin's provider, over the iFlytek engine that the splash initialises with the
 * app's speech appid. Registering it enables the plugin, which shows a page's speech button
 * (ejs_show_speech); no action of it is called in this app.
 */
public class SpeechProvider extends PluginProvider {

    @Override
    protected void registerActions() {
    }
}
