package com.quaralia.core.util.security;

/**
 * Encrypts the "params" form field of HTTP requests when transport security is on.
 */
public class CryptoUtils {

    public static String encrypt(String plain, SecurityParam param) {
        return encrypt(plain, param, 0);
    }

    /**
     * @param mode 1 for the app-parameter calls made before the security key is known: they are
     *             encrypted with the app key (appguid) instead
     * @return {@link AesCipher#encrypt(String, String)} of plain
     */
    public static String encrypt(String plain, SecurityParam param, int mode) {
        // mode 1 uses the app guid; any other mode, including the default 0, uses the configured
        // security key.
        String key = mode == 1 ? com.quaralia.core.util.common.AppConfig.getInstance().getAppGuid() : param.getSecurityKey();
        // Output differs on every call because of the random IV, even for identical params.
        return AesCipher.encrypt(key, plain);
    }
}
