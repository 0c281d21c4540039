package com.renlelio.mkey.sof.constant;

/**
 * Tags of how a call handles the PIN: a freshly entered PIN is cached (PIN_CACHED, which is the
 * tag the cache is stored on), a decryption keeps the stored PIN (PIN_DECRYPT), an update stores
 * it (PIN_UPDATE).
 */
public class ActionType {

    public static final String PIN_CACHED = "pinCached";

    /**
     * This is the same string as PIN_CACHED, so a comparison cannot tell the two tags apart, and a
     * switch cannot list both.
     */
    public static final String CLEAR_PIN_CACHE = PIN_CACHED;

    public static final String PIN_DECRYPT = "pinDecrypt";

    public static final String PIN_UPDATE = "pinUpdate";
}
