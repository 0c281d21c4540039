package com.quaralia.core.util.security;

import com.quaralia.core.config.AppConfig;

/**
 * Transport security of the HTTP clients, read from the frame config when created:
 * "security-type" (2 adds the clientid header), "security-enable" ("1" encrypts the params form
 * field) and "security-key" (key of that encryption).
 */
public class SecurityParam {

    private final int securityType;
    private final boolean securityEnable;
    private final String securityKey;

    /**
     * The config is read once here; later config changes need a new SecurityParam.
     */
    public SecurityParam() {
        int type;
        try {
            // A missing or non-numeric security-type falls back to 0.
            type = Integer.parseInt(AppConfig.getConfigValue("security-type"));
        } catch (NumberFormatException e) {
            type = 0;
        }
        securityType = type;
        // Only the exact text "1" turns encryption on; "true" or "01" leave it off.
        securityEnable = "1".equals(AppConfig.getConfigValue("security-enable"));
        securityKey = AppConfig.getConfigValue("security-key");
    }

    public int getSecurityType() {
        return securityType;
    }

    public boolean isSecurityEnable() {
        return securityEnable;
    }

    public String getSecurityKey() {
        return securityKey;
    }
}
