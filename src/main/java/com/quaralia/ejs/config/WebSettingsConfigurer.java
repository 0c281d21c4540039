package com.quaralia.ejs.config;

import com.tencent.smtt.sdk.WebSettings;

/**
 * Applies custom configuration to the web view settings.
 */
public interface WebSettingsConfigurer {
    /**
     * Called with the web view settings so the caller can adjust them in place.
     */
    void configure(WebSettings settings);
}
