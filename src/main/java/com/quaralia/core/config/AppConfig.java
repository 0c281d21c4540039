package com.quaralia.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaralia.core.application.FrmApplication;

/**
 * The frame config: a persistent string key/value store (SharedPreferences) for framework and
 * server-supplied settings. An absent key reads as "".
 */
public class AppConfig {

    /**
     * Renaming the file or a key orphans the values already stored under the old name.
     */
    private static final String PREFS_NAME = "frm_config";
    private static final String KEY_ERROR_LOG = "frm_error_log";
    private static final String KEY_SEQUENCE_ID = "sequenceid";

    private static SharedPreferences prefs() {
        // Looked up on every access and needs FrmApplication.onCreate to have run first.
        return FrmApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getConfigValue(String key) {
        return prefs().getString(key, "");
    }

    public static void setConfigValue(String key, String value) {
        // apply writes to disk asynchronously, but later reads in this process already see the new
        // value.
        prefs().edit().putString(key, value).apply();
    }

    public static void deleteConfigValue(String key) {
        // After removal the key reads as "" again.
        prefs().edit().remove(key).apply();
    }

    /**
     * Last crash log waiting to be uploaded.
     */
    public static String getErrorLog() {
        return getConfigValue(KEY_ERROR_LOG);
    }

    public static void clearErrorLog() {
        deleteConfigValue(KEY_ERROR_LOG);
    }

    /**
     * Message sequence id of the current device session, sent with the logout request.
     */
    public static String getSequenceId() {
        return getConfigValue(KEY_SEQUENCE_ID);
    }

    public static void clearSequenceId() {
        deleteConfigValue(KEY_SEQUENCE_ID);
    }
}
