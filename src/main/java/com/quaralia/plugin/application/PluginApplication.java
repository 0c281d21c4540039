package com.quaralia.plugin.application;

/**
 * Entry point of a plugin module; the host application creates it and calls onCreate() at start.
 */
public class PluginApplication
{
    /**
     * Empty here; start-up work of a plugin module belongs in an override.
     */
    public void onCreate() {
    }
}
